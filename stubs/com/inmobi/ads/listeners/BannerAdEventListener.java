// Stand-in for the InMobi SDK's BannerAdEventListener (inmobi-ads, not served).
package com.inmobi.ads.listeners;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.Map;

/**
 * Callbacks default to doing nothing; this stub's banner calls only onAdFetchSuccessful and
 * onAdLoadSucceeded.
 */
public abstract class BannerAdEventListener {
    public void onAdFetchSuccessful(@NonNull InMobiBanner banner, @NonNull AdMetaInfo info) {
    }

    public void onRequestPayloadCreated(@NonNull byte[] payload) {
    }

    public void onRequestPayloadCreationFailed(@NonNull InMobiAdRequestStatus status) {
    }

    public void onAdClicked(@NonNull InMobiBanner banner, @NonNull Map<Object, Object> params) {
    }

    public void onAdImpression(@NonNull InMobiBanner banner) {
    }

    public void onAdLoadFailed(@NonNull InMobiBanner banner, @NonNull InMobiAdRequestStatus status) {
    }

    public void onAdLoadSucceeded(@NonNull InMobiBanner banner, @NonNull AdMetaInfo info) {
    }
}
