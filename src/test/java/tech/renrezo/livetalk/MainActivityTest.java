/*
 * Exercises MainActivity end to end: each test signs in as a guest, builds the home screen and
 * then drives Start, Cancel, the menu or a pause and resume, against the BackendServer that
 * HomeTestSupport starts and points livetalk.rootUrl at. Other users are played by connectOther
 * and report, which call the same server's connectFt and report endpoints, so a test can queue a
 * waiting peer or pile up reports before the app acts. Server replies arrive off the main thread,
 * so checks go through waitFor, which sleeps and advances the main looper until a condition holds.
 * Static fields on MainActivity, Global, RewardsSpinActivity and Utils carry state between steps
 * and are set directly to stage what a finished call leaves behind.
 */
package tech.renrezo.livetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.bradarex.apprtc.CallActivity;
import org.bradarex.apprtc.Global;
import org.bradarex.apprtc.MyFcmListenerService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.example.echo.echo.model.ConnectRes;

/** The home screen from its start, against the stand-ins and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends HomeTestSupport {

    /**
     * signInAsGuest consumes LoginActivity's start of home, so any start recorded later comes from
     * this MainActivity; idle lets work posted during start-up finish.
     */
    private ActivityController<MainActivity> home() {
        signInAsGuest();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return c;
    }

    private static void clickStart(MainActivity m) {
        m.findViewById(R.id.startButton).performClick();
        // Start may raise a rules dialog, and pressing its positive button lets matching go on;
        // getLatestAlertDialog can return an older dialog, which is why isShowing is checked too.
        AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
        if (rules != null && rules.isShowing()) {
            rules.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    @Test
    public void startUpAppliesRemoteConfigAndDailyRewards() {
        signInAsGuest();
        // An ID token that has run out by server time is refreshed at start-up.
        Utils.saveFirebaseTokenExpiry(0, RuntimeEnvironment.getApplication());
        // Camera is denied so that start-up's permission request can be read back through
        // getLastRequestedPermission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(Utils.getFirebaseTokenExpiry(m) > System.currentTimeMillis());
        assertTrue(java.util.Arrays.asList(shadowOf(m).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.CAMERA));
        // The values 5, banner enabled and 10 points are set by the remote config and reward grant
        // applied at start-up, and the 10 points are also saved under REWARD_COUNT_KEY.
        assertEquals(5, Global.randomMaxEndCallToContinue);
        assertTrue(Global.ironsource_banner_enabled);
        assertEquals(10, RewardsSpinActivity.totalRewardPoints);
        assertEquals(10, Global.getSharedPreference(m).preferences.getInt(RewardsSpinActivity.REWARD_COUNT_KEY, 0));
        assertEquals(View.VISIBLE, m.findViewById(R.id.startButton).getVisibility());
        // The user's blur (on unless turned off) stays on when face detection is not mandatory.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(m).getBoolean("faceDetection", true));
        // The device's FCM token is synced for the server's pushes.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(m).getString("GCM_ID", "").startsWith("fcm-"));
    }

    @Test
    public void startMatchesWithWaitingUserAndOpensCallScreen() throws Exception {
        // peer1 gets WAIT because nobody else is queued, so it sits on the server for the app's
        // Start to match.
        assertEquals("WAIT", connectOther("peer1").getResult());
        MainActivity m = home().get();
        clickStart(m);
        // peek leaves the intent in place so the next line can take it.
        waitFor("call screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("peer1", call.getStringExtra("com.tinybyte.tartc.REMOTE_CLIENT_ID"));
        // The app joins a peer that is already waiting, so it opens the call as initiator.
        assertTrue(call.getBooleanExtra("com.tinybyte.tartc.INITIATOR", false));
        assertTrue(m.autoConnect);
    }

    @Test
    public void aMatchWithoutTheMediaPlayerFlagOpensTheCallScreen() throws Exception {
        // A local HTTP server on a free port answers every request with the same SUCCESS match,
        // whose body carries no media-player flag.
        com.sun.net.httpserver.HttpServer fake = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            byte[] body = ("{\"result\":\"SUCCESS\",\"remoteId\":\"peer5\",\"wsUrl\":\"ws://127.0.0.1:9/ws\",\"iceServers\":\"[]\","
                    + "\"initiator\":true,\"videoWidth\":640,\"videoHeight\":480}").getBytes();
            ex.getResponseHeaders().add("Content-Type", "application/json");
            // The declared length is the body's byte count, so the client reads exactly this body
            // and the exchange can close.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fake.start();
        try {
            MainActivity m = home().get();
            // rootUrl is switched only after home(), so sign-in and start-up used BackendServer
            // and only the Start request reaches this server.
            System.setProperty("livetalk.rootUrl", "http://127.0.0.1:" + fake.getAddress().getPort() + "/_ah/api/");
            clickStart(m);
            waitFor("call screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            assertEquals("peer5", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("com.tinybyte.tartc.REMOTE_CLIENT_ID"));
        } finally {
            // stop runs in finally with no grace delay, so a failed assertion still frees the
            // port.
            fake.stop(0);
        }
    }

    /**
     * Sends a report as another device would, with a token that expires one hour after now
     * (current seconds plus 3600).
     */
    static void report(String reporter, String reported) throws Exception {
        com.example.echo.echo.model.ReportReq req = new com.example.echo.echo.model.ReportReq();
        req.setId(reporter).setRemoteId(reported).setToken(token(System.currentTimeMillis() / 1000 + 3600));
        new com.example.echo.echo.Echo.Builder(com.google.api.client.extensions.android.http.AndroidHttp.newCompatibleTransport(),
                new com.google.api.client.extensions.android.json.AndroidJsonFactory(), null).build().report(req).execute();
    }

    /**
     * The waiting state needs both an enabled Cancel button and a visible loader.
     */
    private static boolean waiting(MainActivity m) {
        return m.findViewById(R.id.cancelButton).isEnabled() && m.findViewById(R.id.loaderLayout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void matchOutcomes() throws Exception {
        MainActivity m = home().get();
        String me = Utils.getLiveTalkUserId(m);
        // A blocked user is not called.
        PreferenceManager.getDefaultSharedPreferences(m).edit().putString("blockedUsers", "peer9").commit();
        connectOther("peer9");
        clickStart(m);
        waitFor("refusal", () -> shows(m, "Could not reach server"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // WAIT: nobody is waiting; the loader stays, Cancel is enabled and the call id goes to the push listener.
        clickStart(m);
        waitFor("WAIT", () -> waiting(m));
        assertNotNull(MyFcmListenerService.activeCallId);
        // Cancel brings back the Start button and clears autoConnect.
        m.findViewById(R.id.cancelButton).performClick();
        assertEquals(View.VISIBLE, m.findViewById(R.id.startButton).getVisibility());
        assertFalse(m.autoConnect);

        // TOKEN_EXPIRED: the server refuses a token the app still thinks valid; the app refreshes it and retries once.
        String stale = token(System.currentTimeMillis() / 1000 - 60);
        PreferenceManager.getDefaultSharedPreferences(m).edit().putString("FIREBASE_TOKEN", stale).commit();
        Utils.clearSession(m.getApplicationContext());
        PreferenceManager.getDefaultSharedPreferences(m).edit().putString("FIREBASE_TOKEN", stale)
                .putLong("FIREBASE_TOKEN_EXPIRY", Long.MAX_VALUE).putString("LIVETALK_USER_ID", me)
                .putString("IDENTITY_PROVIDER", "anonymous").commit();
        clickStart(m);
        waitFor("WAIT after the retry", () -> waiting(m));
        // A stored token that differs from the stale one shows the refresh happened before the
        // retry got WAIT.
        assertFalse(stale.equals(Utils.getFirebaseToken(m)));
        m.findViewById(R.id.cancelButton).performClick();

        // SUSPENDED: three users reported this one; the server's message is shown.
        for (String reporter : new String[]{"r1", "r2", "r3"}) {
            // Three reports from different reporters make the server answer this user's next
            // connect with SUSPENDED.
            report(reporter, me);
        }
        clickStart(m);
        waitFor("suspension alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Account Alert".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("suspended"));
        assertEquals(View.VISIBLE, m.findViewById(R.id.startButton).getVisibility());

        // No server: the network message.
        waitFor("earlier message gone", () -> !shows(m, "Could not reach server"));
        // With rootUrl pointing away from the running servers, the next Start cannot connect.
        System.setProperty("livetalk.rootUrl", "http://127.0.0.1:9/_ah/api/");
        clickStart(m);
        waitFor("network message", () -> shows(m, "Could not reach server, check your internet connection."));
    }

    @Test
    public void afterACallTheCountdownReconnectsAndReportsAreSent() throws Exception {
        // peer2 is queued so that the app's Start matches it.
        connectOther("peer2");
        ActivityController<MainActivity> c = home();
        MainActivity m = c.get();
        clickStart(m);
        // getNextStartedActivity takes the call intent here, so later peeks in this test do not
        // see it.
        waitFor("call screen", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        waitFor("home restored", () -> m.findViewById(R.id.startButton).getVisibility() == View.VISIBLE);

        // Back from a 45 s call in which the user reported and blocked the partner, the second call of the session.
        report("r1", "peer2");
        report("r2", "peer2");
        Global.lastLiveTalkTime = 45;
        Global.reportedUser = "peer2,3";
        MainActivity.totalCallConnected = 2;
        // Pausing and resuming runs the resume handling, which reads the staged call results.
        c.pause().resume();
        idle();
        // The balance drops from the 10 granted at start-up to 9.
        assertEquals(9, RewardsSpinActivity.totalRewardPoints);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(m).getString("blockedUsers", "").contains("peer2"));
        // Each poll is itself a connect for peer2, repeated until the server reports the
        // suspension.
        waitFor("report sent", () -> {
            try {
                return "SUSPENDED".equals(connectOther("peer2").getResult());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The LevelPlay banner fills the container.
        waitFor("banner", () -> showsBanner(m));
        // The countdown shows, then connects by itself.
        waitFor("countdown", () -> shows(m, "Starting in"));
        // When the countdown ends the app starts matching by itself and reaches the waiting state.
        waitFor("reconnect", () -> waiting(m));
        m.findViewById(R.id.cancelButton).performClick();
        assertFalse(m.autoConnect);
        assertEquals(View.GONE, m.findViewById(R.id.loaderLayout).getVisibility());
    }

    private static boolean showsBanner(MainActivity m) {
        // The banner counts only once it is attached directly to adContainer.
        return m.bannerIronSource != null && m.bannerIronSource.getParent() == m.adContainer;
    }

    /** After a finished call, Start: nobody is waiting, and the user cancels. */
    private static void nextCall(MainActivity m) {
        // Setting lastLiveTalkTime stages a finished 45-second call before each Start.
        Global.lastLiveTalkTime = 45;
        clickStart(m);
        waitFor("WAIT", () -> waiting(m));
        m.findViewById(R.id.cancelButton).performClick();
    }

    @Test
    public void pastTheTotalCallThresholdTheBlurIsLiftedForTheDay() {
        MainActivity m = home().get();
        // face_detection_blur_remove_enable_after_totalcalls is 50: the 51st counted call lifts the blur.
        MainActivity.totalCallConnected = 50;
        nextCall(m);
        assertTrue(Global.faceDetectionStopAfterSomeDays);
        // Both flags are statics that HomeTestSupport's @After does not reset, so the test clears
        // them for later tests.
        Global.faceDetectionStopAfterSomeDays = Global.faceDetectionStopAfterSomeCalls = false;
    }

    private static boolean interstitialReady() {
        // Ready means an ad object exists and LevelPlay reports it loaded.
        return MainActivity.levelPlayInterstitialAd != null && MainActivity.levelPlayInterstitialAd.isAdReady();
    }

    @Test
    public void aCallPickedForAnAdGetsTheInterstitialOnTheEndScreen() {
        MainActivity m = home().get();
        waitFor("banner", () -> showsBanner(m));
        // Start-up and the day's first call are not picked for an ad, the second is: the next Start loads one.
        nextCall(m);
        nextCall(m);
        // No ad object after two calls shows that loading begins only with the third Start.
        assertNull(MainActivity.levelPlayInterstitialAd);
        nextCall(m);
        waitFor("interstitial", MainActivityTest::interstitialReady);

        // The end screen of the next picked call (the fourth) shows it behind the please-wait overlay;
        // once it closes, the overlay goes and a touch on Continue goes on.
        nextCall(m);
        // The end screen is built directly from an intent, as the call screen would open it.
        LocalCallEndAlert end = Robolectric.buildActivity(LocalCallEndAlert.class, new Intent(m, LocalCallEndAlert.class)).setup().get();
        assertEquals(View.VISIBLE, end.findViewById(R.id.U).getVisibility());
        waitFor("ad shown and closed", () -> MainActivity.levelPlayInterstitialAd == null);
        assertEquals(View.GONE, end.findViewById(R.id.o).getVisibility());
        assertFalse(end.isFinishing());
        View next = end.findViewById(R.id.r);
        // The tap is sent through the decor view at the centre of r, found from its window
        // location plus half its width and height, so the screen's own touch handling runs instead
        // of performClick.
        int[] at = new int[2];
        next.getLocationInWindow(at);
        // DOWN then UP at the same point and time make a single tap.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            end.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + next.getWidth() / 2f, at[1] + next.getHeight() / 2f, 0));
        }
        idle();
        assertTrue(end.isFinishing());

        // The next Start asks for a new one.
        nextCall(m);
        // A new interstitial loads after the previous one was shown and cleared.
        waitFor("next interstitial", MainActivityTest::interstitialReady);
    }

    @Test
    public void blockOnlyIsNotReported() throws Exception {
        ActivityController<MainActivity> c = home();
        report("r1", "peer3");
        report("r2", "peer3");
        // This staged value leads to a block only, where "peer2,3" in the previous test also led
        // to a report.
        Global.reportedUser = "peer3,2";
        c.pause().resume();
        // The handler clears reportedUser once it is done, which is what the wait relies on.
        waitFor("handled", () -> Global.reportedUser == null);
        assertEquals("peer3", PreferenceManager.getDefaultSharedPreferences(c.get()).getString("blockedUsers", ""));
        // peer3 still gets WAIT: with only the two outside reports it is not suspended, so the app
        // sent no report.
        assertEquals("WAIT", connectOther("peer3").getResult());
    }

    @Test
    public void menuFollowsRemoteConfigAndSession() {
        MainActivity m = home().get();
        // A bare MenuBuilder lets onCreateOptionsMenu run without an action bar; item visibility
        // follows remote config and the guest session.
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(m);
        m.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.actionGameZone).isVisible());
        assertTrue(menu.findItem(R.id.actionEnableChat).isVisible());
        assertTrue(menu.findItem(R.id.actionFaceDetection).isVisible());
        assertFalse(menu.findItem(R.id.actionPremium).isVisible());
        android.graphics.drawable.LayerDrawable rewards = (android.graphics.drawable.LayerDrawable) menu.findItem(R.id.actionRewards).getIcon();
        // The rewards icon is a layer drawable whose badge layer is a BadgeDrawable.
        assertTrue(rewards.findDrawableByLayerId(R.id.ic_badge) instanceof BadgeDrawable);

        m.onOptionsItemSelected(menu.findItem(R.id.actionProfile));
        assertEquals(ProfileActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        m.onOptionsItemSelected(menu.findItem(R.id.actionGameZone));
        idle();
        assertNotNull(m.getSupportFragmentManager().findFragmentByTag("gameZoneDialog"));

        m.onOptionsItemSelected(menu.findItem(R.id.actionShare));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the share dialog starts a chooser, and its EXTRA_INTENT holds the actual
        // share intent.
        Intent share = shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Utils.getShareMessage(m), share.getStringExtra(Intent.EXTRA_TEXT));

        // A guest asking for chat is sent back to sign in with a provider.
        m.onOptionsItemSelected(menu.findItem(R.id.actionEnableChat));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent login = shadowOf(m).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("FORCE_LOGIN_RESET", false));
        // After sending the user to sign in, home finishes itself.
        assertTrue(m.isFinishing());
    }

    @Test
    public void shareMessageFallsBackUnderAnUnknownPackageName() {
        // A package name with a debug suffix does not match the app's known name, so the share
        // message falls back to an empty string.
        android.content.Context suffixed = new android.content.ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "tech.renrezo.livetalk.debug";
            }
        };
        // appCode is static: it is cleared before the call so it is derived from this context, and
        // again after so later tests derive it afresh.
        Utils.appCode = null;
        assertEquals("", Utils.getShareMessage(suffixed));
        Utils.appCode = null;
    }

    @Test
    public void backAsksBeforeExiting() {
        MainActivity m = home().get();
        // Back raises an EXIT dialog rather than finishing at once.
        m.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("EXIT", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(m.isFinishing());
    }

    @Test
    public void launchExtrasShowTheNotificationAlert() {
        signInAsGuest();
        // The type NOTIFY_LIVETALK with title and subtitle extras makes launch show those texts in
        // an alert.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("type", "NOTIFY_LIVETALK").putExtra("title", "New feature").putExtra("subtitle", "Try it now");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New feature", shadowOf(alert).getTitle().toString());
        assertEquals("Try it now", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void overTheDailyFreeCallsThePlanShowsInsteadOfMatching() throws Exception {
        MainActivity m = home().get();
        // showgolivealert false and an alert time one second ago keep that alert from appearing,
        // so Start goes straight to the call-count check.
        PreferenceManager.getDefaultSharedPreferences(m).edit().putBoolean("showgolivealert", false)
                .putLong("lastAlertShown", System.currentTimeMillis() - 1000).commit();
        // 21 calls today is over the free count, so Start opens gameZoneDialog instead of
        // matching.
        MainActivity.totalDayCall = 21;
        clickStart(m);
        assertNotNull(m.getSupportFragmentManager().findFragmentByTag("gameZoneDialog"));
        assertEquals(View.GONE, m.findViewById(R.id.loaderLayout).getVisibility());
        // peer4 gets WAIT, which shows the app never joined the queue.
        assertEquals("WAIT", connectOther("peer4").getResult());
    }
}
