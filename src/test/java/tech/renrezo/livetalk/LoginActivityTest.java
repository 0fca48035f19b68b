/*
 * Drives LoginActivity through guest sign-in, a second launch and a FORCE_LOGIN_RESET launch,
 * reading the results back through the Utils session getters and FirebaseAuth. The steps share one
 * test because each depends on the session the one before left: the second launch needs the stored
 * session, and the reset needs a session to wipe.
 */
package tech.renrezo.livetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign in from the launcher, keep the session, reset it on FORCE_LOGIN_RESET. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends HomeTestSupport {

    @Test
    public void guestSignInStoresSessionAndOpensHome() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Gender is chosen before the guest button, so it is stored with the session.
        login.findViewById(R.id.loginFemale).performClick();
        login.findViewById(R.id.loginGuestButton).performClick();
        // Running the queued main-looper work lets sign-in finish and record the start of the next
        // activity before the checks.
        idle();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored user id is the Firebase uid, and the provider is "anonymous", as guest
        // sign-in gives.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), Utils.getLiveTalkUserId(login));
        assertEquals("anonymous", Utils.getIdentityProvider(login));
        assertEquals("female", Utils.getGender(login));
        assertFalse(Utils.isForceLogin(login));
        assertNotNull(Utils.getFirebaseToken(login));

        // A second launch goes straight on to home.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // FORCE_LOGIN_RESET signs out and wipes the session, then shows the login screen.
        Intent reset = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("FORCE_LOGIN_RESET", true);
        // setup runs create, start and resume, so the reset handling on launch has run before the
        // checks.
        LoginActivity forced = Robolectric.buildActivity(LoginActivity.class, reset).setup().get();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(Utils.getLiveTalkUserId(forced));
        // A null next activity means the login screen stays open instead of going on to home.
        assertNull(shadowOf(forced).getNextStartedActivity());
    }
}
