/*
 * Drives four side screens under Robolectric through their own views and dialogs and checks the
 * state they leave: reward points after each spin and after Back, the game rows and the link a row
 * opens, the ad page's loaded URL, and the call-end screen's report string and how it finishes.
 * Several of these read static fields shared across screens, such as the reward total, the
 * rewarded ad, the remote config, the reported user and the premium flag, so tests set or reset
 * them where a value matters.
 */
package tech.renrezo.livetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.bradarex.apprtc.Global;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The rewards spin, the game zone, the ad web page and the local call-end screen. */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest extends HomeTestSupport {

    @Test
    public void spinsCreditTheirOutcomeAndBackSavesThePoints() {
        signInAsGuest();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Setting the total after home starts fixes the starting balance at 5, whatever home
        // loaded.
        RewardsSpinActivity.totalRewardPoints = 5;
        ActivityController<RewardsSpinActivity> c = Robolectric.buildActivity(RewardsSpinActivity.class).setup();
        RewardsSpinActivity spin = c.get();
        // The loop waits for a ready rewarded ad, since the video slot only counts while one is
        // ready.
        waitFor("rewarded ad", () -> RewardsSpinActivity.mRewardedAd != null && RewardsSpinActivity.mRewardedAd.isAdReady());
        int expected = 5;
        int watched = 0;
        // Each spin's outcome is read from its dialog message, added to expected, and compared
        // with the static total after every spin.
        for (int i = 0; i < 4; i++) {
            spin.findViewById(R.id.Z).performClick();
            // Five seconds of main-looper time lets the spin finish and post its outcome dialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            AlertDialog outcome = ShadowAlertDialog.getLatestAlertDialog();
            String message = shadowOf(outcome).getMessage().toString();
            outcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            if (message.equals("Get free reward points by watching a video!")) {
                // The video slot: WATCH plays the rewarded ad, whose points are paid on OK.
                outcome = ShadowAlertDialog.getLatestAlertDialog();
                message = shadowOf(outcome).getMessage().toString();
                outcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                watched++;
            }
            if (message.startsWith("Congratulations! You are rewarded with ")) {
                // replaceAll strips every non-digit, e.g. "Congratulations! You are rewarded with
                // 20 points" becomes "20".
                expected += Integer.parseInt(message.replaceAll("\\D", ""));
            } else if (message.startsWith("Share this app")) {
                // The share outcome pays once the share comes back done.
                Intent chooser = shadowOf(spin).getNextStartedActivityForResult().intent;
                // Returning RESULT_OK from the chooser is what credits the 30 share points.
                shadowOf(spin).receiveResult(chooser, Activity.RESULT_OK, null);
                expected += 30;
            } else {
                assertTrue(message, message.startsWith("Ops!"));
            }
            assertEquals(expected, RewardsSpinActivity.totalRewardPoints);
        }
        // Every fourth spin lands on the video slot while an ad is ready.
        assertTrue(watched > 0);
        // Most share targets come back cancelled even after sharing; the share still pays.
        spin.onClickShareLink(30);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(spin).receiveResult(shadowOf(spin).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        expected += 30;
        assertEquals(expected, RewardsSpinActivity.totalRewardPoints);
        spin.onBackPressed();
        idle();
        assertTrue(spin.isFinishing());
        // Back stores the total under REWARD_COUNT_KEY; -1 as default makes a missing write fail.
        assertEquals(expected, Global.getSharedPreference(spin).preferences.getInt(RewardsSpinActivity.REWARD_COUNT_KEY, -1));
        // Home's rewards badge counts the saved points.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(expected, RewardsSpinActivity.totalRewardPoints);
    }

    @Test
    public void gameZoneListsTheRemoteGamesAndOpensOne() {
        signInAsGuest();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.showGameZoneDialog();
        // Idling lets the dialog fragment's transaction commit and its list fill.
        idle();
        Dialog dialog = ((GameZoneDialog) m.getSupportFragmentManager().findFragmentByTag("gameZoneDialog")).getDialog();
        RecyclerView games = dialog.findViewById(R.id.Y);
        // measure and layout give the RecyclerView a size, so it creates the child views that
        // getChildAt reads below.
        games.measure(0, 0);
        games.layout(0, 0, 1000, 400);
        FeatureDataListAdapter adapter = (FeatureDataListAdapter) games.getAdapter();
        // Two games come from remote data; the first title, the second row's title and the link
        // that row opens are checked.
        assertEquals(2, adapter.getItemCount());
        assertEquals("Gamezope", adapter.mFeaturesList.get(0).title);
        assertEquals("ATMEGAME", ((TextView) games.getChildAt(1).findViewById(R.id.E)).getText().toString());
        games.getChildAt(1).performClick();
        Intent game = shadowOf(m).getNextStartedActivity();
        assertEquals("https://games.example/atmegame", game.getDataString());
        dialog.findViewById(R.id.s).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void adPageLoadsItsLinkAndClosesFromThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdtActivity.class).putExtra("link", "https://ads.example/offer");
        AdtActivity page = Robolectric.buildActivity(AdtActivity.class, intent).setup().get();
        WebView web = (WebView) ((FrameLayout) page.findViewById(R.id.Q)).getChildAt(0);
        assertEquals("https://ads.example/offer", shadowOf(web).getLastLoadedUrl());
        page.close();
        assertTrue(page.isFinishing());
    }

    @Test
    public void callEndShowsTheCallReportsAndBlocksAndContinues() {
        // Clearing the static remote config makes the screen run with no remote settings.
        MainActivity.firebaseRemoteConfig = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalCallEndAlert.class)
                .putExtra("time", "01:23").putExtra("disconnected_msg", "Your buddy just left").putExtra("remoteClientId", "peer7");
        LocalCallEndAlert end = Robolectric.buildActivity(LocalCallEndAlert.class, intent).setup().get();
        assertEquals("01:23", ((TextView) end.findViewById(R.id.e0)).getText().toString());
        assertEquals("Your buddy just left", ((TextView) end.findViewById(R.id.z)).getText().toString());

        end.findViewById(R.id.y).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Two items in the first dialog are picked before confirming, which brings up the reason
        // list.
        shadowOf(choice).clickOnItem(0);
        shadowOf(choice).clickOnItem(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(reason).clickOnItem(3);
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The report is stored as the remote id and the picked reason's index, e.g. peer7 and item
        // 3 give "peer7,3".
        assertEquals("peer7,3", Global.reportedUser);

        // Called directly with a null view; confirming the dialog that follows sets the premium
        // flag and finishes the screen.
        end.removeBlurAlertButton(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(LocalCallEndAlert.showPremiumPlanCallEnd);
        assertTrue(end.isFinishing());
        // The flag is static, so it is reset before the next screen and the next test.
        LocalCallEndAlert.showPremiumPlanCallEnd = false;

        // A second screen from the same intent checks the other path that finishes it.
        LocalCallEndAlert next = Robolectric.buildActivity(LocalCallEndAlert.class, intent).setup().get();
        next.findViewById(R.id.r).performClick();
        assertTrue(next.isFinishing());
    }
}
