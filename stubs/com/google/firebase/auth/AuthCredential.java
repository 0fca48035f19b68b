// Stand-in for Firebase Authentication's AuthCredential (firebase-auth, not served): names the
// identity provider a local sign-in is made with.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public class AuthCredential {
    private final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }

    @NonNull
    public String getProvider() {
        return provider;
    }
}
