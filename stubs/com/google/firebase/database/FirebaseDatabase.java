// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served): holds
// no data except the client's ".info/serverTimeOffset", which is 0 here (the clock of this machine is
// the server's).
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    @NonNull
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return new DatabaseReference(path);
    }
}
