// Stand-in for Unity LevelPlay's LevelPlayAdInfo (mediation-sdk, no ad server here): the ads of the
// stand-in come from no network, so both names say so.
package com.unity3d.mediation;

import androidx.annotation.NonNull;

public class LevelPlayAdInfo {
    private final String adUnitId;

    public LevelPlayAdInfo(@NonNull String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @NonNull
    public String getAdNetwork() {
        return "stand-in";
    }

    @NonNull
    public String getInstanceName() {
        return "stand-in " + adUnitId;
    }
}
