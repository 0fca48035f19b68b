/*
 * Signs the user in through Firebase Auth and opens MainActivity. onCreate skips straight to home
 * only when a Firebase user and a stored user id are both present and force login is off;
 * otherwise it shows the two sign-in buttons. signIn chains the sign-in task and a forced ID-token
 * refresh, and only with a token in hand does it save the session through Utils and leave. A
 * failure at either step enables the buttons again.
 */
package tech.renrezo.livetalk;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * Launcher: signs in through Firebase Auth, as a guest or with Google, stores the session and
 * opens the home screen. A stored session goes straight on; the extra FORCE_LOGIN_RESET signs out
 * and clears the session first.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the reset the login screen is shown; the reset never opens home by itself.
        if (getIntent().getBooleanExtra("FORCE_LOGIN_RESET", false)) {
            FirebaseAuth.getInstance().signOut();
            Utils.clearSession(getApplicationContext());
        } else if (!Utils.isForceLogin(this) && FirebaseAuth.getInstance().getCurrentUser() != null
                && Utils.getLiveTalkUserId(this) != null) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_login);
        findViewById(R.id.loginGuestButton).setOnClickListener(v ->
                signIn(FirebaseAuth.getInstance().signInAnonymously()));
        findViewById(R.id.loginGoogleButton).setOnClickListener(v ->
                signIn(FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(null, null))));
    }

    private void signIn(Task<AuthResult> signIn) {
        // Both buttons stay disabled while a sign-in runs, so a second tap cannot start another;
        // only failed() enables them again.
        findViewById(R.id.loginGuestButton).setEnabled(false);
        findViewById(R.id.loginGoogleButton).setEnabled(false);
        // Listeners registered with the activity are removed when it stops, so no callback reaches
        // a stopped screen.
        signIn.addOnCompleteListener(this, task -> {
            FirebaseUser user = task.isSuccessful() ? task.getResult().getUser() : null;
            if (user == null) {
                failed();
                return;
            }
            // getIdToken(true) fetches a fresh token from the server instead of returning a cached
            // one.
            user.getIdToken(true).addOnCompleteListener(this, tokenTask -> {
                if (!tokenTask.isSuccessful() || tokenTask.getResult().getToken() == null) {
                    failed();
                    return;
                }
                saveSession(user, tokenTask.getResult().getToken());
                openHome();
            });
        });
    }

    private void saveSession(FirebaseUser user, String token) {
        // saveFirebaseToken also stores the expiry and the identity provider read from the token.
        Utils.saveFirebaseToken(token, this);
        Utils.saveLiveTalkUserId(user.getUid(), Utils.getGcmId(this), this);
        // Anything other than a checked female button is saved as male.
        Utils.setGender(((RadioButton) findViewById(R.id.loginFemale)).isChecked() ? "female" : "male", this);
        // The provider's display name is used when there is one. Otherwise the typed name is used,
        // trimmed, and it may be empty.
        String name = user.getDisplayName() != null ? user.getDisplayName()
                : ((EditText) findViewById(R.id.loginName)).getText().toString().trim();
        Utils.setUserName(name, this);
        Utils.setPhotoUrl(null, this);
        // Clearing the flag lets the next launch skip the login screen through the check in
        // onCreate.
        Utils.setForceLogin(false, this);
    }

    private void failed() {
        findViewById(R.id.loginGuestButton).setEnabled(true);
        findViewById(R.id.loginGoogleButton).setEnabled(true);
        Toast.makeText(this, "Sign in failed, please try again.", Toast.LENGTH_SHORT).show();
    }

    private void openHome() {
        // finish removes the login screen, so Back from home does not return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
