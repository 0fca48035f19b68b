// Stand-in for Unity LevelPlay's LevelPlayBannerAdViewListener (mediation-sdk, no ad server here).
package com.unity3d.mediation.banner;

import androidx.annotation.NonNull;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public interface LevelPlayBannerAdViewListener {
    void onAdLoaded(@NonNull LevelPlayAdInfo adInfo);

    void onAdLoadFailed(@NonNull LevelPlayAdError error);

    default void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo) {
    }

    default void onAdDisplayFailed(@NonNull LevelPlayAdInfo adInfo, @NonNull LevelPlayAdError error) {
    }

    /**
     * The stub banner never calls this, while the SDK does on a tap.
     */
    default void onAdClicked(@NonNull LevelPlayAdInfo adInfo) {
    }

    default void onAdExpanded(@NonNull LevelPlayAdInfo adInfo) {
    }

    default void onAdCollapsed(@NonNull LevelPlayAdInfo adInfo) {
    }

    default void onAdLeftApplication(@NonNull LevelPlayAdInfo adInfo) {
    }
}
