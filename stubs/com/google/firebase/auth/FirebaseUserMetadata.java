// Stand-in for Firebase Authentication's FirebaseUserMetadata (firebase-auth, not served).
package com.google.firebase.auth;

public class FirebaseUserMetadata {
    final long creationTimestamp;
    long lastSignInTimestamp;

    FirebaseUserMetadata(long now) {
        creationTimestamp = now;
        lastSignInTimestamp = now;
    }

    public long getLastSignInTimestamp() {
        return lastSignInTimestamp;
    }
}
