/*
 * Walks the app's main path under Robolectric the way a user would, starting from the manifest's
 * launcher intent. The path runs through guest login, home, the rules dialog, a match with a user
 * already waiting, a call joined by a partner peer over the relay, the call-end screen, the
 * countdown, the game dialog, profile and rewards. After each screen it idles the main looper,
 * draws the window or dialog to a PNG and lists its visible texts in a numbered file pair, so the
 * shot counter gives their order. Each step waits for the state the next one needs, such as a
 * started activity or a timer text.
 */
package tech.renrezo.livetalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The start (README): runs the app as a device would, under Robolectric, against the stand-in
 * server, from the manifest's launcher, and writes what each screen reached shows (visible texts
 * and a PNG) to target/start/. Not part of the test suite (run it with -Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends HomeTestSupport {
    private final File out = new File("target/start");
    /**
     * Incremented before use, so the first file pair is numbered 01.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        out.mkdirs();
        System.out.println("Stand-in server at " + server.rootUrl());
        // The package manager's launcher intent decides the first screen, so the walk starts where
        // the manifest says.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity login = start(launch, "login");
        ((EditText) login.findViewById(R.id.loginName)).setText("Asha");
        login.findViewById(R.id.loginFemale).performClick();
        login.findViewById(R.id.loginGuestButton).performClick();
        idle();

        // Home is built from the intent login actually started, so its extras reach home as on a
        // device.
        ActivityController<MainActivity> homeController = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        MainActivity home = homeController.get();
        idleAndSave(home, "home");
        // Another user is already waiting for a match on the server.
        connectOther("partner");
        home.findViewById(R.id.startButton).performClick();
        idle();
        save(ShadowAlertDialog.getLatestAlertDialog(), "rules");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The start is only peeked here, so the call screen intent stays queued for start() below.
        waitFor("the call screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        save(home, "matching");

        // The partner's device learns of the match by push and joins the call through the relay.
        JSONObject call = new JSONObject(server.takePushes("fcm-partner").get(0).get("datastr"));
        Object partner = partner(call.getString("wsUrl"), Utils.getLiveTalkUserId(home));
        // Home is paused while the call screen is in front and resumed after the call, as on a
        // device.
        homeController.pause();
        Activity callScreen = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), "call-connecting");
        waitFor("4 seconds of call", () -> {
            TextView status = callScreen.findViewById(org.bradarex.apprtc.R.id.H);
            // Any time from 00:04 to 00:09 passes, because polling may check after the fourth
            // second has gone.
            return status != null && status.getText().toString().matches("00:0[4-9]");
        });
        save(callScreen, "call");
        callScreen.findViewById(org.bradarex.apprtc.R.id.q).performClick();
        waitFor("the end screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity end = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), "call-end");
        end.findViewById(R.id.r).performClick();
        homeController.resume();
        waitFor("the countdown", () -> shows(home, "Starting in"));
        save(home, "countdown");
        home.findViewById(R.id.cancelButton).performClick();

        // The menu item is passed directly, skipping the menu UI, and idle lets the dialog
        // fragment commit.
        home.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.actionGameZone));
        idle();
        save(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("gameZoneDialog")).getDialog(), "game-zone");
        start(new Intent(home, ProfileActivity.class), "profile");
        start(new Intent(home, RewardsSpinActivity.class), "rewards");
        System.out.println("Screens written to " + out.getAbsolutePath());
    }

    private Activity start(Intent intent, String name) throws Exception {
        // The class comes from the intent's component name, so any started intent can be built; a
        // non-Activity class makes asSubclass throw ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idleAndSave(activity, name);
        return activity;
    }

    private void idleAndSave(Activity activity, String name) throws IOException {
        // Two seconds of main-looper time let delayed posts and loads land before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        save(activity, name);
    }

    /** The partner's device: the call tests' remote peer (signaling and peer connection through the relay). */
    private static Object partner(String wsUrl, String remoteId) throws Exception {
        // The peer class belongs to another test and is not accessible from here, so reflection
        // opens its constructor and its signaling field; the partner's own id is "partner" and its
        // remote is the home user's id.
        Constructor<?> peer = Class.forName("org.bradarex.apprtc.CallSignalingTest$Peer").getDeclaredConstructor(
                Context.class, String.class, boolean.class, String.class, String.class, boolean.class);
        peer.setAccessible(true);
        Object partner = peer.newInstance(RuntimeEnvironment.getApplication(), wsUrl, false, "partner", remoteId, true);
        Field signaling = partner.getClass().getDeclaredField("signaling");
        signaling.setAccessible(true);
        ((org.bradarex.apprtc.AppRTCClient) signaling.get(partner)).connectToRoom(
                new org.bradarex.apprtc.AppRTCClient.RoomConnectionParameters(null, "dummy", false, null));
        return partner;
    }

    private void save(Activity activity, String name) throws IOException {
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName(), name);
    }

    private void save(Dialog dialog, String name) throws IOException {
        save(dialog.getWindow().getDecorView(), "dialog", name);
    }

    private void save(View root, String screen, String name) throws IOException {
        // Names join a two-digit shot number and the screen name, e.g. the third save, "rules",
        // gives "03-rules".
        String base = String.format("%02d-%s", ++shot, name);
        // A window not yet laid out has zero width, which createBitmap rejects, so it is measured
        // at most 720x1280 pixels, which is 360x640 dp at xhdpi.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White goes first so areas the views leave transparent come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream png = new FileOutputStream(new File(out, base + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // The text file's first line is the activity's class name or "dialog", followed by each
        // visible text.
        try (PrintWriter txt = new PrintWriter(new File(out, base + ".txt"), "UTF-8")) {
            txt.println(screen);
            texts(root, txt);
        }
        System.out.println("screen " + base + " (" + screen + ")");
    }

    /**
     * Walks depth-first in child order; a view that is not VISIBLE skips its whole subtree, and
     * empty texts are left out.
     */
    private static void texts(View view, PrintWriter txt) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            txt.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), txt);
            }
        }
    }
}
