// Stand-in for Firebase Authentication's GoogleAuthProvider (firebase-auth, not served): a credential
// for a local "google.com" sign-in; the tokens are not checked.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    @NonNull
    public static AuthCredential getCredential(@Nullable String idToken, @Nullable String accessToken) {
        return new AuthCredential(PROVIDER_ID);
    }
}
