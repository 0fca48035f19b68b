// Stand-in for Google Mobile Ads' AdView (play-services-ads, not served): a banner whose load reaches
// no network; it shows a plain "Test ad" box and reports loaded on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(@NonNull Context context) {
        super(context);
    }

    public void setAdUnitId(@NonNull String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(@NonNull AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(@NonNull AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(@NonNull AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setText("Test ad");
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.BLACK);
            label.setBackgroundColor(Color.rgb(255, 224, 130));
            float density = getResources().getDisplayMetrics().density;
            // Google Mobile Ads throws IllegalStateException if loadAd runs before the ad size and
            // unit id are set; this stub never reads the unit id and falls back to a 320x50
            // banner.
            AdSize size = adSize != null ? adSize : AdSize.BANNER;
            addView(label, new LayoutParams(Math.round(size.getWidth() * density),
                    Math.round(size.getHeight() * density), Gravity.CENTER));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
