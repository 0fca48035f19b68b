// Stand-in for the InMobi SDK's InMobiSdk (com.inmobi.monetization:inmobi-ads, not served):
// initialisation reaches no network and completes without error on the main thread.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public final class InMobiSdk {
    private static volatile boolean initialized;

    private InMobiSdk() {
    }

    public static boolean isSDKInitialized() {
        return initialized;
    }

    public static void init(@NonNull Context context, @NonNull String accountId, @Nullable JSONObject consentObject,
                            @Nullable SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onInitializationComplete(null);
            }
        });
    }
}
