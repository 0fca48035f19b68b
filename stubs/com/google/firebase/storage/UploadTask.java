// Stand-in for Cloud Storage for Firebase's UploadTask (firebase-storage, not served); only its
// snapshot type is used, as the result of StorageReference.putBytes.
package com.google.firebase.storage;

public class UploadTask {
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
