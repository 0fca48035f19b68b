package tech.renrezo.livetalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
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
    private int shot;

    @Test
    public void run() throws Exception {
        out.mkdirs();
        System.out.println("Stand-in server at " + server.rootUrl());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity login = start(launch, "login");
        ((EditText) login.findViewById(R.id.loginName)).setText("Asha");
        login.findViewById(R.id.loginFemale).performClick();
        login.findViewById(R.id.loginGuestButton).performClick();
        idle();

        MainActivity home = (MainActivity) start(shadowOf(login).getNextStartedActivity(), "home");
        // Another user is already waiting for a match on the server.
        connectOther("partner");
        home.findViewById(R.id.startButton).performClick();
        idle();
        save(ShadowAlertDialog.getLatestAlertDialog(), "rules");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the call screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        save(home, "matching");
        Activity call = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), "call");
        call.finish();

        Intent end = new Intent(home, LocalCallEndAlert.class).putExtra("time", "02:05")
                .putExtra("disconnected_msg", "Your buddy just left").putExtra("remoteClientId", "partner");
        start(end, "call-end");

        home.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.actionGameZone));
        idle();
        save(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("gameZoneDialog")).getDialog(), "game-zone");
        start(new Intent(home, ProfileActivity.class), "profile");
        start(new Intent(home, RewardsSpinActivity.class), "rewards");
        System.out.println("Screens written to " + out.getAbsolutePath());
    }

    private Activity start(Intent intent, String name) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        save(activity, name);
        return activity;
    }

    private void save(Activity activity, String name) throws IOException {
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName(), name);
    }

    private void save(Dialog dialog, String name) throws IOException {
        save(dialog.getWindow().getDecorView(), "dialog", name);
    }

    private void save(View root, String screen, String name) throws IOException {
        String base = String.format("%02d-%s", ++shot, name);
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream png = new FileOutputStream(new File(out, base + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter txt = new PrintWriter(new File(out, base + ".txt"), "UTF-8")) {
            txt.println(screen);
            texts(root, txt);
        }
        System.out.println("screen " + base + " (" + screen + ")");
    }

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
