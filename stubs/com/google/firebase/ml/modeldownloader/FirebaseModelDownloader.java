// Stand-in for Firebase ML Model Downloader (com.google.firebase:firebase-ml-modeldownloader, not
// served): downloads nothing; a model is the local file "ml-models/<name>.tflite" under the app's
// files dir, and getModel fails when there is none.
package com.google.firebase.ml.modeldownloader;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileNotFoundException;

public class FirebaseModelDownloader {
    private final File modelDir;

    private FirebaseModelDownloader(File modelDir) {
        this.modelDir = modelDir;
    }

    @NonNull
    public static FirebaseModelDownloader getInstance(@NonNull FirebaseApp app) {
        return new FirebaseModelDownloader(new File(app.getApplicationContext().getFilesDir(), "ml-models"));
    }

    @NonNull
    public Task<CustomModel> getModel(@NonNull String modelName, @NonNull DownloadType downloadType,
                                      @NonNull CustomModelDownloadConditions conditions) {
        File file = new File(modelDir, modelName + ".tflite");
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("No local model " + file));
        }
        return Tasks.forResult(new CustomModel(file.getPath()));
    }
}
