// Stand-in for Firebase ML Model Downloader's DownloadType (firebase-ml-modeldownloader, not served).
package com.google.firebase.ml.modeldownloader;

public enum DownloadType {
    LOCAL_MODEL
}
