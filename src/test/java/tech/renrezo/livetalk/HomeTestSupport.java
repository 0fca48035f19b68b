package tech.renrezo.livetalk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.echo.echo.Echo;
import com.example.echo.echo.model.ConnectReq;
import com.example.echo.echo.model.ConnectRes;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Boots the process as a device would (Firebase and Picasso providers, granted permissions, stand-in server). */
public abstract class HomeTestSupport {
    BackendServer server;

    @Before
    public void bootProcess() {
        server = BackendServer.start(0);
        System.setProperty("livetalk.rootUrl", server.rootUrl());
        // Each test runs a new application: Firebase starts afresh with it.
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The user allows what the app asks for; normal permissions come with the install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // The app's statics outlive a test in the same sandbox: start each one from a fresh session.
        Utils.clearSession(RuntimeEnvironment.getApplication());
        MainActivity.totalCallConnected = MainActivity.totalDayCall = MainActivity.oldTotalCallConnected = 0;
        MainActivity.levelPlayInterstitialAd = null;
        RewardsSpinActivity.mRewardedAd = null;
        org.bradarex.apprtc.Global.reportedUser = null;
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("livetalk.rootUrl");
        // Leave the shared statics as a fresh process has them, for the tests that follow in this JVM.
        Utils.clearSession(RuntimeEnvironment.getApplication());
        org.bradarex.apprtc.Global.showAdmobAds = false;
        org.bradarex.apprtc.Global.ironsource_banner_enabled = false;
        org.bradarex.apprtc.Global.lastLiveTalkTime = -1;
        org.bradarex.apprtc.Global.reportedUser = null;
    }

    /** Signs in through the launcher's guest button (its start of the home screen is consumed). */
    static void signInAsGuest() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.loginGuestButton).performClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The main looper's clock follows the real one, so delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** True when a shown TextView of the activity's window (snackbars included) contains the text. */
    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An unsigned ID token like the Auth stand-in's, with the given expiry (seconds). */
    static String token(long exp) {
        String payload = "{\"exp\":" + exp + ",\"firebase\":{\"sign_in_provider\":\"anonymous\"}}";
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + "."
                + Base64.encodeToString(payload.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".";
    }

    /** Another user's device asking the server for a match. */
    static ConnectRes connectOther(String id) throws Exception {
        Echo echo = new Echo.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null).build();
        ConnectReq req = new ConnectReq();
        req.setId(id);
        req.setGcmId("fcm-" + id);
        req.setGender("female");
        req.setToken(token(System.currentTimeMillis() / 1000 + 3600));
        return echo.connectFt(req).execute();
    }
}
