// Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo (firebase-config, not served).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {
    private final long fetchTimeMillis;

    FirebaseRemoteConfigInfo(long fetchTimeMillis) {
        this.fetchTimeMillis = fetchTimeMillis;
    }

    /** -1 until the first fetch. */
    public long getFetchTimeMillis() {
        return fetchTimeMillis;
    }
}
