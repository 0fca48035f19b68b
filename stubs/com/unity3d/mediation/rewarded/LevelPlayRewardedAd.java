// Stand-in for Unity LevelPlay's LevelPlayRewardedAd (mediation-sdk, no ad server here): the stand-in
// interstitial with a reward: showAd reports displayed, rewarded (REWARD), then closed, after which the
// ad is no longer ready. Each callback runs on the main thread.
package com.unity3d.mediation.rewarded;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

public class LevelPlayRewardedAd {
    /** What every watched ad pays: on a device, the reward set for the ad unit on the ad server. */
    static final LevelPlayReward REWARD = new LevelPlayReward(20);

    private final LevelPlayInterstitialAd ad;

    public LevelPlayRewardedAd(@NonNull String adUnitId) {
        ad = new LevelPlayInterstitialAd(adUnitId);
    }

    public void setListener(@NonNull LevelPlayRewardedAdListener listener) {
        ad.setListener(new LevelPlayInterstitialAdListener() {
            @Override
            public void onAdLoaded(@NonNull LevelPlayAdInfo adInfo) {
                listener.onAdLoaded(adInfo);
            }

            @Override
            public void onAdLoadFailed(@NonNull LevelPlayAdError error) {
                listener.onAdLoadFailed(error);
            }

            @Override
            public void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo) {
                listener.onAdDisplayed(adInfo);
                listener.onAdRewarded(REWARD, adInfo);
            }

            @Override
            public void onAdDisplayFailed(@NonNull LevelPlayAdError error, @NonNull LevelPlayAdInfo adInfo) {
                listener.onAdDisplayFailed(error, adInfo);
            }

            @Override
            public void onAdClosed(@NonNull LevelPlayAdInfo adInfo) {
                listener.onAdClosed(adInfo);
            }
        });
    }

    public boolean isAdReady() {
        return ad.isAdReady();
    }

    public void loadAd() {
        ad.loadAd();
    }

    public void showAd(@NonNull Activity activity) {
        ad.showAd(activity);
    }
}
