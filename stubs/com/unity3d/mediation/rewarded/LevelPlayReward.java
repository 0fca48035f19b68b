// Stand-in for Unity LevelPlay's LevelPlayReward (mediation-sdk, no ad server here): what a watched
// rewarded ad pays.
package com.unity3d.mediation.rewarded;

public class LevelPlayReward {
    private final int amount;

    public LevelPlayReward(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
