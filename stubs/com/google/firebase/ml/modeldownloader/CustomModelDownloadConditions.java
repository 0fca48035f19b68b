// Stand-in for Firebase ML Model Downloader's CustomModelDownloadConditions
// (firebase-ml-modeldownloader, not served); the stand-in downloads nothing, so no condition applies.
package com.google.firebase.ml.modeldownloader;

import androidx.annotation.NonNull;

public class CustomModelDownloadConditions {
    private CustomModelDownloadConditions() {
    }

    public static class Builder {
        @NonNull
        public CustomModelDownloadConditions build() {
            return new CustomModelDownloadConditions();
        }
    }
}
