// Stand-in for Unity LevelPlay's LevelPlayInterstitialAdListener (mediation-sdk, no ad server here).
package com.unity3d.mediation.interstitial;

import androidx.annotation.NonNull;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public interface LevelPlayInterstitialAdListener {
    void onAdLoaded(@NonNull LevelPlayAdInfo adInfo);

    void onAdLoadFailed(@NonNull LevelPlayAdError error);

    void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo);

    default void onAdDisplayFailed(@NonNull LevelPlayAdError error, @NonNull LevelPlayAdInfo adInfo) {
    }

    /**
     * The stub ad never calls this, while the SDK does on a tap.
     */
    default void onAdClicked(@NonNull LevelPlayAdInfo adInfo) {
    }

    default void onAdClosed(@NonNull LevelPlayAdInfo adInfo) {
    }

    default void onAdInfoChanged(@NonNull LevelPlayAdInfo adInfo) {
    }
}
