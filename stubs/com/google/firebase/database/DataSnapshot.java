// Stand-in for Firebase Realtime Database's DataSnapshot (firebase-database, not served).
package com.google.firebase.database;

import androidx.annotation.Nullable;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    @Nullable
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
