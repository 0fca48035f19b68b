// Stand-in for Firebase Authentication's UserInfo (firebase-auth, not served).
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public interface UserInfo {
    @NonNull
    String getUid();

    @NonNull
    String getProviderId();
}
