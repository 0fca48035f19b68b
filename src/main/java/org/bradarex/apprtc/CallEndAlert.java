/*
 * Shows the screen after a call ends: the other party's name, picture, location and duration, a
 * Continue button that a per-second countdown may hold back, one end-call native or banner ad, a
 * one-time full-screen interstitial behind a please-wait overlay, and a two-step report/block
 * dialog. onCreate fills the views from intent extras and ends by calling enableContinueButton,
 * which either enables Continue at once or starts a worker thread that counts down and shows an ad
 * as soon as one has loaded. The ads are static objects held in CallActivity; this activity
 * attaches them to its ad_container and, in onDestroy, destroys the ones it showed and clears
 * their loaded flags. onStart schedules the interstitial, and onResume or the ad callbacks remove
 * the overlay afterwards. Continue and back both leave through checkUEHAndFinish, which either
 * finishes or relaunches the app's launcher activity in a new task.
 */
package org.bradarex.apprtc;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

import java.util.Random;

public class CallEndAlert extends AppCompatActivity {

    private final static String TAG = "CallEndAlert";
    /**
     * Checkbox states of the Report and Block choices in the first dialog; reset each time that
     * dialog opens and read by its CONTINUE handler.
     */
    boolean blockChecked;
    /**
     * Read from the calledByUEH extra in onCreate; decides whether checkUEHAndFinish relaunches
     * the app or only finishes.
     */
    private boolean calledByUEH;
    /**
     * Id of the other party from the intent; it becomes the prefix of the value stored in
     * Global.reportedUser.
     */
    String remoteClientId = "";
    /**
     * Static cache of the application's package name, filled lazily by checkUEHAndFinish or
     * enableContinueButton, whichever needs it first.
     */
    private static String packageName;
    /**
     * Seconds left before Continue is enabled; written by the wait thread and read by
     * onBackPressed on the UI thread. It starts at 1, so a back press before the thread picks a
     * value still needs a second press.
     */
    int countdown = 1;

    /**
     * Set once this activity has attached a banner or native ad; onDestroy uses these flags to
     * decide which shared ads to destroy.
     */
    boolean bannerAdsShowed = false;
    boolean nativeAdsShowed = false;
    /**
     * Set the first time onStart schedules an interstitial and never cleared, so at most one
     * interstitial is attempted per activity instance and later onStart calls skip the overlay.
     */
    private boolean showingInterstitial = false;
    /**
     * Countdown worker; interrupted and dropped by onBackPressed and onDestroy.
     */
    private Thread waitThread;
    /**
     * False while the please-wait overlay covers the screen, which makes onBackPressed do nothing
     * until hidePleaseWaitView runs.
     */
    private boolean isBackButtonAllowed = true;
    /**
     * Marks that a full-screen ad has started; onResume consumes it to remove the overlay when the
     * user comes back from the ad.
     */
    private boolean adShown = false;
    /**
     * Number of reasons currently ticked in the reason dialog, kept by adding or subtracting one
     * on each toggle.
     */
    private int selectedOptionCount = 0;
    /**
     * Guards against opening the report flow twice; stays true from the first dialog until either
     * dialog is cancelled or submitted.
     */
    public boolean reportClicked = false;
    /**
     * The first back press during a running countdown only sets this and shows a hint; it is never
     * cleared, so the next press leaves.
     */
    private boolean backPressed = false;
    boolean reportChecked;
    private ImageView blurPleaseWaitBackground;
    private Button pleaseWaitButton;

    /**
     * When calledByUEH is set, resolves the app's launcher activity through the package manager
     * and starts it with NEW_TASK and CLEAR_TASK, which discards the existing task so the app
     * starts afresh. If that activity cannot be resolved, it falls back to a plain finish.
     */
    private void checkUEHAndFinish() {
        if (calledByUEH) {
            AnrTracker.getInstance().logActivity(91);
            Intent mStartActivity;
            try {
                if (packageName == null) {
                    packageName = getApplicationContext().getPackageName();
                }
                PackageManager pm = getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(packageName);
                // getLaunchIntentForPackage returns null when the package has no launcher entry,
                // in which case there is nothing to restart.
                if (intent != null && intent.getComponent() != null) {
                    String activityName = intent.getComponent().getClassName();
                    mStartActivity = new Intent(this, Class.forName(activityName));
                } else {
                    finish();
                    return;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                finish();
                return;
            }

            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mStartActivity);
            finish();
        } else {
            AnrTracker.getInstance().logActivity(92);
            finish();
        }
    }

    /**
     * Moves the shared AdMob banner from CallActivity into this screen's ad_container, on the UI
     * thread because callers include the wait thread.
     */
    private void displayBannerAdsAdmobEndCall() {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (CallActivity.admobBannerAd == null) {
                    return;
                }

                AnrTracker.getInstance().logActivity(98);

                FrameLayout adContainer = findViewById(R.id.ad_container);

                // Clears any earlier ad so the container holds only this banner.
                adContainer.removeAllViews();

                // A View can have only one parent and addView throws if it already has one, so the
                // shared banner is detached from wherever it was shown before.
                ViewGroup parent = (ViewGroup) CallActivity.admobBannerAd.getParent();
                if (parent != null) {
                    parent.removeView(CallActivity.admobBannerAd);
                }

                adContainer.addView(CallActivity.admobBannerAd);
                bannerAdsShowed = true;

            }
        });
    }

    /**
     * Same attach steps for the shared ironSource banner, which also makes the container visible
     * first.
     */
    private void displayBannerAdsIronSource() {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (CallActivity.ironSourceBannerView == null) {
                    return;
                }

                FrameLayout adContainer = findViewById(R.id.ad_container);
                adContainer.setVisibility(View.VISIBLE);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;

                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }

                if (CallActivity.ironSourceBannerView != null) {

                    // Remove the banner from any previous parent
                    if (CallActivity.ironSourceBannerView.getParent() != null) {
                        ((ViewGroup) CallActivity.ironSourceBannerView.getParent()).removeView(CallActivity.ironSourceBannerView);
                    }

                    adContainer.addView(CallActivity.ironSourceBannerView);
                }

                bannerAdsShowed = true;
            }
        });
    }

    /**
     * Picks one end-call ad in a fixed priority: AdMob native first, then the AdMob banner, then
     * the ironSource banner; when none is loaded, nothing is shown.
     */
    private void displayNativeOrBannerAdsAdmobEndCall() {

        if (CallActivity.admobNativeLoaded) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (CallActivity.admobNativeAd == null) {
                        return;
                    }

                    AnrTracker.getInstance().logActivity(99);

                    FrameLayout adContainer = findViewById(R.id.ad_container);

                    // A fresh NativeAdView is inflated without a parent on each call and added to
                    // the container only after it has been filled.
                    NativeAdView adView = (NativeAdView) getLayoutInflater()
                            .inflate(R.layout.native_ad_view, null);

                    populateUnifiedNativeAdView(CallActivity.admobNativeAd, adView);

                    adContainer.removeAllViews();

                    adContainer.addView(adView);
                    nativeAdsShowed = true;
                }
            });
        } else if (CallActivity.admobBannerLoaded) {
            displayBannerAdsAdmobEndCall();
        } else if (CallActivity.ironSourceBannerLoaded) {
            displayBannerAdsIronSource();
        }
    }

    /**
     * Decides whether Continue is usable right away. It enables Continue at once and shows any
     * loaded ad for one specific package name, when the boolean extra checked below is false or
     * absent, or when an ad has already loaded. Only when none of these holds does it start the
     * countdown thread.
     */
    private void enableContinueButton() {

        if (packageName == null) {
            packageName = getApplicationContext().getPackageName();
        }

        if ("com.bingo.livetalk".equals(packageName)) {
            this.countdown = 0;
            updateContinueButton(this.countdown);
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayNativeOrBannerAdsAdmobEndCall();
                }
            });
            return;
        }

        if (!getIntent().getBooleanExtra("com.tinybyte.tartc.livetalk", false)) {
            this.countdown = 0;
            updateContinueButton(this.countdown);
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayNativeOrBannerAdsAdmobEndCall();
                }
            });
            return;
        }

        final int maxCallToContinue = Global.randomMaxEndCallToContinue;

        // The call counters are bumped only on this path, after the package and extra checks pass;
        // for example, a stored 9 becomes 10. apply() writes them asynchronously.
        long totalLifetimeCalls = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("totalLifetimeCalls", 0);
        long totalDayCall = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("totalDayCall", 0);
        totalLifetimeCalls++;
        totalDayCall++;
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .putLong("totalLifetimeCalls", totalLifetimeCalls)
                .putLong("totalDayCall", totalDayCall)
                .apply();

        // With an ad already loaded there is no wait: Continue is enabled and the ad is shown
        // immediately.
        if (CallActivity.admobNativeLoaded || CallActivity.admobBannerLoaded || CallActivity.ironSourceBannerLoaded) {
            this.countdown = 0;
            updateContinueButton(this.countdown);
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayNativeOrBannerAdsAdmobEndCall();
                }
            });
            return;
        } else {
            waitThread = new Thread() {
                @Override
                public void run() {
                    Random rand = new Random();
                    // With Global.randomMaxEndCallToContinue = 5, nextInt(4) returns 0 to 3, so
                    // the countdown starts at 1 to 4 seconds.
                    countdown = rand.nextInt(maxCallToContinue - 1) + 1;
                    boolean adNotShownYet = true;
                    // Trace from 2: the loop shows "Continue in 2 secs", sleeps, shows 1, sleeps,
                    // then passes 0, which enables Continue, and countdown becomes -1; so Continue
                    // unlocks after about 2 s and the thread ends on the following check.
                    while (true) {
                        if (countdown < 0) {
                            return;
                        }
                        updateContinueButton(countdown);
                        countdown--;
                        // Show the end-call ad once, as soon as one has loaded
                        if (adNotShownYet && (CallActivity.admobNativeLoaded || CallActivity.admobBannerLoaded || CallActivity.ironSourceBannerLoaded)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    displayNativeOrBannerAdsAdmobEndCall();
                                }
                            });
                            adNotShownYet = false;
                        }
                        // An interrupt from onBackPressed or onDestroy during sleep ends the
                        // thread.
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            return;
                        }
                        // Stops once the countdown has passed zero and the ad was shown; if no ad
                        // arrived, the countdown < 0 check at the top ends the loop instead, so
                        // the thread does not outlast the countdown waiting for an ad.
                        if (Thread.currentThread().isInterrupted() || (countdown <= -1 && !adNotShownYet)) {
                            return;
                        }
                    }
                }
            };
            waitThread.start();
        }
    }

    /**
     * Undoes the overlay from onStart after the interstitial closes or fails: it drops the AdMob
     * interstitial so it cannot be shown twice, re-allows back, hides the blur and the button, and
     * shows the action bar with an Up button.
     */
    private void hidePleaseWaitView() {

        AnrTracker.getInstance().logActivity(97);

        CallActivity.admobInterstitialAd = null;

        isBackButtonAllowed = true;

        blurPleaseWaitBackground.setVisibility(View.GONE);
        pleaseWaitButton.setVisibility(View.GONE);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            getSupportActionBar().show();
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Binds each asset view of the inflated layout to the NativeAdView so the SDK knows which view
     * holds which asset, then fills them from the ad. Each optional asset the ad lacks is hidden
     * with GONE, and each present one is set VISIBLE and filled.
     */
    private void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        AnrTracker.getInstance().logActivity(101);

        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

        MediaContent mediaContent = nativeAd.getMediaContent();

        // Only ads with a video asset get lifecycle callbacks.
        if (mediaContent != null && mediaContent.hasVideoContent()) {

            mediaContent.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * Replaces the feedback question with a thank-you and hides the response buttons with
     * INVISIBLE, which keeps their space so the card does not change size.
     */
    public void onClickExperienceResponse(View view) {
        TextView textViewFeedback = findViewById(R.id.text_view_feedback);
        textViewFeedback.setText("Thanks for your feedback!");
        findViewById(R.id.layout_feedback_responses).setVisibility(View.INVISIBLE);
    }

    /**
     * Fills the screen from the intent extras, wires the Continue and report buttons, and calls
     * enableContinueButton last, since that method looks up the Continue button in the layout set
     * here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnrTracker.getInstance().logActivity(89);

        setContentView(R.layout.activity_call_end_alert);

        // The action bar stays hidden until onStart or hidePleaseWaitView shows it with an Up
        // button.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        MaterialButton buttonContinue = findViewById(R.id.button_continue);

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUEHAndFinish();
            }
        });

        TextView textViewTimer = findViewById(R.id.text_view_timer);
        textViewTimer.setText(getIntent().getStringExtra("time"));

        String disconnectedMsg = getIntent().getStringExtra("disconnected_msg");
        TextView textViewDisconnectedMsg = findViewById(R.id.text_view_disconnected_msg);
        textViewDisconnectedMsg.setText(disconnectedMsg);

        remoteClientId = getIntent().getStringExtra("remoteClientId");
        calledByUEH = getIntent().getBooleanExtra("calledByUEH", false);

        String remoteName = getIntent().getStringExtra("remoteName");
        TextView textViewName = findViewById(R.id.text_view_name);
        textViewName.setText(remoteName);

        // The feedback card is shown only on tall screens; see showCardView.
        if (showCardView()) {

            findViewById(R.id.card_view_feedback).setVisibility(View.VISIBLE);

            TextView textViewFeedback = findViewById(R.id.text_view_feedback);
            textViewFeedback.setText("Did you have fun with " + remoteName + "?");
        } else {
            findViewById(R.id.card_view_feedback).setVisibility(View.GONE);
        }

        // A missing remoteLocation or time extra appears in the text as the word null through
        // string concatenation.
        String description = getIntent().getStringExtra("remoteLocation") + "\nDuration: " + getIntent().getStringExtra("time") + " seconds";
        TextView textViewDesc = findViewById(R.id.text_view_description);
        textViewDesc.setText(description);

        String imageName = getIntent().getStringExtra("remotePicture");

        // Looks up a drawable by the name passed in remotePicture; getIdentifier returns 0 when no
        // drawable of that name exists.
        int resourceId = this.getResources().getIdentifier("drawable/" + imageName, null, this.getPackageName());
        ImageView remotePictureImageView = findViewById(R.id.image_view_remote_picture);
        remotePictureImageView.setImageResource(resourceId);

        findViewById(R.id.report_block_button).setOnClickListener(view -> reportOrBlockWithOptions());

        // The overlay views must be set here because onStart, which runs after onCreate, uses
        // them.
        this.blurPleaseWaitBackground = findViewById(R.id.image_view_blur_background);
        this.pleaseWaitButton = findViewById(R.id.button_please_wait);

        enableContinueButton();
    }

    /**
     * Ignored while the overlay is up. Otherwise the first press during a running countdown only
     * arms backPressed and shows a hint. A second press, or any press once countdown is 0 or less,
     * stops the wait thread, enables Continue and leaves through checkUEHAndFinish.
     */
    @Override
    public void onBackPressed() {
        if (!isBackButtonAllowed) {
            return;
        }
        if (backPressed || countdown <= 0) {
            if (waitThread != null) {
                waitThread.interrupt();
                waitThread = null;
            }
            updateContinueButton(0);
            checkUEHAndFinish();
        } else {
            backPressed = true;
            textViewAlertMessage("Press again to Continue.");
        }
    }

    /**
     * Stops the wait thread so it no longer posts updates, then destroys the shared ads this
     * screen displayed and clears CallActivity's loaded flags and references, so no later screen
     * attaches a destroyed ad. Both banner kinds are cleared whenever any banner was shown.
     */
    @Override
    public void onDestroy() {
        if (waitThread != null) {
            waitThread.interrupt();
            waitThread = null;
        }
        if (bannerAdsShowed) {
            CallActivity.admobBannerLoaded = false;
            if (CallActivity.admobBannerAd != null) {
                AnrTracker.getInstance().logActivity(90);
                CallActivity.admobBannerAd.destroy();
            }
            CallActivity.admobBannerAd = null;

            CallActivity.ironSourceBannerLoaded = false;
            if (CallActivity.ironSourceBannerView != null) {
                CallActivity.ironSourceBannerView.destroy();
                CallActivity.ironSourceBannerView = null;
            }
        }
        if (nativeAdsShowed) {
            CallActivity.admobNativeLoaded = false;
            if (CallActivity.admobNativeAd != null) {
                AnrTracker.getInstance().logActivity(90);
                CallActivity.admobNativeAd.destroy();
            }
            CallActivity.admobNativeAd = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed, so it follows the same overlay and two-press
        // rules.
        if (item.getItemId() == android.R.id.home) {
            AnrTracker.getInstance().logActivity(104);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * This also runs on the first start, when adShown is still false; it matters when the user
     * comes back from a full-screen ad.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adShown) {
            adShown = false;
            hidePleaseWaitView();
        }
    }

    /**
     * Shows the interstitial at most once. When an AdMob interstitial exists, or an ironSource one
     * is ready, it blocks back, covers the screen with the blur and a please-wait button, and
     * calls showInterstitialAd 1.5 s later. The empty click listener makes the blur consume taps
     * so nothing beneath it can be pressed.
     */
    @Override
    protected void onStart() {
        if (!showingInterstitial && ((Global.showAdmobAds && CallActivity.admobInterstitialAd != null) || (Global.showAdmobAds && Global.ironsource_interstitial_enabled && CallActivity.ironSourceInterstitialAd != null && CallActivity.ironSourceInterstitialAd.isAdReady()))) {
            super.onStart();
            showingInterstitial = true;
            isBackButtonAllowed = false;
            AnrTracker.getInstance().logActivity(102);
            blurPleaseWaitBackground.setVisibility(View.VISIBLE);
            blurPleaseWaitBackground.setOnClickListener(view -> {
            });
            pleaseWaitButton.setVisibility(View.VISIBLE);
            pleaseWaitButton.postDelayed(() -> showInterstitialAd(), 1500L);
        } else {
            super.onStart();
            // After an interstitial was scheduled, later starts leave the action bar to
            // hidePleaseWaitView.
            if (!showingInterstitial) {
                ActionBar ab = getSupportActionBar();
                if (ab != null) {
                    AnrTracker.getInstance().logActivity(103);
                    getSupportActionBar().show();
                    ab.setHomeButtonEnabled(true);
                    ab.setDisplayHomeAsUpEnabled(true);
                }
            }
        }
    }

    /**
     * The threshold is 660 dp converted to pixels: at density 2.0 it is 1320 px, so a display 1280
     * px tall hides the feedback card and one 2400 px tall shows it.
     */
    private boolean showCardView() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Define a threshold for large/medium screens
        int threshold = (int) (660 * metrics.density);

        return metrics.heightPixels > threshold; // Show CardView for large/medium screens
    }

    /**
     * Runs 1.5 s after onStart and checks the ads again, since they may have changed meanwhile:
     * AdMob first, then a ready ironSource ad. With neither available it leaves the screen
     * directly, and it also resets Global.lastLiveTalkTime when ads are enabled.
     */
    private void showInterstitialAd() {

        CallActivity.fullAdRunning = false;

        if (CallActivity.admobInterstitialAd != null && Global.showAdmobAds) {

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Dismissal does not hide the overlay here; onResume does that,
                            // because adShown was set before show().
                            AnrTracker.getInstance().logActivity(94);
                            CallActivity.fullAdRunning = false;
                            CallActivity.admobInterstitialAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                            AnrTracker.getInstance().logActivity(95);
                            // A failed show leaves the user on this screen, so the overlay must be
                            // removed right away.
                            hidePleaseWaitView();
                            CallActivity.admobInterstitialAd = null;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            AnrTracker.getInstance().logActivity(96);
                        }
                    };

            CallActivity.admobInterstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
            // Set before show() so that onResume, which runs when the ad closes, restores the
            // screen.
            this.adShown = true;


            // Read before show(); the adapter class name identifies which network served the ad.
            ResponseInfo responseInfo = CallActivity.admobInterstitialAd.getResponseInfo();

            AnrTracker.getInstance().logActivity(93);
            CallActivity.admobInterstitialAd.show(this);

            // fullAdRunning stays false when AdMob itself served the ad (the adapter name is null
            // or contains admobadapter); it becomes true when responseInfo is missing or another
            // mediated network served the ad.
            if (responseInfo != null && (responseInfo.getMediationAdapterClassName() == null || responseInfo.getMediationAdapterClassName().toLowerCase().contains("admobadapter"))) {

            } else {
                CallActivity.fullAdRunning = true;
                AnrTracker.getInstance().logActivity(106);
            }
        } else if (Global.showAdmobAds && Global.ironsource_interstitial_enabled && CallActivity.ironSourceInterstitialAd != null && CallActivity.ironSourceInterstitialAd.isAdReady()) {
            // The listener is attached just before showing so its callbacks can update this
            // activity's overlay.
            CallActivity.ironSourceInterstitialAd.setListener(levelPlayInterstitialAdListener);
            CallActivity.ironSourceInterstitialAd.showAd(this);
        } else if (Global.showAdmobAds) {
            Global.lastLiveTalkTime = 0;
            checkUEHAndFinish();
        } else {
            checkUEHAndFinish();
        }
    }

    /**
     * Posts to the UI thread because the wait thread calls it. The parameter shadows the field, so
     * the button shows the value passed in; any value of 0 or less enables Continue and makes its
     * text bold.
     */
    private void updateContinueButton(int countdown) {
        AnrTracker.getInstance().logActivity(100);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MaterialButton buttonContinue = findViewById(R.id.button_continue);

                if (countdown > 0) {
                    buttonContinue.setClickable(false);
                    buttonContinue.setEnabled(false);
                    buttonContinue.setText("Continue in " + countdown + " secs");
                } else {
                    buttonContinue.setClickable(true);
                    buttonContinue.setEnabled(true);
                    buttonContinue.setText("Continue");
                    buttonContinue.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        });
    }

    /**
     * Only two callbacks change this activity: onAdDisplayed sets adShown so onResume hides the
     * overlay after the ad closes, and onAdDisplayFailed hides it at once because the ad did not
     * display.
     */
    LevelPlayInterstitialAdListener levelPlayInterstitialAdListener = new LevelPlayInterstitialAdListener() {

        @Override
        public void onAdLoaded(@NonNull LevelPlayAdInfo adInfo) {
            adInfo.getAdNetwork();
        }

        @Override
        public void onAdLoadFailed(@NonNull LevelPlayAdError ironSourceError) {
            ironSourceError.getErrorMessage();
        }

        @Override
        public void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo) {
            adShown = true;
            adInfo.getAdNetwork();
        }

        @Override
        public void onAdDisplayFailed(@NonNull LevelPlayAdError ironSourceError, @NonNull LevelPlayAdInfo adInfo) {
            LevelPlayInterstitialAdListener.super.onAdDisplayFailed(ironSourceError, adInfo);
            hidePleaseWaitView();
        }

        @Override
        public void onAdClicked(@NonNull LevelPlayAdInfo adInfo) {
            LevelPlayInterstitialAdListener.super.onAdClicked(adInfo);
        }

        @Override
        public void onAdClosed(@NonNull LevelPlayAdInfo adInfo) {
            LevelPlayInterstitialAdListener.super.onAdClosed(adInfo);
        }

        @Override
        public void onAdInfoChanged(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
            LevelPlayInterstitialAdListener.super.onAdInfoChanged(levelPlayAdInfo);
        }
    };

    /**
     * Second dialog, asking for reasons. Submit needs at least one ticked reason, counted through
     * selectedOptionCount; only the count is checked. On success it stores remoteClientId, a comma
     * and the code in Global.reportedUser (for example "abc,3" for report and block), unless the
     * isMediaPlayerEnabled extra is true, and it shows the confirmation message in both cases.
     */
    public void reportBlockContents(int reportOrBlock, String message) {
        // Reset because the field keeps its value from any earlier dialog.
        selectedOptionCount = 0;
        MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme);
        adb.setTitle("What went wrong?");
        CharSequence[] items =
                new CharSequence[]{
                        "sexual behaviour",
                        "offensive language",
                        "harassment",
                        "nudity",
                        "objectionable content",
                        "others"};
        boolean[] selected = new boolean[]{false, false, false, false, false, false};
        adb.setNeutralButton(
                "cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        reportClicked = false;
                    }
                });

        adb.setPositiveButton(
                "Submit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // reportClicked is released on every exit, including when no reason was
                        // ticked, so the report button works again.
                        reportClicked = false;

                        if (selectedOptionCount <= 0) {
                            textViewAlertMessage("Please select at least one option and try again.");
                            return;
                        }

                        if (!getIntent().getBooleanExtra("isMediaPlayerEnabled", false)) {
                            Global.reportedUser = remoteClientId + "," + reportOrBlock;
                        }
                        textViewAlertMessage(message);
                    }
                });

        adb.setMultiChoiceItems(
                items,
                selected,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            selectedOptionCount++;
                        } else {
                            selectedOptionCount--;
                        }
                    }
                });
        adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                reportClicked = false;
            }
        });
        adb.show();
    }

    /**
     * First dialog. The Report and Block checkboxes map to code 1 for report, 2 for block or 3 for
     * both, which is passed with its message to reportBlockContents. reportClicked stays true
     * across that hand-off and the second dialog clears it; here an empty selection, CANCEL or
     * cancelling the dialog clears it.
     */
    public void reportOrBlockWithOptions() {
        AnrTracker.getInstance().logActivity(76);
        if (reportClicked) {
            return;
        }
        reportClicked = true;
        MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme);
        adb.setTitle("Select appropriate action");
        CharSequence[] items =
                new CharSequence[]{
                        "Report",
                        "Block"};
        boolean[] selected = new boolean[]{false, false};

        // Reset so the flags match the dialog, whose boxes all start unticked.
        reportChecked = false;
        blockChecked = false;

        adb.setNeutralButton(
                "CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        reportClicked = false;
                    }
                });

        adb.setPositiveButton(
                "CONTINUE",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (reportChecked || blockChecked) {

                            int reportOrBlock;
                            String message = "";

                            if (reportChecked && blockChecked) {
                                reportOrBlock = 3;
                                message = "Thank you, this User will be reported and blocked.";
                            } else if (reportChecked) {
                                reportOrBlock = 1;
                                message = "Thank you, this User will be reported.";
                            } else {
                                reportOrBlock = 2;
                                message = "Thank you, this User will be blocked.";
                            }
                            reportBlockContents(reportOrBlock, message);
                        } else {
                            reportClicked = false;
                            textViewAlertMessage("Please select at least one option and try again.");
                            return;
                        }
                    }
                });

        adb.setMultiChoiceItems(
                items,
                selected,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the index into items: 0 is Report and 1 is Block.
                        if (which == 0) {
                            reportChecked = isChecked;
                        } else if (which == 1) {
                            blockChecked = isChecked;
                        }
                    }
                });
        adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                reportClicked = false;
            }
        });
        adb.show();
    }

    public void textViewAlertMessage(String message) {
        AnrTracker.getInstance().logActivity(78);
        // The Snackbar is anchored to the report button's view hierarchy, which exists for the
        // whole life of the screen.
        Snackbar.make(findViewById(R.id.report_block_button), message, Snackbar.LENGTH_SHORT).show();
    }
}
