// Stand-in for Cloud Storage for Firebase's StorageReference (firebase-storage, not served): a path
// below the local bucket folder; uploads are written there on a background thread.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class StorageReference {
    private static final Executor UPLOADS = Executors.newSingleThreadExecutor();

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    @NonNull
    public StorageReference child(@NonNull String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    @NonNull
    public Task<UploadTask.TaskSnapshot> putBytes(@NonNull byte[] bytes) {
        return Tasks.call(UPLOADS, () -> {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return new UploadTask.TaskSnapshot();
        });
    }
}
