/*
 * Calls the FCM listener service directly with data maps and inspects each outcome: the
 * CALL_EVENTS broadcasts and their extras, the call settings stored in CallActivity's static
 * fields and preferences, and the intent service started from those broadcasts. The listener and
 * CallActivity share static state, the active call id and configReceived, which picks the branch a
 * message takes, so setUp and tearDown reset it around each test. The first test runs end to end,
 * taking the server's queued push by FCM token and replaying it through push().
 */
package tech.renrezo.livetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.example.echo.echo.model.ConnectRes;
import com.google.firebase.messaging.RemoteMessage;

import org.bradarex.apprtc.CallActivity;
import org.bradarex.apprtc.MyFcmListenerService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push messages: FCM data message -> CALL_EVENTS broadcast -> CallEventsIntentService. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends HomeTestSupport {

    private Application app;
    private ShadowApplication shadowApp;
    /**
     * Created once per test in setUp; push() calls it directly, skipping Firebase delivery.
     */
    private MyFcmListenerService fcm;

    @Before
    public void setUpPush() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        fcm = Robolectric.setupService(MyFcmListenerService.class);
        // Static fields outlive a test in the same JVM, so a call id or config flag left from
        // before would change which branch a message takes.
        MyFcmListenerService.activeCallId = null;
        CallActivity.configReceived = false;
        // Empties the broadcast list so takeCallEvents sees only this test's sends.
        shadowApp.clearBroadcastIntents();
    }

    @After
    public void tearDownPush() {
        MyFcmListenerService.activeCallId = null;
        MainActivity.startingActivity = false;
    }

    /**
     * Pairs alternating keys and values, e.g. data("type","X","a","1") gives {type=X, a=1}; an odd
     * count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> data(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private void push(Map<String, String> data) {
        fcm.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
        // Idling the main looper lets work the listener posted run before the test looks at
        // broadcasts or stored settings.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The CALL_EVENTS broadcasts sent since the last call, and clears them. */
    private List<Intent> takeCallEvents() {
        List<Intent> sent = new ArrayList<>();
        for (Intent i : shadowApp.getBroadcastIntents()) {
            // Only CALL_EVENTS is kept, and clearing after reading means two calls in a row never
            // return the same intent.
            if ("com.daltalor.wrtc.intent.CALL_EVENTS".equals(i.getAction())) sent.add(i);
        }
        shadowApp.clearBroadcastIntents();
        return sent;
    }

    /** Runs the service the manifest receiver started for the last broadcast. */
    private void runStartedCallEventsService() {
        // getNextStartedService removes the intent it returns, so each call consumes one service
        // start.
        Intent started = shadowApp.getNextStartedService();
        assertNotNull("the CALL_EVENTS receiver starts CallEventsIntentService", started);
        assertEquals(CallEventsIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread with the exact intent the
        // receiver built.
        Robolectric.buildIntentService(CallEventsIntentService.class, started).create().handleIntent();
    }

    @Test
    public void queuedMatchArrivesByPushOpensTheCallScreenAndEndsMatching() throws Exception {
        signInAsGuest();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The home screen synced this device's FCM token, which the server addresses its push to.
        String token = android.preference.PreferenceManager.getDefaultSharedPreferences(home).getString("GCM_ID", null);
        home.findViewById(R.id.startButton).performClick();
        AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
        if (rules != null && rules.isShowing()) {
            rules.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // WAIT: the server's call id goes to the push listener; the loader stays.
        waitFor("WAIT", () -> MyFcmListenerService.activeCallId != null);
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.loaderLayout).getVisibility());

        ConnectRes other = connectOther("peer1");
        assertEquals("SUCCESS", other.getResult());
        List<Map<String, String>> pushes = server.takePushes(token);
        assertEquals(1, pushes.size());
        push(pushes.get(0));
        // configReceived is already true after push(), before the intent service has run.
        assertTrue(CallActivity.configReceived);
        runStartedCallEventsService();

        // The intent service, not the listener, starts the call screen; its extras carry both ids
        // and the relay settings the second user got in its ConnectRes.
        Intent call = shadowApp.getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(Utils.getLiveTalkUserId(home), call.getStringExtra("com.tinybyte.tartc.CLIENT_ID"));
        assertEquals("peer1", call.getStringExtra("com.tinybyte.tartc.REMOTE_CLIENT_ID"));
        assertEquals(other.getWsUrl(), call.getStringExtra("org.bradarex.apprtc.WS_URL"));
        assertEquals(other.getIceServers(), call.getStringExtra("org.bradarex.apprtc.ICE_SERVERS"));
        // A default of -1 makes a missing extra fail instead of matching.
        assertEquals(480, call.getIntExtra("org.bradarex.apprtc.VIDEO_HEIGHT", -1));
        // The one who joined the waiting user's call starts it.
        assertFalse(call.getBooleanExtra("com.tinybyte.tartc.INITIATOR", true));
        assertEquals(other.getStatus(), call.getStringExtra("org.bradarex.apprtc.OTHER_CONFIG"));
        // REMOTE_FOUND: the home screen leaves "matching".
        idle();
        assertFalse(home.connecting);
        assertEquals(View.GONE, home.findViewById(R.id.loaderLayout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.startButton).getVisibility());
    }

    @Test
    public void promotionalPushShowsANotificationThatOpensHomeOrTheLink() {
        // An empty datalink means no link: the tap opens home, with the push's type and subtitle
        // as extras.
        push(data("type", "NOTIFY_LIVETALK", "title", "New today", "subtitle", "Tap to see", "datalink", ""));
        runStartedCallEventsService();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        // On API 26+ a notification without an existing channel is not shown.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertEquals("New today", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("NOTIFY_LIVETALK", open.getStringExtra("type"));
        assertEquals("Tap to see", open.getStringExtra("subtitle"));

        push(data("type", "NOTIFY_LIVETALK", "title", "Site", "subtitle", "s", "datalink", "https://link.example/x"));
        runStartedCallEventsService();
        n = shadowOf(nm).getAllNotifications().get(0);
        open = shadowOf(n.contentIntent).getSavedIntent();
        // A non-empty datalink makes the tap open that link with ACTION_VIEW instead of home.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://link.example/x", open.getDataString());
    }

    @Test
    public void eachMessageTypeForwardsItsOwnExtras() {
        push(data("type", "INCOMING_CALL", "remoteId", "r1", "remoteName", "Ann", "videoStatus", "true", "appPrefix", "az"));
        // Each push is followed by takeCallEvents, which clears the list, so get(0) is the
        // broadcast for the push just sent.
        Intent e = takeCallEvents().get(0);
        assertEquals("Ann", e.getStringExtra("remoteName"));
        assertEquals("true", e.getStringExtra("videoStatus"));
        assertEquals("az", e.getStringExtra("appPrefix"));

        push(data("type", "CHAT_MESSAGE", "remoteId", "r1", "remoteJid", "j", "body", "hi", "fbId", "f"));
        e = takeCallEvents().get(0);
        assertEquals("hi", e.getStringExtra("body"));
        assertEquals("j", e.getStringExtra("remoteJid"));

        push(data("type", "APP_UPDATED", "remoteId", "r1", "phoneNumber", "123", "fbId", "f"));
        assertEquals("123", takeCallEvents().get(0).getStringExtra("phoneNumber"));

        // No type, but a caller and a version: a preference notice; "nearby" leaves as a boolean.
        push(data("callerId", "c", "version", "1"));
        e = takeCallEvents().get(0);
        assertEquals("NOTIFY_PREF", e.getStringExtra("type"));
        // The push had no nearby key, so this true and searchType "nearby" are added by the
        // listener itself.
        assertTrue(e.getBooleanExtra("nearby", false));
        assertEquals("nearby", e.getStringExtra("searchType"));

        // Declined call: forwarded as a boolean; an answer with no active call is dropped.
        push(data("type", "CALL_RESPONSE", "remoteId", "r1", "answered", "false"));
        // A default of true makes the assert fail if the extra is missing, not only if it is true.
        assertFalse(takeCallEvents().get(0).getBooleanExtra("answered", true));
        push(data("type", "CALL_RESPONSE", "remoteId", "r1", "answered", "TRUE", "datastr", "{}"));
        // With an active call, an answer whose size is not an integer is dropped too.
        MyFcmListenerService.activeCallId = "call1";
        // An empty-string videoHeight is not an integer, so nothing is stored and configReceived
        // stays false.
        push(data("type", "CALL_RESPONSE", "remoteId", "r1", "answered", "true", "datastr", "{\"videoHeight\":\"\"}"));
        assertFalse(CallActivity.configReceived);
        // Unknown, lower-case and typeless messages are dropped.
        push(data("type", "livetalk", "remoteId", "r1"));
        push(data("remoteId", "r1"));
        // This one check covers every push since the declined answer: the TRUE answer, the bad
        // size, the lower-case type and the typeless message.
        assertTrue(takeCallEvents().isEmpty());
    }

    @Test
    public void liveTalkTakesItsSettingsFromTheActiveCallOrLiveStatusAndDropsMalformedOnes() {
        // One settings object serves three pushes: as liveStatus, as datastr, and with its height
        // turned into a non-integer string.
        String settings = "{\"videoWidth\":320,\"videoHeight\":240,\"wsUrl\":\"ws://h/ws\",\"iceServers\":\"[]\",\"initiator\":true}";
        // No active call: the settings come from "liveStatus"; "datastr" is ignored.
        push(data("type", "LIVETALK", "remoteId", "r1", "liveStatus", settings, "datastr", "not json"));
        assertEquals("r1", takeCallEvents().get(0).getStringExtra("remoteId"));
        // With no active call the broadcast still goes out and CallActivity's static fields take
        // the liveStatus values; otherConfig stays null.
        assertTrue(CallActivity.configReceived);
        assertEquals("ws://h/ws", CallActivity.wsUrl);
        assertTrue(CallActivity.initiator);
        assertNull(CallActivity.otherConfig);
        // The width is also written to default preferences; 0 as default makes a missing write
        // fail.
        assertEquals(320, PreferenceManager.getDefaultSharedPreferences(app).getInt("LIVETALK_VIDEO_WIDTH", 0));

        // With an active call, "datastr" is used; a size that is not an integer drops the message.
        MyFcmListenerService.activeCallId = "call1";
        CallActivity.configReceived = false;
        push(data("type", "LIVETALK", "remoteId", "r2", "liveStatus", settings,
                "datastr", settings.replace("240", "\"240.5\"")));
        assertTrue(takeCallEvents().isEmpty());
        assertFalse(CallActivity.configReceived);
        // videoHeight is still 240 from the first push, so the dropped message left it alone.
        assertEquals(240, CallActivity.videoHeight);

        // Neither an active call nor "liveStatus": nothing is stored or sent.
        MyFcmListenerService.activeCallId = null;
        // A valid datastr alone is not enough without an active call.
        push(data("type", "LIVETALK", "remoteId", "r3", "datastr", settings));
        assertTrue(takeCallEvents().isEmpty());
        assertFalse(CallActivity.configReceived);
    }
}
