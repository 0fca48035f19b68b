// Stand-in for Google Mobile Ads' NativeAd (play-services-ads, not served): a plain ad with a headline,
// a body and a call to action; no icon, media, price, store, rating or advertiser.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    public NativeAd() {
    }

    @Nullable
    public String getHeadline() {
        return "Test ad";
    }

    @Nullable
    public String getBody() {
        return "A plain ad from the stand-in ad service.";
    }

    @Nullable
    public String getCallToAction() {
        return "Open";
    }

    @Nullable
    public Image getIcon() {
        return null;
    }

    @Nullable
    public String getPrice() {
        return null;
    }

    @Nullable
    public String getStore() {
        return null;
    }

    @Nullable
    public Double getStarRating() {
        return null;
    }

    @Nullable
    public String getAdvertiser() {
        return null;
    }

    @Nullable
    public MediaContent getMediaContent() {
        return null;
    }

    public void destroy() {
    }

    public abstract static class Image {
        @Nullable
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(@NonNull NativeAd nativeAd);
    }
}
