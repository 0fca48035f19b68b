// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage, not served): the
// bucket is the folder "firebase-storage" under the default FirebaseApp's files dir.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    @NonNull
    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage"));
    }

    @NonNull
    public StorageReference getReference() {
        return new StorageReference(root);
    }
}
