/*
 * On Mobile Ads initialization, marks ads as initialised and resets the banner and native loaded
 * flags. It then sets the shared ironSourceInitialised flag when any adapter name contains
 * "ironsource", ignoring case.
 */
package org.bradarex.apprtc;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Map;

class MobileAdsInitListener implements OnInitializationCompleteListener {
    @Override
    public void onInitializationComplete(@NonNull final InitializationStatus initializationStatus) {
        Global.admob_ads_initialised = true;
        CallActivity.admobBannerLoaded = false;
        CallActivity.admobNativeLoaded = false;
        final Map<String, AdapterStatus> adapterStatusMap = initializationStatus.getAdapterStatusMap();
        // With at most one adapter reported, the adapter name scan is skipped.
        if (adapterStatusMap.size() <= 1) {
            return;
        }
        for (final String next : adapterStatusMap.keySet()) {
            if (next.toLowerCase().contains("ironsource")) {
                CallActivity.ironSourceInitialised = true;
            }
        }
    }
}
