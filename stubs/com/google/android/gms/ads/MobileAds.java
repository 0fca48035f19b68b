// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms:play-services-ads, not served):
// initialisation reaches no network and reports one ready adapter on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    private MobileAds() {
    }

    public static void setRequestConfiguration(@NonNull RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void initialize(@NonNull Context context, @Nullable OnInitializationCompleteListener listener) {
        // A null listener ends the call here, while the SDK still initialises without one.
        if (listener == null) {
            return;
        }
        Map<String, AdapterStatus> statusMap =
                Collections.singletonMap("com.google.android.gms.ads.MobileAds", new AdapterStatus() {});
        InitializationStatus status = () -> statusMap;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }
}
