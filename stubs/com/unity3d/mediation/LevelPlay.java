// Stand-in for Unity LevelPlay's entry point (com.unity3d.ads-mediation:mediation-sdk; no ad server is
// reachable here): initialisation reaches no network and reports success on the main thread.
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class LevelPlay {
    public enum AdFormat { INTERSTITIAL, BANNER }

    private LevelPlay() {
    }

    public static void init(@NonNull Context context, @NonNull LevelPlayInitRequest initRequest,
                            @NonNull LevelPlayInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitSuccess(new LevelPlayConfiguration()));
    }
}
