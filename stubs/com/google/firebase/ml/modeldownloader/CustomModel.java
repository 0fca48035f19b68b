// Stand-in for Firebase ML Model Downloader's CustomModel (firebase-ml-modeldownloader, not served).
package com.google.firebase.ml.modeldownloader;

import androidx.annotation.Nullable;

public class CustomModel {
    private final String localFilePath;

    CustomModel(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    @Nullable
    public String getLocalFilePath() {
        return localFilePath;
    }
}
