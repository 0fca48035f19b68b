// Stand-in for TensorFlow Lite in Google Play services (com.google.android.gms:play-services-tflite-java,
// not served): there is no Play services runtime to load, so initialisation succeeds at once.
package com.google.android.gms.tflite.java;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.tflite.client.TfLiteInitializationOptions;

public class TfLite {
    private TfLite() {
    }

    @NonNull
    public static Task<Void> initialize(@NonNull Context context, @NonNull TfLiteInitializationOptions options) {
        return Tasks.forResult(null);
    }
}
