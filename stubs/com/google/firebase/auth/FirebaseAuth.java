// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served): a local user
// held in memory for the default FirebaseApp, no network.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    /** One instance per default FirebaseApp; a new app (e.g. after clearInstancesForTest) starts signed out. */
    @NonNull
    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    @NonNull
    public Task<AuthResult> signInAnonymously() {
        return signIn("anonymous");
    }

    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        return signIn(credential.getProvider());
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private synchronized Task<AuthResult> signIn(String provider) {
        if (currentUser == null || !currentUser.signInProvider.equals(provider)) {
            currentUser = new FirebaseUser(app.getOptions().getProjectId(), provider);
        } else {
            currentUser.signedInAgain();
        }
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
