// Stand-in for TfLiteGpu of TensorFlow Lite in Google Play services (play-services-tflite-gpu, not
// served): this host has no GPU delegate.
package com.google.android.gms.tflite.gpu.support;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class TfLiteGpu {
    private TfLiteGpu() {
    }

    @NonNull
    public static Task<Boolean> isGpuDelegateAvailable(@NonNull Context context) {
        return Tasks.forResult(false);
    }
}
