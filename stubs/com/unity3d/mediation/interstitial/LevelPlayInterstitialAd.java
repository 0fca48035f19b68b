// Stand-in for Unity LevelPlay's LevelPlayInterstitialAd (mediation-sdk, no ad server here): a load
// reaches no network and reports loaded; showAd reports displayed, then closed, after which the ad is
// no longer ready. Each callback runs on the main thread.
package com.unity3d.mediation.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public class LevelPlayInterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final LevelPlayAdInfo adInfo;
    private LevelPlayInterstitialAdListener listener;
    private volatile boolean ready;

    public LevelPlayInterstitialAd(@NonNull String adUnitId) {
        adInfo = new LevelPlayAdInfo(adUnitId);
    }

    public void setListener(@NonNull LevelPlayInterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        main.post(() -> {
            ready = true;
            if (listener != null) {
                listener.onAdLoaded(adInfo);
            }
        });
    }

    public void showAd(@NonNull Activity activity) {
        if (!ready) {
            main.post(() -> listener.onAdDisplayFailed(new LevelPlayAdError("No ad is ready to show"), adInfo));
            return;
        }
        ready = false;
        main.post(() -> listener.onAdDisplayed(adInfo));
        main.post(() -> listener.onAdClosed(adInfo));
    }
}
