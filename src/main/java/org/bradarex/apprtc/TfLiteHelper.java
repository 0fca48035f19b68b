/*
 * Starts the Play services TensorFlow Lite runtime once per process and records whether GPU
 * delegate support was enabled. Both initialize variants are asynchronous: they set initializing
 * at once, then the task callbacks set initialized on success or clear initializing on failure, so
 * a failed attempt can be retried by calling again. Failures, thrown or reported by a task, are
 * sent to Crashlytics. Callers poll isInitialized and isGpuDelegateAvailable, since neither method
 * reports completion.
 */
package org.bradarex.apprtc;

import android.content.Context;

import com.google.android.gms.tflite.client.TfLiteInitializationOptions;
import com.google.android.gms.tflite.gpu.support.TfLiteGpu;
import com.google.android.gms.tflite.java.TfLite;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class TfLiteHelper {
    /**
     * Stays true once a runtime start succeeds; no method resets it.
     */
    private static boolean initialized = false;
    /**
     * Guards against a second start while a task is still pending; each failure path clears it.
     */
    private static boolean initializing = false;
    /**
     * Null until a start succeeds; then true or false depending on which variant ran and what the
     * GPU check reported.
     */
    private static Boolean gpuDelegateAvailable = null;

    /**
     * Runs two chained tasks: the GPU availability check, then TfLite.initialize with GPU support
     * enabled only if the check reported it available.
     */
    public static void initialize(Context context) {
        if (initialized || initializing) {
            return;
        }

        initializing = true;

        try {
            TfLiteGpu.isGpuDelegateAvailable(context.getApplicationContext())
                    .addOnSuccessListener(isGpuDelegateAvailable -> {
                        try {
                            TfLite.initialize(context.getApplicationContext(),
                                            TfLiteInitializationOptions.builder()
                                                    .setEnableGpuDelegateSupport(isGpuDelegateAvailable)
                                                    .build())
                                    .addOnSuccessListener(result -> {
                                        // Recorded only after the runtime starts, so a successful
                                        // GPU check followed by a failed start leaves it null.
                                        gpuDelegateAvailable = isGpuDelegateAvailable;
                                        initialized = true;
                                        initializing = false;
                                    })
                                    .addOnFailureListener(e -> {
                                        initializing = false;
                                        e.getMessage();
                                        FirebaseCrashlytics.getInstance().recordException(new Exception("TfLite.initialize: " + e.getMessage()));
                                    });
                        } catch (Exception e) {
                            initializing = false;
                            e.getMessage();
                            FirebaseCrashlytics.getInstance().recordException(new Exception("TfLite.initialize: " + e.getMessage()));
                        }
                    })
                    .addOnFailureListener(e -> {
                        initializing = false;
                        e.getMessage();
                        FirebaseCrashlytics.getInstance().recordException(new Exception("TfLiteGpu.isGpuDelegateAvailable: " + e.getMessage()));
                    });
        } catch (Exception e) {
            // Exceptions thrown here and task failures alike reach Crashlytics and reset the flag.
            initializing = false;
            e.getMessage();
            FirebaseCrashlytics.getInstance().recordException(new Exception("TfLiteGpu.isGpuDelegateAvailable: " + e.getMessage()));
        }
    }

    // Initialization without GPU support
    public static void initializeWithoutGpuSupport(Context context) {
        // Shares the same flags as initialize, so whichever variant is called first wins and the
        // other returns immediately until that attempt fails.
        if (initialized || initializing) {
            return;
        }

        initializing = true;

        try {
            TfLite.initialize(context.getApplicationContext(),
                            TfLiteInitializationOptions.builder().build())
                    .addOnSuccessListener(result -> {
                        // Set to false regardless of the hardware, because GPU support was not
                        // requested.
                        gpuDelegateAvailable = false;
                        initialized = true;
                        initializing = false;
                    })
                    .addOnFailureListener(e -> {
                        initializing = false;
                        e.getMessage();
                        FirebaseCrashlytics.getInstance().recordException(new Exception("TfLite.initialize: " + e.getMessage()));
                    });
        } catch (Exception e) {
            initializing = false;
            e.getMessage();
            FirebaseCrashlytics.getInstance().recordException(new Exception("TfLite.initialize: " + e.getMessage()));
        }
    }

    /**
     * Null means no start has succeeded yet, so callers must handle null before unboxing.
     */
    public static Boolean isGpuDelegateAvailable() {
        return gpuDelegateAvailable;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
