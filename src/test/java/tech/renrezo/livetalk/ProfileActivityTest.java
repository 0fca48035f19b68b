/*
 * Drives the profile screen under Robolectric after signing in through the real login screen,
 * since the profile reads the session that login leaves behind. It checks what a Google session
 * shows, the clipboard copy, the guest button's return to login and account deletion. In the
 * delete test, the base class's server helpers first suspend the user and later show, by a match,
 * that the server has forgotten the suspension.
 */
package tech.renrezo.livetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The profile screen and account deletion. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends HomeTestSupport {

    /**
     * Types a name, presses the Google button and idles the main looper so the sign-in completes.
     * It then empties the started-activity queue, so a test's next getNextStartedActivity sees
     * only what the profile starts.
     */
    private static void signInWithGoogle() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.loginName)).setText("Ravi");
        login.findViewById(R.id.loginGoogleButton).performClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static ProfileActivity signInWithGoogleAndOpenProfile() {
        signInWithGoogle();
        return Robolectric.setupActivity(ProfileActivity.class);
    }

    @Test
    public void profileShowsTheSessionPhotoAndBannerAndCopiesTheId() throws Exception {
        signInWithGoogle();
        // The account's photo: a 20x10 PNG on the device.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        // A 20x10 image is wider than tall, so a square crop must come out 10x10, the shorter
        // side, which the asserts below check.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", photo);
        Utils.setPhotoUrl(Uri.fromFile(photo).toString(), RuntimeEnvironment.getApplication());
        // Profile opens from home, which applies the remote config (the banner's switch).
        Robolectric.buildActivity(MainActivity.class).setup();
        ProfileActivity p = Robolectric.setupActivity(ProfileActivity.class);
        String id = Utils.getLiveTalkUserId(p);
        assertEquals("Welcome Ravi", ((TextView) p.findViewById(R.id.welcomeText)).getText().toString());
        assertEquals(id, ((TextView) p.findViewById(R.id.profileIdText)).getText().toString());
        assertEquals("MALE", ((TextView) p.findViewById(R.id.genderText)).getText().toString());
        // A Google session hides the guest button with INVISIBLE, which keeps its space, rather
        // than GONE.
        assertEquals(View.INVISIBLE, p.findViewById(R.id.guestButtonId).getVisibility());
        // The photo shows cropped to a square (and masked round).
        ImageView image = p.findViewById(R.id.profileImage);
        // The photo loads asynchronously, so the test polls until the view holds a BitmapDrawable
        // before reading its size.
        waitFor("photo", () -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(10, shown.getWidth());
        assertEquals(10, shown.getHeight());
        // The banner is created later too, and it counts only once it is attached directly to the
        // ad container.
        waitFor("banner", () -> p.bannerIronSource != null && p.bannerIronSource.getParent() == p.findViewById(R.id.adContainer));
        // The handler is called directly with a null view; the clipboard's first item must then
        // hold the same id.
        p.copyProfileIdToClipboard(null);
        ClipboardManager clipboard = (ClipboardManager) p.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void guestLoginRestartsSignInInANewTask() {
        signInAsGuest();
        ProfileActivity p = Robolectric.setupActivity(ProfileActivity.class);
        assertEquals(View.VISIBLE, p.findViewById(R.id.guestButtonId).getVisibility());
        p.findViewById(R.id.guestButtonId).performClick();
        Intent login = shadowOf(p).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("FORCE_LOGIN_RESET", false));
        // CLEAR_TASK with NEW_TASK drops the profile's task so Back cannot return to it; comparing
        // getFlags exactly also fails if any other flag is added.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
    }

    /**
     * Picks the delete item, types into the dialog's single EditText view and presses the neutral
     * button, which is the confirm action here; idle lets the toast or next dialog appear.
     */
    private static void confirmId(ProfileActivity p, String typed) {
        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_account));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(typed);
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
    }

    @Test
    public void deleteAccountNeedsTheIdThenWipesTheSessionOnTheServerAndHere() throws Exception {
        ProfileActivity p = signInWithGoogleAndOpenProfile();
        String id = Utils.getLiveTalkUserId(p);
        confirmId(p, "someone-else");
        assertEquals("Enter valid User ID", ShadowToast.getTextOfLatestToast());

        // The server suspended this user; deleting the account makes it forget that, so it can be
        // matched with the user waiting.
        connectOther("r0");
        // Three reports from three other users suspend this id, while r0 already waits for a
        // match.
        for (String reporter : new String[]{"r1", "r2", "r3"}) {
            MainActivityTest.report(reporter, id);
        }
        confirmId(p, id);
        // A correct id opens a second dialog, whose neutral button sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor("request done", () -> "Request sent successfully & will be processed as per policy".equals(ShadowToast.getTextOfLatestToast()));
        // On success the Firebase user and the stored id are both cleared, and then login is
        // started.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(Utils.getLiveTalkUserId(p));
        waitFor("login", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The deleted id now matches r0, which shows the server no longer holds the suspension.
        assertEquals("SUCCESS", connectOther(id).getResult());
    }
}
