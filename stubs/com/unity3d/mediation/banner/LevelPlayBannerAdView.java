// Stand-in for Unity LevelPlay's LevelPlayBannerAdView (mediation-sdk, no ad server here): a load
// reaches no network; the banner shows a plain "Test ad" box of its size and reports loaded on the
// main thread.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;

public class LevelPlayBannerAdView extends FrameLayout {
    private final String adUnitId;
    private final Config config;
    private LevelPlayBannerAdViewListener listener;
    private boolean destroyed;

    public LevelPlayBannerAdView(@NonNull Context context, @NonNull String adUnitId, @NonNull Config config) {
        super(context);
        this.adUnitId = adUnitId;
        this.config = config;
    }

    public void setBannerListener(@NonNull LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which fetches an ad over the network and can report onAdLoadFailed, this
     * stub never fails and never calls onAdDisplayed: it shows a Test ad box at the config's size
     * and reports loaded.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setText("Test ad");
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.BLACK);
            label.setBackgroundColor(Color.rgb(165, 214, 167));
            float density = getResources().getDisplayMetrics().density;
            addView(label, new LayoutParams(Math.round(config.adSize.getWidth() * density),
                    Math.round(config.adSize.getHeight() * density), Gravity.CENTER));
            if (listener != null) {
                listener.onAdLoaded(new LevelPlayAdInfo(adUnitId));
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }

    public static class Config {
        private final LevelPlayAdSize adSize;

        private Config(LevelPlayAdSize adSize) {
            this.adSize = adSize;
        }

        public static class Builder {
            private LevelPlayAdSize adSize = LevelPlayAdSize.BANNER;

            @NonNull
            public Builder setAdSize(@NonNull LevelPlayAdSize adSize) {
                this.adSize = adSize;
                return this;
            }

            @NonNull
            public Builder setPlacementName(@NonNull String placementName) {
                // The name is ignored here, while the SDK applies the placement to the banner.
                return this;
            }

            @NonNull
            public Config build() {
                return new Config(adSize);
            }
        }
    }
}
