// Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database, not served): a value
// listener gets the value at its path once, on the main thread, as the real client does on attach.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DatabaseReference {
    private final String path;
    private final Set<ValueEventListener> listeners = new CopyOnWriteArraySet<>();

    DatabaseReference(String path) {
        this.path = path;
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        listeners.add(listener);
        Object value = path.equals(".info/serverTimeOffset") ? (Object) 0.0 : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) {
                listener.onDataChange(new DataSnapshot(value));
            }
        });
        return listener;
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        listeners.remove(listener);
    }
}
