/*
 * Runs the screen shown after a call ends. It shows the call time and disconnect message from the
 * intent, offers a Continue button and a report/block flow, and decides whether to show an
 * interstitial, a rewarded-ad prompt or a banner. onCreate reads the remote config flag
 * auto_continue_callend_activity: when it is set, the activity either finishes at once or locks
 * itself behind a please-wait overlay while an ad runs; when it is not set, a banner is loaded as
 * well. showInterstitialAd sets showInterstitialAdCalled and stores
 * MainActivity.totalCallConnected into oldTotalCallConnected, so an ad is offered at most once per
 * new connected-call count. The report flow chains reportOrBlockWithOptions into
 * reportBlockContents, which writes Global.reportedUser, and reportClicked keeps the chain from
 * opening twice. Several exits go through checkUEHAndFinish, which relaunches the app's launch
 * activity in a fresh task when the screen was opened with calledByUEH.
 */
package tech.renrezo.livetalk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import java.util.Random;

import org.bradarex.apprtc.CallActivity;
import org.bradarex.apprtc.Global;

public class LocalCallEndAlert extends AppCompatActivity {

    /**
     * Id of the other party, read from the "remoteClientId" extra in onCreate and joined with the
     * report type in reportBlockContents.
     */
    private String remoteClientId = "";
    /**
     * Copied from remote config in onCreate. While true, closing dialogs, skipping the rewarded
     * prompt or finishing the countdown also finishes the activity. The report, remove-ad and
     * premium actions set it to false so the screen stays open.
     */
    private boolean autoContinue = false;
    /**
     * Armed by the first back press so that a second press goes through while the countdown is
     * still positive.
     */
    private boolean backPressed = false;
    /**
     * Seconds left before Continue is enabled. It starts at 1, so a first back press is treated as
     * early unless the countdown has been run down to 0.
     */
    int countdown = 1;
    /**
     * Guards the report/block dialog chain against a second tap. Every cancel, empty-selection and
     * submit path sets it back to false.
     */
    private boolean reportClicked = false;
    /**
     * Set once an interstitial is scheduled or the rewarded prompt is shown. Later
     * showInterstitialAd calls then return false at once.
     */
    private boolean showInterstitialAdCalled = false;
    /**
     * Static, so it outlives this activity; the premium and blur actions set it just before
     * finishing.
     */
    public static boolean showPremiumPlanCallEnd = false;
    /**
     * Number of reasons currently ticked in reportBlockContents; it goes up on check and down on
     * uncheck.
     */
    private int selectedOptionCount = 0;
    /**
     * False while the please-wait overlay covers the screen, which makes onBackPressed ignore
     * presses; hidePleaseWaitView sets it back to true.
     */
    private boolean isBackButtonAllowed = true;
    /**
     * Delay in milliseconds between scheduling the interstitial and calling showAd.
     */
    long showAdDelayTime = 1000;
    private ImageView blurPleaseWaitBackground;
    private TextView pleaseWaitButton;
    /**
     * Countdown thread from enableContinueButton; it is interrupted and cleared on an accepted
     * back press and in onDestroy.
     */
    private Thread waitThread;
    LevelPlayBannerAdView bannerIronSource;
    public static boolean isBannerAdLoaded = false;
    /**
     * Checkbox state of the first report dialog: item index 0 maps to reportChecked, index 1 to
     * blockChecked.
     */
    boolean reportChecked, blockChecked;
    /**
     * Read from the "calledByUEH" extra; it decides in checkUEHAndFinish whether the app's launch
     * activity is started again.
     */
    private boolean calledByUEH;
    Thread.UncaughtExceptionHandler uncaughtEH;

    /**
     * Attached to the rewarded ad just before it is shown. Only onAdRewarded acts; the other
     * callbacks defer to the interface defaults or read a value without using it.
     */
    LevelPlayRewardedAdListener levelPlayRewardedVideoListener = new LevelPlayRewardedAdListener() {

        @Override
        public void onAdClicked(LevelPlayAdInfo adInfo) {
            LevelPlayRewardedAdListener.super.onAdClicked(adInfo);
        }

        @Override
        public void onAdClosed(LevelPlayAdInfo adInfo) {
            // Called when the end user closed the rewarded ad unit.
            LevelPlayRewardedAdListener.super.onAdClosed(adInfo);
        }

        @Override
        public void onAdDisplayFailed(LevelPlayAdError adError, LevelPlayAdInfo adInfo) {
            // Called when the ad failed to show.
            LevelPlayRewardedAdListener.super.onAdDisplayFailed(adError, adInfo);
        }

        @Override
        public void onAdInfoChanged(LevelPlayAdInfo adInfo) {
            // Called when the ad info of the ad has changed.
            LevelPlayRewardedAdListener.super.onAdInfoChanged(adInfo);
        }

        @Override
        public void onAdLoadFailed(@NonNull LevelPlayAdError adError) {
            // Called when the ad failed to load.
            adError.getErrorMessage();
        }

        @Override
        public void onAdLoaded(@NonNull LevelPlayAdInfo adInfo) {
            // Called after the ad has been loaded successfully.
            adInfo.getAdNetwork();
        }

        @Override
        public void onAdRewarded(@NonNull LevelPlayReward reward, @NonNull LevelPlayAdInfo adInfo) {
            // Called when the ad has been rewarded.
            String adNetwork = adInfo.getAdNetwork();

            // The dialog cannot be cancelled, so points are credited only through ok. For example,
            // a reward amount of 10 on a total of 40 leaves RewardsSpinActivity.totalRewardPoints
            // at 50, and the activity then finishes if auto-continue is on.
            new AlertDialog.Builder(LocalCallEndAlert.this)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            RewardsSpinActivity.totalRewardPoints += reward.getAmount();
                            if(autoContinue)
                                finish();
                        }
                    }).setTitle("Rewards").setMessage("Congratulations! You are rewarded with "+reward.getAmount()+" points!")
                    .setCancelable(false).create().show();
        }

        @Override
        public void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo) {
            // Called when the ad has displayed successfully.
        }
    };

    /**
     * Always finishes this activity. With calledByUEH set, it first resolves the package's launch
     * intent, rebuilds it as an explicit intent for that class, and starts it. With no launch
     * intent, no component, or a class that can't be loaded, it only finishes.
     */
    private void checkUEHAndFinish() {
        if(calledByUEH) {
            Intent i = null;
            String mPackageName = null;
            String startClass = "";

            try {
                mPackageName = getApplicationContext().getPackageName();
                i = getPackageManager()
                        .getLaunchIntentForPackage(mPackageName);

                if (null == i
                        || null == i.getComponent()) {
                    finish();
                    return;
                } else {
                    startClass = i.getComponent().getClassName();
                    // Class.forName loads the launch class by name; a ClassNotFoundException goes
                    // to the catch below, which finishes without relaunching.
                    i = new Intent(LocalCallEndAlert.this, Class.forName(startClass));
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                finish();
                return;
            }
            // CLEAR_TASK takes effect only together with NEW_TASK; combined, they clear the
            // existing task before the launch activity starts.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.j);
        // Creates the shared remote config instance if MainActivity has not done so, with a
        // 600-second minimum fetch interval and local XML defaults. No fetch is called here, so
        // getBoolean and getLong read defaults or previously activated values.
        if(MainActivity.firebaseRemoteConfig == null) {
            MainActivity.firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(600)
                    .build();
            MainActivity.firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            MainActivity.firebaseRemoteConfig.setDefaultsAsync(R.xml.a);
        }
        // Publishes this instance through a static field of MainActivity.
        MainActivity.otherActivityInstance = this;

        if(getSupportActionBar() != null)
            getSupportActionBar().hide();

        TextView buttonContinue = findViewById(R.id.r);
        // Continue just finishes; updateContinueButton keeps the button disabled while the
        // countdown is positive.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.e0)).setText(getIntent().getStringExtra("time"));
        ((TextView)findViewById(R.id.z)).setText(getIntent().getStringExtra("disconnected_msg"));
        remoteClientId = getIntent().getStringExtra("remoteClientId");
        calledByUEH = getIntent().getBooleanExtra("calledByUEH", false);
        findViewById(R.id.y).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportOrBlockWithOptions();
            }
        });
        blurPleaseWaitBackground = findViewById(R.id.o);
        pleaseWaitButton = findViewById(R.id.U);

        // Auto-continue path: if no ad is started, the activity finishes straight away. Otherwise
        // back is locked and the overlay is shown. The return skips the banner, which only the
        // manual path loads.
        autoContinue = MainActivity.firebaseRemoteConfig.getBoolean("auto_continue_callend_activity");
        if(autoContinue) {
            if(!showInterstitialAd(getApplicationContext()))
                finish();
            else {
                isBackButtonAllowed = false;
                blurPleaseWaitBackground.setVisibility(View.VISIBLE);
                // The empty listener consumes taps on the overlay so the views beneath it can't be
                // pressed.
                blurPleaseWaitBackground.setOnClickListener(view -> {
                });
                pleaseWaitButton.setVisibility(View.VISIBLE);
            }
            return;
        } else {
            // Manual path: the banner loads first, then an ad is tried. If one starts, the same
            // overlay lock as in the auto path applies.
            loadNativeOrBannerAd(CallActivity.ironSourceInitialised);

            if(showInterstitialAd(getApplicationContext())) {
                isBackButtonAllowed = false;
                blurPleaseWaitBackground.setVisibility(View.VISIBLE);
                blurPleaseWaitBackground.setOnClickListener(view -> {
                });
                pleaseWaitButton.setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    /**
     * Undoes the overlay lock from onCreate and allows back presses again.
     */
    void hidePleaseWaitView() {
        isBackButtonAllowed = true;
        blurPleaseWaitBackground.setVisibility(View.GONE);
        pleaseWaitButton.setVisibility(View.GONE);
    }
    
    /**
     * Builds a medium-rectangle banner only when both the passed-in initialised flag and
     * Global.ironsource_banner_enabled are true. The view is added to its container only after it
     * has loaded.
     */
    private void loadNativeOrBannerAd(boolean ironSourceAlreadyInitialised) {
        boolean  ironsource_banner_enabled = true & ironSourceAlreadyInitialised & Global.ironsource_banner_enabled;
        if(ironsource_banner_enabled) {
            LevelPlayBannerAdView.Config config = new LevelPlayBannerAdView.Config.Builder()
                    .setAdSize(LevelPlayAdSize.MEDIUM_RECTANGLE)
                    .build();

            bannerIronSource = new LevelPlayBannerAdView(this, "20xx2h522hhqsrm9", config);
            bannerIronSource.setBannerListener(new LevelPlayBannerAdViewListener() {
                @Override
                public void onAdDisplayFailed(LevelPlayAdInfo adInfo, LevelPlayAdError adError) {
                    LevelPlayBannerAdViewListener.super.onAdDisplayFailed(adInfo, adError);
                }

                @Override
                public void onAdLoaded(LevelPlayAdInfo adInfo) {
                    String adNetwork = adInfo.getAdNetwork();
                    String instanceName = adInfo.getInstanceName();

                    FrameLayout banner_ads = findViewById(R.id.G);
                    banner_ads.setVisibility(View.VISIBLE);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;

                    // Clears any earlier child so a repeated load doesn't stack banners in the
                    // container.
                    if(banner_ads.getChildCount() > 0) {
                        banner_ads.removeAllViews();
                    }

                    // The field may already be null if a load failure or onDestroy ran first.
                    if(bannerIronSource != null)
                        banner_ads.addView(bannerIronSource, params);
                }

                @Override
                public void onAdLoadFailed(LevelPlayAdError adError) {
                    // Banner is destroyed when it fails to load
                    bannerIronSource.destroy();
                    // Nulling the field keeps onDestroy from destroying the banner a second time
                    // and keeps onAdLoaded from attaching it.
                    bannerIronSource = null;
                }

                @Override
                public void onAdClicked(LevelPlayAdInfo adInfo) {
                    LevelPlayBannerAdViewListener.super.onAdClicked(adInfo);
                }

                @Override
                public void onAdLeftApplication(LevelPlayAdInfo adInfo) {
                    LevelPlayBannerAdViewListener.super.onAdLeftApplication(adInfo);
                }

                @Override
                public void onAdDisplayed(LevelPlayAdInfo adInfo) {
                    LevelPlayBannerAdViewListener.super.onAdDisplayed(adInfo);
                }

                @Override
                public void onAdCollapsed(LevelPlayAdInfo adInfo) {
                    LevelPlayBannerAdViewListener.super.onAdCollapsed(adInfo);
                }

                @Override
                public void onAdExpanded(LevelPlayAdInfo adInfo) {
                    LevelPlayBannerAdViewListener.super.onAdExpanded(adInfo);
                }
            });
            // Loading is asynchronous; the listener above reports the result later.
            bannerIronSource.loadAd();
        }
    }

    /**
     * First report step, a two-choice dialog. Opening it turns auto-continue off so the activity
     * doesn't close underneath. CONTINUE maps the ticks to a type: report only gives 1, block only
     * gives 2, both give 3. For example, ticking both passes 3 and the "reported and blocked" text
     * on to reportBlockContents, which asks for a reason.
     */
    private void reportOrBlockWithOptions() {
        if(reportClicked)
            return;
        autoContinue = false;
        reportClicked = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(LocalCallEndAlert.this);
        builder.setTitle("Select appropriate action");
        final CharSequence[] items = {"Report", "Block"};
        final boolean[] selections = {false, false};
        // Reset so ticks from an earlier, cancelled dialog don't carry over; the new selections
        // array also starts all false.
        reportChecked = false;
        blockChecked = false;
        builder.setNeutralButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                reportClicked = false;
            }
        });

        builder.setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // With nothing ticked, the guard is released so the user can start again.
                if (!reportChecked && !blockChecked) {
                    reportClicked = false;
                    textViewAlertMessage("Please select at least one option and try again.");
                } else {
                    int type;
                    String msg;
                    if (reportChecked && blockChecked) {
                        type = 3;
                        msg = "Thank you, this User will be reported and blocked.";
                    } else if (reportChecked) {
                        type = 1;
                        msg = "Thank you, this User will be reported.";
                    } else {
                        type = 2;
                        msg = "Thank you, this User will be blocked.";
                    }
                    reportBlockContents(type, msg);
                }
            }
        });

        builder.setMultiChoiceItems(items, selections, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean checked) {
                // which is the index into items, so 0 is Report and 1 is Block.
                if(which == 0)
                    reportChecked = checked;
                else if (which == 1)
                    blockChecked = checked;
            }
        });
        // Back or an outside tap cancels the dialog; this releases the guard just as CANCEL does.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(dialog != null)
                    dialog.dismiss();
                reportClicked = false;
            }
        });
        builder.show();
    }

    /**
     * Without auto-continue, Continue is enabled at once by setting countdown to 0. With
     * auto-continue, a background thread counts down from a random start, one update per second.
     * Reaching 0 enables the button and, because autoContinue is still true, finishes the
     * activity.
     */
    private void enableContinueButton() {
        if(!autoContinue) {
            countdown = 0;
            updateContinueButton(countdown);
        } else {
            // Stored in remote config as a long and narrowed to int here.
            final int maxCountdown = (int) (MainActivity.firebaseRemoteConfig.getLong("random_max_endcall_to_continue"));
            waitThread = new Thread() {
                @Override
                public void run() {
                    // Math.random() lies in [0,1), so the start runs from 2 to maxCountdown. For
                    // example, a maximum of 5 gives (int)(r*4)+2, which is 2, 3, 4 or 5.
                    countdown = (int)(Math.random() * (maxCountdown - 1)) + 2;
                    if(countdown == 0) {
                        updateContinueButton(countdown);
                    }
                    while (countdown > 0) {
                        updateContinueButton(countdown);
                        try {
                            // An interrupt from onBackPressed or onDestroy during the sleep throws
                            // here and ends the loop without enabling the button from this thread.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            break;
                        }
                        if (--countdown == 0) {
                            updateContinueButton(countdown);
                            break;
                        }
                        // Catches an interrupt that arrives between sleeps.
                        if (Thread.currentThread().isInterrupted())
                            break;
                    }
                }
            };
            waitThread.start();
        }
    }

    /**
     * Called from the countdown thread, so the change is posted to the UI thread; the Thread
     * object only serves as a Runnable and is never started. At 0 or below, the button becomes a
     * bold, clickable "Continue". Above 0, it is disabled with text such as "Continue in 3 secs".
     */
    private void updateContinueButton(final int second) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                TextView buttonContinue = findViewById(R.id.r);
                if (second <= 0) {
                    buttonContinue.setClickable(true);
                    buttonContinue.setEnabled(true);
                    buttonContinue.setText("Continue");
                    buttonContinue.setTypeface(Typeface.DEFAULT_BOLD);
                    if(autoContinue)
                        finish();
                } else {
                    buttonContinue.setClickable(false);
                    buttonContinue.setEnabled(false);
                    buttonContinue.setText("Continue in " + second + " secs");
                }
            }
        });
        runOnUiThread(thread);
    }

    /**
     * Ignored while the overlay is up. Otherwise, the first press during a positive countdown only
     * shows a hint and arms backPressed. A second press, or any press once the countdown is 0,
     * stops the thread, enables Continue and performs the normal back action.
     */
    @Override
    public void onBackPressed() {
        if(!isBackButtonAllowed)
            return;
        if(backPressed || countdown <= 0) {
            if (waitThread != null) {
                waitThread.interrupt();
                waitThread = null;
            }
            countdown = 0;
            updateContinueButton(countdown);
            super.onBackPressed();
        } else {
            backPressed = true;
            textViewAlertMessage("Press again to Continue.");
        }
    }

    /**
     * Stops the countdown thread and releases the banner. Clearing autoContinue keeps a queued
     * updateContinueButton post from calling finish again.
     */
    @Override
    public void onDestroy() {
        if (waitThread != null) {
            waitThread.interrupt();
            waitThread = null;
        }
        if (bannerIronSource != null)
            bannerIronSource.destroy();
        bannerIronSource = null;
        this.autoContinue = false;
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the overlay only while no ad has been scheduled; after that, the rewarded prompt's
        // buttons call hidePleaseWaitView themselves.
        if(!showInterstitialAdCalled) {
            showInterstitialAdCalled = false;
            hidePleaseWaitView();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Builds a non-cancelable promo dialog with a random raw image and a link from remote config.
     * With config present and its enable flag on, a 1-in-2 draw picks prefix "qig" with 4 images;
     * otherwise prefix "qia" with 5 images, each with its own URL key. Without config, the image
     * is "qi1" and the link is empty. For example, "qia" with nextInt(5)=2 gives "qia3".
     */
    public void popupAdAlertWithDialog(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.b);
        dialog.setTitle("Bored?");
        dialog.setContentView(R.layout.g);
        dialog.setCancelable(false);

        final TextView btnPlayGame = dialog.findViewById(R.id.q);
        final TextView btnDismiss = dialog.findViewById(R.id.p);

        ImageView imageGameShow = dialog.findViewById(R.id.m);

        final String linkUrl;
        // nextInt(2)+1 yields 1 or 2, so the first branch is taken about half the time.
        int randomNumber = new Random().nextInt(2) + 1;
        String assetNamePrefix = "qia", assetName;
        int max_imgs = 5;
        Random random = new Random();
        String gameUrlKey = "";

        if(MainActivity.firebaseRemoteConfig != null) {
            if(randomNumber == 1 && MainActivity.firebaseRemoteConfig.getBoolean("enable_gamezop_ads")) {
                assetNamePrefix = "qig";
                max_imgs = 4;
                gameUrlKey = "gamezop_games_url";
            } else {
                assetNamePrefix = "qia";
                max_imgs = 5;
                gameUrlKey = "atmegame_games_url";
            }
        } else {
            max_imgs = 1;
            assetNamePrefix = "qi";
        }
        assetName = assetNamePrefix + (random.nextInt(max_imgs) + 1);
        // getIdentifier returns 0 when no raw resource has that name.
        int gameImageId = context.getResources().getIdentifier(assetName, "raw",
                context.getPackageName());
        imageGameShow.setImageResource(gameImageId);

        // Without config, gameUrlKey stays empty and so does the link.
        linkUrl = MainActivity.firebaseRemoteConfig != null
                ? MainActivity.firebaseRemoteConfig.getString(gameUrlKey) : "";

        imageGameShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.openGameLinkInCustomWebView(context, linkUrl);
                dialog.dismiss();
                if(autoContinue)
                    finish();
            }
        });

        btnPlayGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.openGameLinkInCustomWebView(context, linkUrl);

                // Dismisses one second later so the link opens before the dialog goes; skipped if
                // the activity is already finishing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!LocalCallEndAlert.this.isFinishing()) {
                            dialog.dismiss();
                            if (autoContinue)
                                finish();
                        }
                    }
                }, 1000);
            }
        });

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(autoContinue)
                    finish();
            }
        });
        // Showing a dialog on a finishing activity can fail because its window is going away, so
        // it is shown only while the activity is not finishing.
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Turns auto-continue off first, then offers to go on. Continue leaves through
     * checkUEHAndFinish; Later only closes the dialog.
     */
    public void removeAdAlert(View v) {
        this.autoContinue = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove Ad");
        builder.setMessage("Watch video and get free rewards to remove ads and enjoy video chat without interruptions");
        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                    dialog.dismiss();
                checkUEHAndFinish();
            }
        });

        builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * OK sets showPremiumPlanCallEnd before finishing, so the static flag is already set when this
     * activity closes.
     */
    public void removeBlurAlertButton(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Blur effect");
        builder.setMessage("Get premium plan to remove blur effect always");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                    dialog.dismiss();

                showPremiumPlanCallEnd = true;
                checkUEHAndFinish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Second report step: six reasons, at least one of which must be ticked. On Submit, unless the
     * "isMediaPlayerEnabled" extra is true, Global.reportedUser becomes the id and type joined by
     * a comma; for example, id "abc" with type 3 gives "abc,3". The thank-you text from the first
     * step is then shown.
     */
    public void reportBlockContents(int reportBlock, final String message) {
        // Reset because each dialog starts with a fresh, all-false selections array.
        selectedOptionCount = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(LocalCallEndAlert.this);
        builder.setTitle("What went wrong?");
        String items[] = new String[] {"sexual behaviour", "offensive language", "harassment", "nudity",
                "objectionable content", "others"};
        final boolean[] selections = {false, false, false, false, false, false};
        builder.setNeutralButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                reportClicked = false;
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                reportClicked = false;
                if(selectedOptionCount <= 0)
                    textViewAlertMessage("Please select at least one option and try again.");
                else {
                    if(!getIntent().getBooleanExtra("isMediaPlayerEnabled", false))
                        Global.reportedUser = remoteClientId + "," + reportBlock;      //load from intent extra
                    textViewAlertMessage(message);
                }

            }
        });

        builder.setMultiChoiceItems(items, selections, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean checked) {
                // For example, ticking two reasons and unticking one leaves 1, which passes the
                // Submit check.
                if(checked)
                    selectedOptionCount++;
                else
                    selectedOptionCount--;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null)
                    dialog.dismiss();
                reportClicked = false;
            }
        });
        builder.show();
    }

    /**
     * Returns true when an interstitial was scheduled or the rewarded prompt was shown, which
     * tells onCreate to lock the screen. Returns false if already called, if ads are off, if no
     * call has connected, or if the count equals the stored one; for example, counts 3 and 3 give
     * false. Past those checks the count is stored, so 4 against 3 stores 4 and later calls with 4
     * return false.
     */
    public boolean showInterstitialAd(Context context) {
        if(showInterstitialAdCalled)
            return false;
        if(!Global.showAdmobAds)
            return false;
        if(MainActivity.totalCallConnected == 0 || MainActivity.totalCallConnected == MainActivity.oldTotalCallConnected)
            return false;
        MainActivity.oldTotalCallConnected = MainActivity.totalCallConnected;
        //Decide which interstitial ad to show here:-
        if(MainActivity.totalAdsShownExp <= 1 || MainActivity.totalAdsShownExp % 5 != 0)
            //offer the rewarded video only on every 5th ad
        {
            // Reached when totalAdsShownExp is at most 1 or not a multiple of 5, for example 1, 6
            // or 7. Multiples such as 5 or 10 go to the branches below.
            if (MainActivity.levelPlayInterstitialAd != null && MainActivity.levelPlayInterstitialAd.isAdReady()) {
                showInterstitialAdCalled = true;
                // Posted through a view so showAd runs on the UI thread after showAdDelayTime,
                // once the overlay has appeared.
                pleaseWaitButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.levelPlayInterstitialAd.showAd(LocalCallEndAlert.this);
                    }
                }, showAdDelayTime);
                // In manual mode, the Continue countdown handling starts as soon as the ad is
                // scheduled.
                if(!autoContinue)
                    enableContinueButton();
                return true;
            }
        } else if(MainActivity.firebaseRemoteConfig == null || !MainActivity.firebaseRemoteConfig.getBoolean("enable_feature_rewards_with_spin") || RewardsSpinActivity.mRewardedAd == null || !RewardsSpinActivity.mRewardedAd.isAdReady()) {
            // Multiple-of-5 case where the rewarded prompt can't be used: config is missing, the
            // rewards feature is off, or no rewarded ad is ready. It falls back to the
            // interstitial.
            if (MainActivity.levelPlayInterstitialAd != null && MainActivity.levelPlayInterstitialAd.isAdReady()) {
                showInterstitialAdCalled = true;
                pleaseWaitButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.levelPlayInterstitialAd.showAd(LocalCallEndAlert.this);
                    }
                }, showAdDelayTime);
                if(!autoContinue)
                    enableContinueButton();
                return true;
            }
        } else {
            // Rewarded prompt that cannot be cancelled, so the user must choose WATCH or SKIP.
            // Both hide the overlay; SKIP in auto mode finishes. The flag and the true result are
            // set as soon as the prompt is shown, before any choice.
            new AlertDialog.Builder(this)
                    .setPositiveButton("WATCH", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The listener is set right before showAd so that onAdRewarded credits
                            // the points and can finish this activity.
                            RewardsSpinActivity.mRewardedAd.setListener(levelPlayRewardedVideoListener);
                            RewardsSpinActivity.mRewardedAd.showAd(LocalCallEndAlert.this);
                            hidePleaseWaitView();
                            if(!autoContinue)
                                enableContinueButton();
                        }
                    }).setNeutralButton("SKIP", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            hidePleaseWaitView();
                            if(!autoContinue)
                                enableContinueButton();
                            else
                                finish();
                        }
                    }).setTitle("Low rewards").setMessage("Getting reward points low! Watch video ad and get free rewards to enjoy unlimited video calls")
                    .setCancelable(false).create().show();
            showInterstitialAdCalled = true;
            return true;
        }
        // Reached when the chosen branch had no ready interstitial. The call count has already
        // been stored, so later calls for the same count also return false.
        return false;
    }

    /**
     * Premium button: sets the static flag, stops auto-continue and leaves through
     * checkUEHAndFinish.
     */
    public void showPremiumPlan(View view) {
        showPremiumPlanCallEnd = true;
        this.autoContinue = false;
        checkUEHAndFinish();
    }

    /**
     * Shows a short snackbar anchored on the root view. It is posted to the UI thread so the
     * countdown or any other thread can call it; the Thread object only serves as a Runnable.
     */
    public void textViewAlertMessage(final String message) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make((findViewById(R.id.d0)), message, Snackbar.LENGTH_SHORT).show();
            }
        });
        runOnUiThread(thread);
    }
}
