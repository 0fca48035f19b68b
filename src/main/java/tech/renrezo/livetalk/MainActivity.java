/*
 * Runs the home screen of a random video-matching app. A start tap checks permissions and updates,
 * then connect() asks the backend for a partner on a background task and hands any match to
 * CallService. While autoConnect stays set, a countdown thread calls connect() again after each
 * call. Remote config values read at startup fill many static Global settings for face blur, NSFW
 * detection, bitrate and ad pacing. Ads fall from a LevelPlay banner to an InMobi banner to a
 * static image backfill. Static counters such as totalCallConnected and totalDayCall keep their
 * values when the activity is recreated within one process.
 */
package tech.renrezo.livetalk;

import bannerevents.BannerAdEventLogger;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.example.echo.echo.Echo;
import com.example.echo.echo.model.ConnectReq;
import com.example.echo.echo.model.ConnectRes;
import com.example.echo.echo.model.ReportReq;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseUserMetadata;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.ml.modeldownloader.CustomModelDownloadConditions;
import com.google.firebase.ml.modeldownloader.DownloadType;
import com.google.firebase.ml.modeldownloader.FirebaseModelDownloader;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bradarex.apprtc.CallActivity;
import org.bradarex.apprtc.CallService;
import org.bradarex.apprtc.Global;
import org.bradarex.apprtc.TfLiteHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code passed to every requestPermissions call in requestPermission;
     * onRequestPermissionsResult only reacts to results carrying this code.
     */
    public static final int PERMISSIONS_REQUEST = 8954;
    static final String TAG = "MainActivity";
    /**
     * Set to true by connect just before CallService starts a matched call, so that the next
     * onUserLeaveHint skips its disconnect. That hint always clears the flag again.
     */
    public static Boolean startingActivity = false;
    /**
     * Static, so one interstitial is shared by every instance of this activity. loadInterstitialAd
     * replaces it with a new object for each load, and its callbacks set it back to null after a
     * close or any failure.
     */
    static LevelPlayInterstitialAd levelPlayInterstitialAd;
    /**
     * Assigned in initFirebaseRemoteConfig during onCreate. Every method here that reads it
     * (connect, onResume, the menu, the ad helpers) assumes that assignment has already happened.
     */
    public static FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. It turns the day counts from remote config into
     * milliseconds that are added to signInTimestamp.
     */
    private static final long MILLISECONDS_IN_A_DAY = 24 * 60 * 60 * 1000;
    /**
     * Static handle to the countdown thread started by autoConnect(). Every place that stops the
     * countdown interrupts this handle and then sets it to null.
     */
    public static Thread autoConnectThread;
    public static int  totalCoins = 0;
    /**
     * Copy of totalCallConnected taken in onCreate, before the call counters change again in this
     * activity instance.
     */
    public static int oldTotalCallConnected = 0;
    public static int qureka_interstitial_ad_interval = 2;
    /**
     * Count of InMobi banner load failures in a row. A success sets it back to 0. Once it reaches
     * 4, loadNativeOrBannerAd stops choosing InMobi, and because the field is static this lasts
     * for the rest of the process.
     */
    public static int inmobiBannerFailedCount = 0;
    /**
     * Read by the interstitial close and display-failure callbacks, which finish this activity or
     * hide its please-wait view depending on its type.
     */
    public static Activity otherActivityInstance = null;
    public static boolean enable_custom_ad_icon = false;
    /**
     * Static, so the fallback to the "bermuda" model in downloadNsfwModel is tried at most once
     * per process.
     */
    static boolean downloadNsfwModelAgainIfFailed = true;
    /**
     * Filled once per process by populateAppVersionCode. It is sent with each request and used in
     * the endpoint application name.
     */
    public static Integer appVersionCode;
    /**
     * Names of the loading animations that setAnimationString picks from at random.
     */
    private static final String[] INDICATORS = new String[]{
            "BallClipRotateMultipleIndicator",     "BallPulseIndicator",
            "BallGridPulseIndicator",        "SquareSpinIndicator",
            "BallPulseRiseIndicator",      "BallRotateIndicator",
            "CubeTransitionIndicator",     "BallZigZagIndicator",
            "BallZigZagDeflectIndicator",  "BallTrianglePathIndicator",
            "BallScaleIndicator",          "LineScaleIndicator",
            "LineScalePartyIndicator",     "BallScaleMultipleIndicator",
            "BallPulseSyncIndicator",      "BallBeatIndicator",
            "LineScalePulseOutIndicator", "LineScalePulseOutRapidIndicator",
            "BallScaleRippleIndicator",        "BallScaleRippleMultipleIndicator",
            "BallSpinFadeLoaderIndicator", "LineSpinFadeLoaderIndicator",
            "TriangleSkewSpinIndicator",   "PacmanIndicator"
    };
    /**
     * Ad is due on every Nth counted call. Set from show_ads_after_call_interval.
     * checkTotalCallsForShowingAds treats 0 as 1.
     */
    public static int intervalAdsShow = 1;
    /**
     * Cap on interstitials marked as due per activity session. It is compared with
     * totalAdsShownExp, which onCreate resets to 0.
     */
    public static int totalAdsShowSession = 10;
    /**
     * Calls counted across the process. It drives ad pacing, the banner refresh every 4 calls, the
     * premium prompt interval and the total-call blur rule.
     */
    public static int totalCallConnected = 0;
    /**
     * Interstitials marked as due since this activity was created.
     */
    public static int totalAdsShownExp = 0;
    /**
     * Calls counted today. getTotalDayCalls resets it to 0 when the date stored in preferences
     * differs from today's date.
     */
    public static int totalDayCall = 0;
    private boolean adIsLoading;
    AlertDialog goLiveDialog;
    /**
     * Created at the end of onCreate. onResume calls checkForUpdate on it, and onClickStart asks
     * it whether an update is forced or suggested before matching.
     */
    public AppUpdateHandler appUpdateHandler;
    AVLoadingIndicatorView avloadingIndicatorView;
    LevelPlayBannerAdView bannerIronSource;
    /**
     * Stays null until showAdsConsentForm runs. The ad helpers treat null as "consent not known
     * yet" and skip only the checks that need it.
     */
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    /**
     * Kept so that onPause can dismiss whichever permission rationale dialog requestPermission
     * last showed.
     */
    private AlertDialog permissionRationaleDialog;
    /**
     * Model name read from nsfw_model_name. On API levels below 24 it is stripped of "_yolo".
     * downloadNsfwModel may change it to "bermuda" as a fallback.
     */
    private String nsfwRemoteConfigModelName;
    /**
     * The listener and the database reference are both kept so that onDestroy can detach the
     * listener.
     */
    ValueEventListener timeOffsetListener;
    DatabaseReference timeOffsetRef;
    /**
     * Shared callback for every ID-token request, both the startup prefetch and the refreshes
     * triggered by connect. It is created in onCreate before any of those requests can run.
     */
    OnCompleteListener<GetTokenResult> tokenResultOnCompleteListener;
    /**
     * True from onPreExecute of a connect request until its result, a disconnect or a push match
     * clears it. It stops the countdown thread from starting a second request.
     */
    Boolean connecting = false;
    /**
     * Receiver for REMOTE_FOUND. It only resets the home screen through disconnect; onStart
     * registers it and onStop unregisters it.
     */
    private final BroadcastReceiver remoteFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            disconnect(MainActivity.this);
        }
    };
    /**
     * Marks a connect attempt that is waiting on a token refresh. The token callback reads it to
     * decide whether to reconnect (on success) or give up (on failure). disconnect clears it so
     * that a late token result does nothing.
     */
    Boolean tokenExpiredWhenConnecting = false;
    /**
     * True while matching should start again by itself after each call. It is set by the start
     * button or the go-live dialog and cleared by interruptAutoConnectThread and by leaving the
     * app.
     */
    public boolean autoConnect = false;
    /**
     * Read only by onCreateOptionsMenu, together with in_app_purchase_enable, to decide whether
     * the premium item is shown.
     */
    public boolean mSetupSuccess = false;
    public boolean backPressed = false;
    /**
     * Copy of the "faceDetection" preference (default true). It is read again in onResume and
     * initializeFirebaseRemoteData, and flipped by showFaceDetectionDialog.
     */
    boolean faceDetection = true;
    /**
     * Armed in getTotalDayCalls. checkTotalCallsForShowingAds lets the total-call blur removal
     * fire once and then clears this flag.
     */
    boolean check_blur_remove_after_totalcalls = true;
    /**
     * True while an ID-token request started by connect or onCreate is running. While it is set,
     * connect answers "WAIT" instead of starting a second request.
     */
    private Boolean fetchingFirebaseToken = false;
    /**
     * Premium users skip the daily free-call cap, ad counting and premium prompts. Only premium
     * users send a preferred gender.
     */
    boolean mIsPremium = false;
    public boolean nsfwDetectionEnabled = false;
    /**
     * Last sign-in time from Firebase user metadata, or -1 when there is no user. Every day-based
     * and time-based NSFW rule treats -1 as "never enabled".
     */
    private long signInTimestamp = -1;
    private boolean useGpuDelegate = false;
    /**
     * Limits premium prompts to one per resume. onResume sets it back to false before checking the
     * call caps.
     */
    boolean showPremiumCalled = false;
    /**
     * Master switch for the LevelPlay SDK and its interstitials. It comes from
     * enable_other_ads_network and is also copied to Global.
     */
    public boolean enable_other_ads_network = true;
    boolean ironsource_network_enabled = true;
    boolean ironsource_banner_enabled = true;
    /**
     * True only between a LevelPlay banner onAdLoaded and the next destroy or failure. connect
     * uses it to refresh the banner every fourth call.
     */
    boolean ironSourceBannerLoaded = false;
    /**
     * Chooses the banner size on the next load: false gives a medium rectangle, true gives an
     * adaptive banner. A failure flips it and a successful load sets it back to false.
     */
    boolean loadDefaultBannerFormat = false;
    /**
     * Static guard so that only one model download runs at a time, across all activity instances.
     */
    public static boolean nsfwModelDownloading;
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Set when a profile or rewards screen is opened, so that the next onResume refreshes the
     * options menu.
     */
    boolean resumeFromOtherActivity = false;
    /**
     * Both views are looked up in onCreate. The ad helpers assume they are already set when a
     * callback arrives.
     */
    ImageView imageLayoutStaticAd = null;
    FrameLayout adContainer = null;
    /**
     * Upper bound that autoConnect() uses for the random countdown; it comes from
     * random_max_call_connect_time.
     */
    public int randomConnectTime = 5;
    /**
     * Cache of the last reset date. getTotalDayCalls reads it from preferences while it is still
     * empty.
     */
    String lasResetDayCall ="";
    /**
     * A single dialog instance is reused, so showGameZoneDialog can check isAdded and its own
     * showing flag before showing it again.
     */
    GameZoneDialog gameZoneDialog = new GameZoneDialog();
    /**
     * Subscribes to the Realtime Database ".info/serverTimeOffset" location, whose value is the
     * estimated difference between server time and local time in milliseconds. Utils stores it,
     * and connect and onCreate add it to the local clock before comparing with the token expiry.
     * For example, with an offset of 1500 and a local time of 1,000,000, the expiry is compared
     * with 1,001,500.
     */
    private void addServerTimeOffsetListener() {
        timeOffsetRef = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset");
        timeOffsetListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The offset arrives as a Double and is cut to whole milliseconds before it is
                // saved.
                double offsetMillis = snapshot.getValue(Double.class);
                Utils.saveServerTimeOffset((long) offsetMillis, MainActivity.this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };
        // The listener fires again whenever the offset changes, until
        // removeServerTimeOffsetListener detaches it in onDestroy.
        timeOffsetRef.addValueEventListener(timeOffsetListener);
    }

    /**
     * Offers a switch to a Google or Facebook login. The same prompt is reused when a
     * default-provider user tries to change the blur setting.
     */
    private void askToEnableChat() {
        // Stops the countdown first so that no match starts behind the dialog.
        interruptAutoConnectThread();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("You need to login through Google or Facebook to enable this feature. Would you like to enable it?");
        alertDialogBuilder.setTitle("Chat");

        final MainActivity activity = this;
        alertDialogBuilder.setPositiveButton(
                "Enable",
                (arg0, arg1) -> {
                    SharedPreferences preferences =
                            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                    // commit() writes FORCE_LOGIN synchronously, so the flag is already on disk
                    // when LoginActivity starts and this activity finishes on the next lines.
                    preferences.edit().putBoolean("FORCE_LOGIN", true).commit();
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("FORCE_LOGIN_RESET", true);
                    activity.startActivity(intent);
                    activity.finish();
                });

        alertDialogBuilder.setNegativeButton("Cancel", (dialog, id) -> {
        });

        alertDialogBuilder.create().show();
    }

    /**
     * Starts a countdown thread that shows the remaining seconds once per second and calls connect
     * on the UI thread when the count reaches zero. It only shows the countdown or connects while
     * autoConnect is set and no request is running. An interrupt at any point ends the thread
     * without connecting.
     */
    private void autoConnect() {
        autoConnectThread = new Thread() {
            @Override
            public void run() {
                // The delay is 2 to randomConnectTime seconds. With randomConnectTime at 5,
                // Math.random() * 4 lies in [0, 4), the cast gives 0 to 3, and adding 2 gives 2 to
                // 5. With a value of 1 or 2 the delay is always 2.
                int time = (int) (Math.random() * (randomConnectTime - 1)) + 2;                while(time > 0){
                    if (autoConnect && !connecting) {
                        showCountdown(time);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt during sleep ends the countdown; this is how
                        // interruptAutoConnectThread, onPause and onUserLeaveHint cancel it.
                        break;
                    }
                    // Covers an interrupt that arrives between sleeps, which sleep itself would
                    // not report until the next call.
                    if(Thread.currentThread().isInterrupted())
                    {
                        break;
                    }
                    time--;
                    if(time == 0) {
                        // autoConnect and connecting are checked again at zero, because the user
                        // may have cancelled or a request may have started during the last second.
                        if (autoConnect && !connecting) {
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    connect(MainActivity.this,false);
                                }
                            }));
                        }
                        break;
                    }
                }
            }
        };
        autoConnectThread.start();
    }

    /**
     * Called from onPreExecute of each non-premium connect. It updates the call counters, sets
     * Global.showAdmobAds for this call, and may turn on the two Global flags that end face blur.
     */
    private void checkTotalCallsForShowingAds() {
        long lastLiveTalkTime = Global.lastLiveTalkTime;
        // An interval of 0 from config would make the modulo below divide by zero, so it is
        // treated as 1 (an ad on every call).
        int intervalAdsShowInt = intervalAdsShow !=0? intervalAdsShow:1;
        // A call is counted when the interval is 1, or when Global.lastLiveTalkTime is positive or
        // -1. This method writes 0 back to that field after every check, so a later connect adds
        // nothing until the field is set again.
        if (intervalAdsShowInt == 1 || lastLiveTalkTime > 0 || lastLiveTalkTime == -1) {
            totalCallConnected += 1;
            totalDayCall += 1;
        }
        Global.lastLiveTalkTime = 0;
        if (intervalAdsShowInt != 1) {
            // With an interval of 3, ads are due at counts 3, 6, 9 and so on, until
            // totalAdsShownExp reaches totalAdsShowSession for this session.
            if (totalCallConnected != 0 && (totalCallConnected % intervalAdsShowInt) == 0 && totalAdsShownExp < totalAdsShowSession){
                Global.showAdmobAds = true;
                totalAdsShownExp += 1;
            }
            else if(totalDayCall == 2 && intervalAdsShowInt >= 3){
                totalCallConnected += 2;
                Global.showAdmobAds = true;
                totalAdsShownExp += 1;
            }
            else
            {
                Global.showAdmobAds = false;
            }
        }else {
            Global.showAdmobAds = true;
            totalAdsShownExp += 1;
        }
        if(faceDetection) {
            // Once the process total passes face_detection_blur_remove_enable_after_totalcalls,
            // both blur-stop flags are set once. The return skips the per-day check for this call.
            // For example, with the key at 20, this fires when the 21st call is counted.
            if(totalCallConnected >  (int)MainActivity.firebaseRemoteConfig.getLong("face_detection_blur_remove_enable_after_totalcalls") && check_blur_remove_after_totalcalls){
                check_blur_remove_after_totalcalls = false;
                Global.faceDetectionStopAfterSomeDays = true;
                Global.faceDetectionStopAfterSomeCalls = true;
                return;
            }
            // A per-day limit: past face_detection_blur_remove_after_calls calls today, only the
            // per-call blur-stop flag is set.
            if(totalDayCall > (int)MainActivity.firebaseRemoteConfig.getLong("face_detection_blur_remove_after_calls")){
                Global.faceDetectionStopAfterSomeCalls = true;
            }
        }
    }

    /**
     * Requests a match. The request runs in an AsyncTask whose outcome comes back as an Exception
     * message: "SUCCESS", "WAIT", "TOKEN_EXPIRED", "SUSPENDED", or any other text for an error.
     * onPostExecute turns that message into the UI state. isReattempt is true only when the token
     * callback retries after a refresh, so a second token rejection ends with an error instead of
     * another refresh.
     */
    private void connect(final Context context, final boolean isReattempt) {
        // Daily free-call cap for non-premium users when purchases are enabled. With
        // allow_day_max_free_calls at 10, requests stop once totalDayCall reaches 11. The prompt
        // is shown at most once until onResume clears showPremiumCalled.
        if(!mIsPremium && totalDayCall != 0 && totalDayCall > (int)MainActivity.firebaseRemoteConfig.getLong("allow_day_max_free_calls") && MainActivity.firebaseRemoteConfig.getBoolean("in_app_purchase_enable")){
            if(!showPremiumCalled)
            {
                alertPremiumUser(true);
            }
            showPremiumCalled = true;
            return;
        }
        // Starts an interstitial load ahead of the match so that it can be ready when the call
        // ends.
        loadInterstitialAd();
        // On every fourth counted call (4, 8, ...), a LevelPlay banner that has loaded is
        // destroyed and a fresh one is requested.
        if(totalCallConnected !=0 && totalCallConnected % 4 == 0 ){
            if(bannerIronSource!=null && ironSourceBannerLoaded ){
                ironSourceBannerLoaded = false;
                bannerIronSource.destroy();
                bannerIronSource = null;
                loadNativeOrBannerAd(ironsource_banner_enabled);
            }
        }
        new AsyncTask<Void, Void, Exception>() {
            String alertMessage = "Your account has been suspended. Please try after some time.";
            @Override
            protected Exception doInBackground(Void... voids) {
                // Another token request is already running. The attempt is parked as "WAIT" and
                // tokenExpiredWhenConnecting is set, so the shared token callback reconnects when
                // that request finishes.
                if (fetchingFirebaseToken) {
                    tokenExpiredWhenConnecting = true;
                    return new Exception("WAIT");
                } else if (System.currentTimeMillis() + Utils.getServerTimeOffset(context) > Utils.getFirebaseTokenExpiry(context)) {
                    fetchingFirebaseToken = true;
                    tokenExpiredWhenConnecting = true;
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).addOnCompleteListener(tokenResultOnCompleteListener);
                    }
                    return new Exception("WAIT");
                } else {
                    Echo.Builder builder = new Echo.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null);
                    // The application name is the app code plus the version code modulo 100000.
                    // For example, version 1234567 gives "/34567" and version 205 gives "/205".
                    builder.setApplicationName(Utils.resolveAppCode(getApplicationContext()) + "/" + (appVersionCode % 100000));
                    Echo endpoint = builder.build();

                    ConnectReq req = new ConnectReq();
                    req.setGcmId(Utils.getGcmId(context));
                    req.setGender(Utils.getGender(context));
                    req.setId(Utils.getLiveTalkUserId(context));
                    String devId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // Falls back to the LiveTalk user id when ANDROID_ID is null.
                    req.setDevId(devId != null ? devId : req.getId());
                    // The prefix ends in "1" on a fast connection and "0" otherwise; for example,
                    // app code "lt" gives "lt1" or "lt0".
                    if(Connectivity.isConnectedFast(context)) {
                        req.setAppPrefix(Utils.resolveAppCode(getApplicationContext()) + "1");
                    }else {
                        req.setAppPrefix(Utils.resolveAppCode(getApplicationContext()) + "0");
                    }
                    req.setAppVersion(appVersionCode);
                    req.setToken(Utils.getFirebaseToken(context));
                    String idp = Utils.getIdentityProvider(context);
                    req.setIdp(idp);
                    // A preferred gender is sent only for premium users who have saved one.
                    if (Utils.getPreferredGender(getApplicationContext()) != null && mIsPremium) {
                        req.setPreferredGender(Utils.getPreferredGender(getApplicationContext()));
                    }
                    req.setIsPremiumUser(mIsPremium);

                    ConnectRes status = null;
                    try {
                        // Anonymous users go through connectFt, and every other identity provider
                        // goes through connectGf. Any transport or server exception is returned as
                        // the result and ends in the "Could not reach server" branch.
                        if ("anonymous".equals(idp)) {
                            status = endpoint.connectFt(req).execute();
                        } else {
                            status = endpoint.connectGf(req).execute();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return ex;
                    }
                    // A null response is taken to mean the token was refused. The saved expiry is
                    // set to 0 and a forced refresh is requested. The token callback then calls
                    // connect again with isReattempt set. A second null on that retry returns a
                    // message outside the known set and ends the attempt.
                    if (status == null) {
                        if (isReattempt) {
                            return new Exception("Token is expired - after reattempt");
                        }
                        // Token expired.
                        Utils.saveFirebaseTokenExpiry(0, context);
                        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(tokenResultOnCompleteListener);
                        tokenExpiredWhenConnecting = true;
                        return new Exception("TOKEN_EXPIRED");
                    }
                    if ("SUCCESS".equals(status.getResult())) {
                        String remoteId = status.getRemoteId();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        String blkUsers = prefs.getString("blockedUsers", null);
                        // blockedUsers is the comma-joined id list built by reportUserToServer. It
                        // is tested with a substring search, and a blocked partner is reported as
                        // an error so the user can try again.
                        if (blkUsers != null && blkUsers.contains(remoteId)) {
                            return new Exception("You have blocked this user, try again to match with diff users");
                        }
                        // A real-user match with a missing socket URL, ICE servers or remote id is
                        // only recorded in Crashlytics. The call is still started with whatever
                        // values arrived.
                        if(status.getIsMediaPlayer()!=null && !status.getIsMediaPlayer() && (status.getWsUrl() == null ||status.getIceServers() ==null || status.getRemoteId() == null || status.getRemoteId().equals(""))){
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Getting null parameters from server:, " + " initiator = " + status.getInitiator() + ", wsUrl=" + status.getWsUrl() + ", iceServers=" + status.getIceServers() + ", remoteClientId=" + status.getRemoteId()));
                        }
                        // Set before CallService.start so that leaving for the call screen is not
                        // treated as the user leaving the app.
                        startingActivity = true;
                        Boolean enableChatRes = status.getEnableChat();
                        boolean enableChat = enableChatRes != null ? enableChatRes.booleanValue() : false;
                        String remoteLocation = status.getRemoteLocation() != null ? status.getRemoteLocation() : "";
                        String name = "anonymous".equals(Utils.getIdentityProvider(context)) ? null : Utils.getUserName(context);
                        String userId = Utils.getLiveTalkUserId(context);
                        // The user type is "m" or "f" followed by the first digit of the user id,
                        // or '0' if the id has no digit. For example, a male user with id "u47x"
                        // gets "m4".
                        String userType = "male".equals(Utils.getGender(context)) ? "m" + getFirstNumberFromString(userId) : "f" + getFirstNumberFromString(userId);
                        // For media-player matches, the shown details come from the video file
                        // name. For example, ".../v12.mp4" gives the file name "v12.mp4" and the
                        // id "v12", which UserDetailsGenerator turns into a name, bucket id and
                        // city.
                        if (Boolean.TRUE.equals(status.getIsMediaPlayer())) {
                            String data = status.getWsUrl();
                            String[] urlArr = data.split("/");
                            String fileName = urlArr[urlArr.length - 1];
                            String vidId = fileName.split("\\.")[0];
                            name = UserDetailsGenerator.getMaskedName(vidId);
                            userType = UserDetailsGenerator.getBucketId(vidId);
                            remoteLocation = UserDetailsGenerator.getCity(vidId);
                        }
                        CallService.getDefaultInstance().start(status.getRemoteId(), true, context, null, true, enableChat,
                                Boolean.TRUE.equals(status.getIsMediaPlayer()), false, false, name, remoteLocation, userType, status.getVideoWidth(), status.getVideoHeight(), status.getWsUrl(), status.getIceServers(), status.getInitiator(),status.getStatus(), false, new CallService.Callback() {
                                    @Override
                                    public void onError(Exception e) {

                                    }

                                    @Override
                                    public void onSuccess() {

                                    }
                                });
                        return new Exception("SUCCESS");
                    } else if ("WAIT".equals(status.getResult())) {
                        // The server has queued the user instead of matching now. Its status
                        // string is passed to CallService, and the loader stays up until a match
                        // arrives or the user cancels.
                        CallService.getDefaultInstance().setMyGcmListenerServiceStatus(status.getStatus());
                        return new Exception("WAIT");
                    } else if ("SUSPENDED".equals(status.getResult())) {
                        // The server's status text replaces the default suspension message shown
                        // by onPostExecute.
                        alertMessage = status.getStatus();
                        return new Exception("SUSPENDED");
                    }
                    // An unrecognised result returns null, so onPostExecute does nothing and the
                    // loader stays up.
                    return null;
                }
            }

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the UI thread before the background work, so connecting is
                // already true when the countdown thread checks it.
                connecting = true;

                findViewById(R.id.startButton).setVisibility(View.INVISIBLE);
                findViewById(R.id.cancelButton).setEnabled(false);
                findViewById(R.id.cancelButton).setVisibility(View.VISIBLE);
                // Start Loader
                if("ac".equals(Utils.resolveAppCode(getApplicationContext()))){
                    ((TextView)findViewById(R.id.loaderText)).setText("Finding a new buddy...");
                }else{
                    ((TextView)findViewById(R.id.loaderText)).setText("MATCHING...");
                }
                ((AVLoadingIndicatorView)findViewById(R.id.loadingIndicator)).show();
                findViewById(R.id.loaderLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.homeLayout).setVisibility(View.INVISIBLE);
                // The counters advance when the request starts, not when a partner is found, so
                // "WAIT" and error outcomes are counted as well.
                if(!mIsPremium) {
                    checkTotalCallsForShowingAds();
                }
            }

            @Override
            protected void onPostExecute(final Exception e) {
                // A null result or a null message leaves the screen unchanged. "TOKEN_EXPIRED"
                // also changes nothing here; the token callback later reconnects or disconnects.
                if (e != null && e.getMessage() != null) {
                    if (e.getMessage().equals("SUSPENDED")) {
                        connecting = false;
                        showNotificationAlert("Account Alert", alertMessage);
                        findViewById(R.id.loaderLayout).setVisibility(View.GONE);
                        findViewById(R.id.homeLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.cancelButton).setEnabled(false);
                        findViewById(R.id.cancelButton).setVisibility(View.INVISIBLE);
                        findViewById(R.id.startButton).setVisibility(View.VISIBLE);
                    } else if (e.getMessage().equals("SUCCESS") || e.getMessage().equals("WAIT") || e.getMessage().equals("TOKEN_EXPIRED")) {
                        // In the waiting state the cancel button is enabled, so the user can leave
                        // the queue through interruptAutoConnectThread.
                        if (e.getMessage().equals("WAIT")) {
                            try {
                                findViewById(R.id.cancelButton).setEnabled(true);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else if (e.getMessage().equals("SUCCESS")) {
                            connecting = false;
                            // After a match, the home layout comes back one second later, behind
                            // the call screen. The isFinishing check skips this if the activity is
                            // closing meanwhile.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    findViewById(R.id.loaderLayout).setVisibility(View.GONE);
                                    findViewById(R.id.homeLayout).setVisibility(View.VISIBLE);
                                    findViewById(R.id.cancelButton).setEnabled(false);
                                    findViewById(R.id.cancelButton).setVisibility(View.INVISIBLE);
                                    findViewById(R.id.startButton).setVisibility(View.VISIBLE);
                                }
                            }, 1000);
                        }
                    }else {
                        // Covers network failures, a blocked partner, a second token rejection and
                        // any other message.
                        connecting = false;
                        textViewAlertMessage("Could not reach server, check your internet connection.");
                        findViewById(R.id.loaderLayout).setVisibility(View.GONE);
                        findViewById(R.id.homeLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.cancelButton).setEnabled(false);
                        findViewById(R.id.cancelButton).setVisibility(View.INVISIBLE);
                        findViewById(R.id.startButton).setVisibility(View.VISIBLE);
                    }
                }
            }

        }.execute();
    }

    /**
     * Resets the matching UI. It is used by the REMOTE_FOUND receiver and by onPause when the
     * screen turns off during a request.
     */
    private void disconnect(final Context context) {
        disconnect(context, false);
    }

    /**
     * Clears connecting and tokenExpiredWhenConnecting, so neither the countdown nor a late token
     * result starts a new request, then shows the home layout again. Any exception from the view
     * updates is swallowed.
     */
    private void disconnect(final Context context, final boolean cancelled) {
        connecting = false;
        tokenExpiredWhenConnecting = false;
        try {

            findViewById(R.id.cancelButton).setEnabled(false);
            // Stop Loader
            ((TextView) findViewById(R.id.loaderText)).setText("CANCELLING...");
            findViewById(R.id.loaderLayout).setVisibility(View.GONE);
            findViewById(R.id.homeLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.cancelButton).setVisibility(View.GONE);
            findViewById(R.id.startButton).setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    /**
     * Downloads the NSFW model named in remote config when it differs from the
     * locally stored one, falling back once to the "bermuda" model on failure.
     */
    private void downloadNsfwModel() {
        if(nsfwDetectionEnabled) {
            String localModelName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("nsfw_local_model_name",null);
            // The static guard makes a second call return while a download is running, including a
            // call from another activity instance.
            if (!nsfwModelDownloading) {
                // A download starts only when the configured name is set and differs from the one
                // saved after the last success. For example, remote "m2" with local "m1"
                // downloads, while equal names skip.
                if(nsfwRemoteConfigModelName !=null && !nsfwRemoteConfigModelName.isEmpty() && !nsfwRemoteConfigModelName.equals(localModelName)) {
                    nsfwModelDownloading = true;
                    CustomModelDownloadConditions conditions = new CustomModelDownloadConditions.Builder().build();

                    FirebaseModelDownloader.getInstance(FirebaseApp.getInstance())
                            .getModel(nsfwRemoteConfigModelName, DownloadType.LOCAL_MODEL,
                                    conditions)
                            .addOnSuccessListener(model -> {
                                // The guard is cleared before the fallback below, so that the
                                // recursive call is not blocked by it.
                                nsfwModelDownloading = false;
                                if(model == null){
                                    FirebaseCrashlytics.getInstance().recordException(new Exception("CustomModel is null on OnSuccess!"));
                                    // A null model counts as a failure and triggers the same
                                    // one-time fallback as onFailure.
                                    if(downloadNsfwModelAgainIfFailed && !"bermuda".equals(nsfwRemoteConfigModelName)) {
                                        nsfwRemoteConfigModelName = "bermuda";
                                        downloadNsfwModelAgainIfFailed  = false;
                                        downloadNsfwModel();
                                    }
                                }else {
                                    // The file path and model name are saved together, so the next
                                    // call sees that this model is already present and the path is
                                    // available in preferences.
                                    String modelFile = model.getLocalFilePath();
                                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext()).edit().putString("nsfw_model_path", modelFile).putString("nsfw_local_model_name", nsfwRemoteConfigModelName).apply();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                                nsfwModelDownloading = false;
                                FirebaseCrashlytics.getInstance().recordException(new Exception("onNSFWFailure:-" + e.getMessage()));
                            e.toString();
                            if(downloadNsfwModelAgainIfFailed && !"bermuda".equals(nsfwRemoteConfigModelName)) {
                                nsfwRemoteConfigModelName = "bermuda";
                                downloadNsfwModelAgainIfFailed  = false;
                                downloadNsfwModel();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the ad icon view with one of seven animated raw resources chosen at random;
     * Math.random() * 7 cast to int, plus 1, gives 1 to 7.
     */
    private void enableAdIconADT() {
        if(isFinishing())
        {
            return;
        }
        ImageView image_view_adt = findViewById(R.id.adtIconView);
        image_view_adt.setVisibility(View.VISIBLE);
        int imageNumber = (int) (Math.random() * 7) + 1;
        if (imageNumber == 1) {
            Glide.with(MainActivity.this.getApplicationContext()).load(R.raw.ad_icon_1).into(image_view_adt);
        } else if (imageNumber == 2) {
            Glide.with(MainActivity.this.getApplicationContext()).load(R.raw.ad_icon_2).into(image_view_adt);
        } else if (imageNumber == 3) {
            Glide.with(MainActivity.this.getApplicationContext()).load(R.raw.ad_icon_3).into(image_view_adt);
        } else if (imageNumber == 4) {
            Glide.with(MainActivity.this.getApplicationContext()).load(R.raw.ad_icon_4).into(image_view_adt);
        } else if (imageNumber == 5) {
            Glide.with(MainActivity.this.getApplicationContext()).load(R.raw.ad_icon_5).into(image_view_adt);
        } else if (imageNumber == 6) {
            Glide.with(MainActivity.this.getApplicationContext()).load(R.raw.ad_icon_6).into(image_view_adt);
        } else if (imageNumber == 7) {
            Glide.with(MainActivity.this.getApplicationContext()).load(R.raw.ad_icon_7).into(image_view_adt);
        }
    }

    /**
     * Returns the first character in '0'..'9' found in the input, or '0' if there is none. For
     * example, "ab9c3" gives '9'.
     */
    private char getFirstNumberFromString(String input) {
        char number = '0';
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c >= '0' && c <= '9') {
                number = c;
                break;
            }
        }
        return number;
    }
    /**
     * Resets the daily counters when the date changes, and arms the total-call blur rule once for
     * each activity creation.
     */
    private void getTotalDayCalls(){
        if(lasResetDayCall.equals("")){
            lasResetDayCall = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("lasResetDayCall", "");
        }
        // The date key uses the "yyyy-MM-dd" pattern in the default locale. A change in the day,
        // or in the locale's digits, therefore counts as a new day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String currentDate = sdf.format(new Date());
        // On a new day the date is saved, totalDayCall goes back to 0, and the per-day blur-stop
        // flag is cleared.
        if(!currentDate.equals(lasResetDayCall)){
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("lasResetDayCall", currentDate).apply();
            totalDayCall = 0;
            Global.faceDetectionStopAfterSomeDays = false;
        }
        // Arms the total-call blur removal rule of checkTotalCallsForShowingAds.
        check_blur_remove_after_totalcalls = true;
    }

    /**
     * Fills the ad container with a static clickable image when no banner is available. It does
     * nothing unless enable_ggnative_backfill is on.
     */
    private void ggBackFillDisplayImages(Context context) {
        if(!firebaseRemoteConfig.getBoolean("enable_ggnative_backfill")){
            return;
        }
        // Runs on the UI thread because callers include ad SDK failure callbacks.
        runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                // A roll of 1 to 5 picks the source: 1–3 uses the first game link
                // (enable_atmegame_ads) and 4–5 uses the second (enable_gamezop_ads). The image is
                // a drawable whose name ends in a second roll of 1 to 5. The custom ad link takes
                // precedence over both. If the chosen source is switched off, the URL stays null
                // and nothing is shown.
                int imageNumber = new Random().nextInt(5)+1;

                String game_string_url = null;
                String drawableName = "qb1";
                boolean isCustomAdLink = false;
                if(enable_custom_ad_icon){
                    isCustomAdLink = true;
                    game_string_url = firebaseRemoteConfig.getString("enable_custom_link_ad_link");
                }
                else if(imageNumber <=3 && firebaseRemoteConfig.getBoolean("enable_atmegame_ads")) {
                    drawableName = "qba"+(new Random().nextInt(5) + 1);
                    game_string_url = firebaseRemoteConfig.getString("atmegame_games_url");
                } else if (imageNumber > 3 && firebaseRemoteConfig.getBoolean("enable_gamezop_ads")) {
                    drawableName = "qbg"+(new Random().nextInt(5) + 1);
                    game_string_url = firebaseRemoteConfig.getString("gamezop_games_url");
                }

                if (game_string_url != null && !isFinishing()) {
                    imageLayoutStaticAd.setVisibility(View.VISIBLE);
                    // Earlier content, such as a failed banner, is removed first, so the container
                    // holds only the static image.
                    if(adContainer.getChildCount() > 0){
                        adContainer.removeAllViews();
                    }
                    adContainer.setVisibility(View.VISIBLE);
                    imageLayoutStaticAd.setVisibility(View.VISIBLE);
                    if(isCustomAdLink){
                        adContainer.addView(imageLayoutStaticAd);
                        imageLayoutStaticAd.setImageResource(android.R.color.transparent);
                        Glide.with(getApplicationContext()).load(firebaseRemoteConfig.getString("enable_custom_link_ad_icon_url_mrec")).into(imageLayoutStaticAd);
                    }else {
                        adContainer.addView(imageLayoutStaticAd);
                        // The drawable is looked up by name at run time, so a name with no
                        // matching resource yields id 0 and no background.
                        imageLayoutStaticAd.setBackgroundResource(context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName()));
                    }
                        final String gameUrl = game_string_url;
                        boolean finalIsCustomAdLink = isCustomAdLink;
                        // Custom-link images open the configured link through openLink; game
                        // images open their URL through openGameLinkInCustomWebView.
                        imageLayoutStaticAd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (finalIsCustomAdLink){
                                    showAdIconAds(null);
                                }else {
                                    openGameLinkInCustomWebView(context, gameUrl);
                                }
                            }
                        });
                    }
            }
        }));
    }

    /**
     * Applies a fetch interval of at least 3600 s and the bundled defaults, then fetches and
     * activates the server values. Each completion passes the current values to
     * initializeFirebaseRemoteData. Those listeners run on the main thread after onCreate returns,
     * so getTotalDayCalls has already run when they read totalDayCall.
     */
    private void initFirebaseRemoteConfig() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        final MainActivity activity = this;
        // Once the defaults are in place, the settings are applied without a menu refresh, so the
        // screen has usable values before any fetch completes.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                activity.initializeFirebaseRemoteData(false);
            }
        });
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Boolean updated = task.getResult();
                // True only when the fetch actually activated new values. Only then are the
                // settings applied again and the menu refreshed.
                if (updated) {
                    isMobileAdsInitializeCalled.set(false);
                    activity.initializeFirebaseRemoteData(true);
                }
            } else {
                Exception e = task.getException();
                String message = e.getMessage();
            }
            // Runs whether or not the fetch succeeded. nsfwDetectionEnabled and useGpuDelegate
            // come from the last initializeFirebaseRemoteData pass, and the TFLite setup happens
            // before the model download starts.
            if(activity.nsfwDetectionEnabled) {
                if (useGpuDelegate) {
                    TfLiteHelper.initialize(activity);
                } else {
                    TfLiteHelper.initializeWithoutGpuSupport(activity);
                }
                activity.downloadNsfwModel();
            }
        });
    }

    /**
     * Reads every remote config value this screen needs, copies most of them into static Global
     * fields, and saves a set of them to preferences. It also credits the daily reward points.
     * isRemoteActivated is true only after fresh values were fetched, which adds a menu refresh.
     */
    private void initializeFirebaseRemoteData(boolean isRemoteActivated) {
        if(firebaseRemoteConfig != null) {
            int randomMaxEndCallToContinue = (int) firebaseRemoteConfig.getLong("random_max_endcall_to_continue");
            // transparent_value_blur is stored as a string, so it must hold a decimal such as
            // "0.5"; parseFloat throws on anything else.
            float blurTransparency = Float.parseFloat(firebaseRemoteConfig.getString("transparent_value_blur"));
            int faceDetectionCheckFrequency = (int) firebaseRemoteConfig.getLong("face_detection_check_frequency");
            boolean faceDetectionFeatureEnabled = firebaseRemoteConfig.getBoolean("face_detection_feature_enabled");
            int videoBitrateStart = (int) firebaseRemoteConfig.getLong("EXTRA_VIDEO_START_BITRATE_CUSTOM");
            int videoBitrateMax = (int) firebaseRemoteConfig.getLong("EXTRA_VIDEO_MAX_BITRATE_CUSTOM");
            long loadedAdsBufferTime = firebaseRemoteConfig.getLong("loaded_ads_buffer_time");
            int faceDetectionBlurRemoveEnableAfterSeconds = (int) firebaseRemoteConfig.getLong("face_detection_blur_remove_enable_after_seconds");
            enable_other_ads_network = firebaseRemoteConfig.getBoolean("enable_other_ads_network");
            float minFaceSize = (float) firebaseRemoteConfig.getDouble("min_face_size");
            float minFaceSizeWithNSFW = (float) firebaseRemoteConfig.getDouble("min_face_size_with_nsfw_model");
            boolean nsfwRemoteDetectionEnabled = firebaseRemoteConfig.getBoolean("nsfw_remote_detection_enabled");
            boolean nsfwLocalDetectionEnabled = firebaseRemoteConfig.getBoolean("nsfw_local_detection_enabled");
            float nsfwThresholdRemoteClass0 = (float) firebaseRemoteConfig.getDouble("nsfw_threshold_remote_class_0");
            float nsfwThresholdRemoteClass1 = (float) firebaseRemoteConfig.getDouble("nsfw_threshold_remote_class_1");
            float nsfwThresholdLocalClass0 = (float) firebaseRemoteConfig.getDouble("nsfw_threshold_local_class_0");
            float nsfwThresholdLocalClass1 = (float) firebaseRemoteConfig.getDouble("nsfw_threshold_local_class_1");
            float nsfwThresholdConfYOLO = (float) firebaseRemoteConfig.getDouble("nsfw_threshold_conf_yolo");
            float nsfwThresholdIOUYOLO = (float) firebaseRemoteConfig.getDouble("nsfw_threshold_iou_yolo");
            boolean faceDetectionFeatureEnabledWithNSFW = firebaseRemoteConfig.getBoolean("face_detection_feature_enabled_with_nsfw_model");
            long nsfwRemoteEnabledAfterDaysLogin = firebaseRemoteConfig.getLong("nsfw_remote_enable_after_days_of_login");
            long nsfwLocalEnabledAfterDaysLogin = firebaseRemoteConfig.getLong("nsfw_local_enable_after_days_of_login");
            int nsfwMaxFpsRemote = (int) firebaseRemoteConfig.getLong("nsfw_max_fps_remote");
            int nsfwMaxFpsLocal = (int) firebaseRemoteConfig.getLong("nsfw_max_fps_local");
            int faceDetectionMaxFps = (int) firebaseRemoteConfig.getLong("face_detection_max_fps");
            useGpuDelegate = firebaseRemoteConfig.getBoolean("nsfw_use_gpu_delegate");
            long nsfwMaxBlurTime = firebaseRemoteConfig.getLong("nsfw_max_blur_time");
            enable_custom_ad_icon = firebaseRemoteConfig.getBoolean("enable_custom_ad_icon");

            long time = (System.currentTimeMillis());
            String checkDate = new SimpleDateFormat("ddMMyyyy").format(new Date(time));
            String dateDatabase = Global.getSharedPreference(getApplicationContext()).preferences.getString("last_date_reward", "");
            // The first run on a new ddMMyyyy date adds daily_reward_points to the saved count.
            // For example, 5 saved plus 3 daily gives 8, which is saved along with the date. Later
            // runs that day only read the saved count.
            if (!checkDate.equals(dateDatabase)) {
                RewardsSpinActivity.totalRewardPoints = Global.getSharedPreference(getApplicationContext()).preferences.getInt(RewardsSpinActivity.REWARD_COUNT_KEY, 0) + (int) firebaseRemoteConfig.getLong("daily_reward_points");
                Global.getSharedPreference(getApplicationContext()).preferences.edit().putString("last_date_reward", checkDate).putInt(RewardsSpinActivity.REWARD_COUNT_KEY, RewardsSpinActivity.totalRewardPoints).apply();
            } else {
                RewardsSpinActivity.totalRewardPoints = Global.getSharedPreference(getApplicationContext()).preferences.getInt(RewardsSpinActivity.REWARD_COUNT_KEY, (int) firebaseRemoteConfig.getLong("daily_reward_points"));
            }

            int sdkVersion = Build.VERSION.SDK_INT;
            // Each detector is also switched on after a number of days since sign-in, with -1
            // meaning never. For example, with 3 days it turns on 259,200,000 ms after
            // signInTimestamp.
            if (nsfwRemoteEnabledAfterDaysLogin != -1 && signInTimestamp != -1 && signInTimestamp + (nsfwRemoteEnabledAfterDaysLogin * MILLISECONDS_IN_A_DAY) <= System.currentTimeMillis()) {
                nsfwRemoteDetectionEnabled = true;
            }
            if (nsfwLocalEnabledAfterDaysLogin != -1 && signInTimestamp != -1 && signInTimestamp + (nsfwLocalEnabledAfterDaysLogin * MILLISECONDS_IN_A_DAY) <= System.currentTimeMillis()) {
                nsfwLocalDetectionEnabled = true;
            }

            intervalAdsShow = (int) (firebaseRemoteConfig.getLong("show_ads_after_call_interval"));
            totalAdsShowSession = (int) (firebaseRemoteConfig.getLong("show_max_ads_per_session"));
            randomConnectTime = (int) (firebaseRemoteConfig.getLong("random_max_call_connect_time"));
            if(!firebaseRemoteConfig.getBoolean("enable_other_ads_network_after_mediation")) {
                enable_other_ads_network = firebaseRemoteConfig.getBoolean("enable_other_ads_network");
            }
            qureka_interstitial_ad_interval = (int) (firebaseRemoteConfig.getLong("qureka_interstitial_ad_interval"));
            boolean enable_greedygame_appopenads = firebaseRemoteConfig.getBoolean("enable_greedygame_appopenads");
            ironsource_network_enabled = firebaseRemoteConfig.getBoolean("ironsource_network_enabled");
            ironsource_banner_enabled = firebaseRemoteConfig.getBoolean("ironsource_banner_enabled");
            Global.ironsource_banner_enabled = ironsource_banner_enabled;
            // Either detector alone is enough to download a model.
            nsfwDetectionEnabled = nsfwLocalDetectionEnabled || nsfwRemoteDetectionEnabled;
            if(nsfwDetectionEnabled){
                nsfwRemoteConfigModelName = firebaseRemoteConfig.getString("nsfw_model_name");
                // Below API 24 every "_yolo" is removed from the model name; for example,
                // "abc_yolo" becomes "abc".
                if(sdkVersion < Build.VERSION_CODES.N && nsfwRemoteConfigModelName.contains("_yolo")){
                    nsfwRemoteConfigModelName = nsfwRemoteConfigModelName.replace("_yolo","");
                }
            }
            boolean mandatoryFaceDetection = firebaseRemoteConfig.getBoolean("mandatory_face_detection");
            // The stored preference is read into faceDetection on every pass. When
            // mandatory_face_detection is true and the user has turned the blur off, both NSFW
            // detectors are switched off for this pass.
            if (!(faceDetection = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("faceDetection", true)) && mandatoryFaceDetection) {
                nsfwRemoteDetectionEnabled = false;
                nsfwLocalDetectionEnabled = false;
            }
            long nsfwThresholdRemoteClassEnabledAfterSometime = firebaseRemoteConfig.getLong("nsfw_threshold_remote_class_enabled_after_sometime");
            // Unlike the day rules above, this delay is in seconds. For example, 3600 switches the
            // remote thresholds to their "after_sometime" values one hour after sign-in.
            if (nsfwRemoteDetectionEnabled && nsfwThresholdRemoteClassEnabledAfterSometime != -1 && signInTimestamp != -1 && signInTimestamp + (nsfwThresholdRemoteClassEnabledAfterSometime * 1000) <= System.currentTimeMillis()) {
                nsfwThresholdRemoteClass0 = (float) firebaseRemoteConfig.getDouble("nsfw_threshold_remote_class_0_after_sometime");
                nsfwThresholdRemoteClass1 = (float) firebaseRemoteConfig.getDouble("nsfw_threshold_remote_class_1_after_sometime");
            }

            Global.minFaceSize = minFaceSize;
            Global.nsfwThresholdRemoteClass0 = nsfwThresholdRemoteClass0;
            Global.nsfwThresholdRemoteClass1 = nsfwThresholdRemoteClass1;
            Global.nsfwThresholdLocalClass0 = nsfwThresholdLocalClass0;
            Global.nsfwThresholdLocalClass1 = nsfwThresholdLocalClass1;
            Global.nsfwThresholdConfYOLO = nsfwThresholdConfYOLO;
            Global.nsfwThresholdIOUYOLO = nsfwThresholdIOUYOLO;
            Global.faceDetectionFeatureEnabled_withNSFW = faceDetectionFeatureEnabledWithNSFW;
            Global.minFaceSize_withNSFW = minFaceSizeWithNSFW;
            Global.nsfwMaxFpsRemote = nsfwMaxFpsRemote;
            Global.nsfwMaxFpsLocal = nsfwMaxFpsLocal;
            Global.nsfwLocalDetectionEnabled = nsfwLocalDetectionEnabled;
            Global.nsfwMaxBlurTime = nsfwMaxBlurTime;
            Global.faceDetectionMaxFps = faceDetectionMaxFps;
            Global.blurTransparency = blurTransparency;
            Global.faceDetectionFeatureEnabled = faceDetectionFeatureEnabled;
            Global.faceDetectionBlurRemoveEnableAfterSeconds = faceDetectionBlurRemoveEnableAfterSeconds;
            Global.loadedAdsBufferTime = loadedAdsBufferTime;
            Global.randomMaxEndCallToContinue = randomMaxEndCallToContinue;
            Global.videoBitrateStart = videoBitrateStart;
            Global.videoBitrateMax = videoBitrateMax;
            Global.nsfwRemoteDetectionEnabled = nsfwRemoteDetectionEnabled;
            Global.enableOtherAdsNetwork = enable_other_ads_network;
            Global.nsfwThresholdOpenYahoo_ReportUser = (float) firebaseRemoteConfig.getDouble("nsfw_threshold_openyahoo_for_reportuser");
            Global.cutOffCountedFrameDetectedPerCall_ReportUser = (int) firebaseRemoteConfig.getLong("nsfw_cutoff_counted_frame_detected_percall_reportuser");
            int nsfwThresholdOpenyahooApplyAfterCalls = (int) firebaseRemoteConfig.getLong("nsfw_threshold_openyahoo_apply_after_calls");
            // Users past nsfw_threshold_openyahoo_apply_after_calls calls today get the standard
            // threshold; the rest get the new-user threshold.
            if (totalDayCall > nsfwThresholdOpenyahooApplyAfterCalls) {
                Global.nsfwThresholdOpenYahoo = (float) firebaseRemoteConfig.getDouble("nsfw_threshold_openyahoo");
            }
            else {
                Global.nsfwThresholdOpenYahoo = (float) firebaseRemoteConfig.getDouble("nsfw_threshold_openyahoo_new_user");
            }
            Global.nsfwBlurLeakyBucketEnable = firebaseRemoteConfig.getBoolean("nsfw_blur_leaky_bucket_enable");
            // Mandatory face detection turns blur on and clears both stop flags, overriding
            // checkTotalCallsForShowingAds.
            if(mandatoryFaceDetection){
                Global.faceDetectionEnabled =true;
                Global.faceDetectionStopAfterSomeCalls = false;
                Global.faceDetectionStopAfterSomeDays = false;
            }

            // Saved so that later reads of preferences get the same values. "faceDetection" is
            // saved as mandatory OR the user's choice, so a mandatory config rewrites a disabled
            // preference to true.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit()
                    .putInt("random_max_endcall_to_continue", randomMaxEndCallToContinue)
                    .putFloat("transparent_value_blur", blurTransparency)
                    .putInt("face_detection_check_frequency", faceDetectionCheckFrequency)
                    .putBoolean("face_detection_feature_enabled", faceDetectionFeatureEnabled)
                    .putInt("EXTRA_VIDEO_START_BITRATE_CUSTOM", videoBitrateStart)
                    .putInt("EXTRA_VIDEO_MAX_BITRATE_CUSTOM", videoBitrateMax)
                    .putBoolean("enable_other_ads_network", enable_other_ads_network)
                    .putLong("loaded_ads_buffer_time", loadedAdsBufferTime)
                    .putInt("face_detection_blur_remove_enable_after_seconds", faceDetectionBlurRemoveEnableAfterSeconds)
                    .putFloat("minFaceSize", minFaceSize)
                    .putBoolean("nsfw_remote_detection_enabled", nsfwRemoteDetectionEnabled)
                    .putBoolean("nsfw_local_detection_enabled", nsfwLocalDetectionEnabled)
                    .putFloat("nsfw_threshold_remote_class_0", nsfwThresholdRemoteClass0)
                    .putFloat("nsfw_threshold_remote_class_1", nsfwThresholdRemoteClass1)
                    .putFloat("nsfw_threshold_local_class_0", nsfwThresholdLocalClass0)
                    .putFloat("nsfw_threshold_local_class_1", nsfwThresholdLocalClass1)
                    .putInt("nsfw_max_fps_remote", nsfwMaxFpsRemote)
                    .putInt("nsfw_max_fps_local", nsfwMaxFpsLocal)
                    .putInt("face_detection_max_fps", faceDetectionMaxFps)
                    .putBoolean("enable_greedygame_appopenads", enable_greedygame_appopenads)
                    .putBoolean("faceDetection", mandatoryFaceDetection || faceDetection)
                    .putLong("nsfw_max_blur_time", nsfwMaxBlurTime)
                    .apply();

            if(isRemoteActivated){
                invalidateOptionsMenu();
            }
            // The custom icon mode shows the animated icon and fills the ad container with the
            // custom link image.
            if(enable_custom_ad_icon) {
                enableAdIconADT();
                ggBackFillDisplayImages(getApplicationContext());
            }
        }
    }


    /**
     * Starts LevelPlay only when other ad networks are allowed and either LevelPlay interstitials
     * or banners are enabled. It is called once consent allows ads.
     */
    private void initializeMobileAdsSdk() {
        if (enable_other_ads_network && (ironsource_network_enabled || ironsource_banner_enabled)) {
            final MainActivity activity = this;
            // LevelPlay.init is called from a new thread, and its success callback then loads the
            // first interstitial and banner.
            final Thread initThread = new Thread(() -> {
                List<LevelPlay.AdFormat> legacyAdFormats = Arrays.asList(LevelPlay.AdFormat.INTERSTITIAL, LevelPlay.AdFormat.BANNER);
                LevelPlayInitRequest initRequest = new LevelPlayInitRequest.Builder("YOUR_LEVELPLAY_APP_KEY")
                        .build();
                LevelPlayInitListener initListener = new LevelPlayInitListener() {
                    @Override
                    public void onInitSuccess(@NonNull LevelPlayConfiguration configuration) {
                        // CallActivity.ironSourceInitialised is the flag that loadNativeOrBannerAd
                        // checks before it builds any LevelPlay banner.
                        CallActivity.ironSourceInitialised = true;
                        activity.loadInterstitialAd();
                        activity.loadNativeOrBannerAd(ironsource_banner_enabled);
                    }

                    @Override
                    public void onInitFailed(@NonNull LevelPlayInitError error) {
                        error.getErrorMessage();
                    }
                };

                LevelPlay.init(activity.getApplicationContext(), initRequest, initListener);
            });
            initThread.start();
        }
        // If init already succeeded earlier in the process, the banner is requested right away.
        if(enable_other_ads_network && CallActivity.ironSourceInitialised){
            loadNativeOrBannerAd(ironsource_banner_enabled);
        }
    }

    /**
     * Stops automatic matching: it clears autoConnect, interrupts the countdown thread and resets
     * the UI through disconnect. Menu actions and dialogs call it first so that a match does not
     * start behind them.
     */
    private void interruptAutoConnectThread() {
        autoConnect = false;
        if (autoConnectThread != null) {
            autoConnectThread.interrupt();
            autoConnectThread = null;
        }
        disconnect(MainActivity.this, !connecting);
    }

    /**
     * Spends one reward point for a finished call when the spin rewards feature is on, never going
     * below 0, and saves the count.
     */
    private void invalidateRewardPoints() {
        // Global.lastLiveTalkTime still describes the finished call here, because onResume calls
        // this before the countdown's connect, and checkTotalCallsForShowingAds sets that value
        // back to 0.
        if (MainActivity.firebaseRemoteConfig.getBoolean("enable_feature_rewards_with_spin") && Global.lastLiveTalkTime > 0) {
            if(RewardsSpinActivity.totalRewardPoints>0) {
                RewardsSpinActivity.totalRewardPoints--;
            }
            Global.getSharedPreference(getApplicationContext()).preferences.edit().putInt(RewardsSpinActivity.REWARD_COUNT_KEY, Math.max(RewardsSpinActivity.totalRewardPoints,0)).apply();
            // The menu is rebuilt after 600 ms so that the badge in onCreateOptionsMenu shows the
            // new count.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            // refresh the reward points badge in the menu
                            invalidateOptionsMenu();
                        }
                    },600);

        }
    }

    /**
     * Chooses a banner in a fixed order: a LevelPlay banner when it is allowed, then an InMobi
     * banner, then the static backfill image. The parameter hides the field of the same name, so
     * callers pass the current flag.
     */
    final void loadNativeOrBannerAd(boolean ironsource_banner_enabled) {
        // The LevelPlay path needs an enabled banner (or a pending adaptive retry), a finished
        // init and consent. Once it is taken, the method returns even when a banner already
        // exists.
        if ((ironsource_banner_enabled  || loadDefaultBannerFormat) && CallActivity.ironSourceInitialised &&  (googleMobileAdsConsentManager != null && googleMobileAdsConsentManager.canShowAds()) ){
            // A banner is built only when none exists, so repeated calls do not stack requests.
            if(!ironSourceBannerLoaded && bannerIronSource ==null) {
                ironSourceBannerLoaded = false;
                boolean lastRequestAdaptive = loadDefaultBannerFormat;
                // The medium rectangle is built with the activity. The adaptive banner is built
                // with the application context and falls back to LevelPlayAdSize.BANNER when no
                // adaptive size is returned.
                if(!lastRequestAdaptive) {
                    LevelPlayBannerAdView.Config config = new LevelPlayBannerAdView.Config.Builder()
                            .setAdSize(LevelPlayAdSize.MEDIUM_RECTANGLE)
                            .setPlacementName("DefaultBanner")
                            .build();
                    bannerIronSource = new LevelPlayBannerAdView(this, "YOUR_MREC_AD_UNIT_ID", config);
                }else {
                    LevelPlayAdSize adaptiveAdSize = LevelPlayAdSize.createAdaptiveAdSize(getApplicationContext());
                    LevelPlayAdSize finalAdSize = adaptiveAdSize != null ? adaptiveAdSize : LevelPlayAdSize.BANNER;
                    LevelPlayBannerAdView.Config config = new LevelPlayBannerAdView.Config.Builder()
                            .setAdSize(finalAdSize)
                            .setPlacementName("DefaultBanner")
                            .build();
                    bannerIronSource = new LevelPlayBannerAdView(getApplicationContext(), "YOUR_BANNER_AD_UNIT_ID", config);
                }
                bannerIronSource.setBannerListener(new LevelPlayBannerAdViewListener() {

                    @Override
                    public void onAdLoaded(@NonNull LevelPlayAdInfo adInfo) {

                        adInfo.getAdNetwork();
                        adInfo.getInstanceName();
                        // A successful load marks the banner as shown, selects the medium
                        // rectangle for the next request, and puts the banner in place of the
                        // backfill image.
                        ironSourceBannerLoaded = true;
                        loadDefaultBannerFormat = false;
                        if(imageLayoutStaticAd!=null) {
                            imageLayoutStaticAd.setVisibility(View.INVISIBLE);
                        }
                        adContainer.setVisibility(View.VISIBLE);
                        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT
                        );
                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

                        // The container holds one ad at a time, so any earlier view is removed
                        // before the banner is added, centred.
                        if (adContainer.getChildCount() > 0) {
                            adContainer.removeAllViews();
                        }
                        if(bannerIronSource != null) {
                            adContainer.addView(bannerIronSource,params);
                        }
                    }

                    @Override
                    public void onAdLoadFailed(@NonNull LevelPlayAdError error) {
                        if (bannerIronSource != null) {
                            bannerIronSource.destroy();
                        }
                        bannerIronSource = null;
                        ironSourceBannerLoaded = false;
                        // Flips the size for the next try: a failed medium rectangle retries as
                        // adaptive, and a failed adaptive banner goes back to the medium
                        // rectangle.
                        loadDefaultBannerFormat = !(loadDefaultBannerFormat);
                        // The static backfill image fills the space until the next banner request.
                        ggBackFillDisplayImages(MainActivity.this.getApplicationContext());
                        error.getErrorMessage();
                    }

                    @Override
                    public void onAdClicked(@NonNull LevelPlayAdInfo adInfo) {
                        BannerAdEventLogger.onAdClicked(this, adInfo);
                    }

                    @Override
                    public void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo) {
                        BannerAdEventLogger.onAdDisplayed(this, adInfo);
                    }

                    @Override
                    public void onAdDisplayFailed(@NonNull LevelPlayAdInfo adInfo, @NonNull LevelPlayAdError adError) {
                        BannerAdEventLogger.onAdDisplayFailed(this, adInfo, adError);
                    }

                    @Override
                    public void onAdCollapsed(@NonNull LevelPlayAdInfo adInfo) {
                        BannerAdEventLogger.onAdCollapsed(this, adInfo);
                    }

                    @Override
                    public void onAdLeftApplication(@NonNull LevelPlayAdInfo adInfo) {
                        BannerAdEventLogger.onAdLeftApplication(this, adInfo);
                    }

                    @Override
                    public void onAdExpanded(@NonNull LevelPlayAdInfo adInfo) {
                        BannerAdEventLogger.onAdExpanded(this, adInfo);
                    }
                });
                bannerIronSource.loadAd();
            }
            return;
        }
        // InMobi is used while it has failed fewer than 4 times in a row, the count is even and
        // nonzero or below 2, or no LevelPlay banner is loaded, and consent allows ads. For
        // example, with a count of 3 and a loaded LevelPlay banner this falls through to the
        // backfill, while a count of 4 uses InMobi.
        if (inmobiBannerFailedCount < 4 && ((totalCallConnected != 0 && totalCallConnected % 2 == 0) || totalCallConnected < 2 || !ironSourceBannerLoaded)
                && googleMobileAdsConsentManager != null && googleMobileAdsConsentManager.canShowAds()) {
            setInmobiCustomBanner();
            return;
        }
        ggBackFillDisplayImages(getApplicationContext());
    }

    /**
     * Start button handler. Checks run in order: permissions, then a forced update, then a
     * suggested update, then the one-time rules dialog. Only when all pass does it connect and
     * turn on automatic matching.
     */
    private void onClickStart() {
        if (!isPermissionGranted()) {
            requestPermission();
            return;
        } else if (appUpdateHandler.isForceUpdatePending()) {
            showForceUpdateAlert();
            return;
        } else if (appUpdateHandler.consumeSuggestPending()) {
            // The NO button of this dialog calls onClickStart again, so consumeSuggestPending must
            // return false on that second pass or the dialog would return.
            suggestForUpdate();
            return;
        }
        // When the rules dialog is shown, its I UNDERSTAND button connects instead.
        if (!showAlertGoLive()) {
            connect(MainActivity.this, false);
            autoConnect = true;
        }
    }

    /**
     * Opens a URL in a Chrome custom tab. If that fails, it opens the URL with any viewer, and if
     * that also fails it shows a toast.
     */
    public static void openGameLinkInCustomWebView(Context context, String url) {
        try {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            // The package is pinned to Chrome, so without Chrome the launch throws and the
            // ACTION_VIEW fallback runs.
            customTabsIntent.intent.setPackage("com.android.chrome");
            customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER,
                    Uri.parse(Intent.URI_ANDROID_APP_SCHEME + "//" + context.getPackageName()));
            // FLAG_ACTIVITY_NEW_TASK is needed because callers such as ggBackFillDisplayImages
            // pass the application context, and starting an activity from a non-activity context
            // requires that flag.
            customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(context, Uri.parse(url));
            return;
        } catch (Exception e) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            } catch (Exception ex) {
                Toast.makeText(context, "No Activity found to handle this feature", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openProfileLogin() {
        interruptAutoConnectThread();
        Intent intent = new Intent(this, ProfileActivity.class);
        this.startActivity(intent);
        // Makes the next onResume refresh the menu, for example after a profile or login change.
        resumeFromOtherActivity = true;
    }

    private void openRewardsSpinActivity() {
        interruptAutoConnectThread();
        // Preloads an interstitial for the rewards screen, which is finished by the interstitial
        // close callback.
        loadInterstitialAd();
        Intent intent = new Intent(this, RewardsSpinActivity.class);
        this.startActivity(intent);
        resumeFromOtherActivity = true;
    }

    /**
     * The version code is read only while the static value is null, so it is looked up once per
     * process.
     */
    private void populateAppVersionCode() {
        if (appVersionCode == null) {
            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                appVersionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * signInTimestamp keeps its -1 default when there is no user or no metadata, which disables
     * every sign-in-based NSFW rule.
     */
    private void populateSignInTimestamp() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            FirebaseUserMetadata metadata = user.getMetadata();
            if (metadata != null) {
                signInTimestamp = metadata.getLastSignInTimestamp();
            }
        }
    }

    private void removeServerTimeOffsetListener() {
        if (timeOffsetRef != null && timeOffsetListener != null) {
            timeOffsetRef.removeEventListener(timeOffsetListener);
        }
    }

    /**
     * Sends the pending report stored in Global.reportedUser and may add the reported id to the
     * local block list. The pending value is cleared before the request, so each report is sent at
     * most once.
     */
    private void reportUserToServer(final Context context) {

        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... voids) {
                if (Global.reportedUser != null && !Global.reportedUser.equals("")) {
                    String reportedUser = Global.reportedUser;
                    String score = "0.0";
                    // The format is "id,action[,score]". For example, "u9,3,0.87" blocks u9 and
                    // reports it with score "0.87", while "u9,2" only blocks u9. A lone "u9", or
                    // any other action, is reported with score "0.0". A non-numeric action throws
                    // from parseInt.
                    String[] reportData = reportedUser.split(",");
                    if (reportData.length > 1) {
                        reportedUser = reportData[0];
                        score = reportData.length > 2 ? reportData[2] : "0.0";
                        int action = Integer.parseInt(reportData[1]);
                        if (action == 2 || action == 3) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            String blkUsers = prefs.getString("blockedUsers", null);
                            // The block list is one comma-joined string, appended to on each
                            // block. connect reads it to reject matches.
                            if (blkUsers == null) {
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("blockedUsers", reportedUser).apply();
                            } else {
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("blockedUsers", blkUsers + "," + reportedUser).apply();
                            }
                            // Action 2 is a block without a server report.
                            if (action == 2) {
                                Global.reportedUser = null;
                                return null;
                            }
                        }
                    }
                    Global.reportedUser = null;
                    Echo.Builder builder = new Echo.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null);
                    builder.setApplicationName(Utils.resolveAppCode(getApplicationContext()) + "/" + (appVersionCode % 100000));

                    Echo endpoint = builder.build();

                    ReportReq req = new ReportReq();
                    req.setId(Utils.getLiveTalkUserId(context));
                    req.setAppVersion(appVersionCode);
                    req.setToken(Utils.getFirebaseToken(context));
                    req.setRemoteId(reportedUser);
                    req.setAppPrefix(Utils.resolveAppCode(getApplicationContext()));
                    req.set("score", score);

                    try {
                        endpoint.report(req).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return e;
                    }
                }
                return null;
            }

        }.execute();
    }

    /**
     * Lets premium users choose a gender to match with. Default-provider users get a login prompt
     * instead, and other non-premium users get nothing.
     */
    private void selectPreferredGenderAlert() {
        interruptAutoConnectThread();
        // When the identity provider equals Utils.defaultUserName, the login prompt replaces the
        // gender list.
        if(Utils.defaultUserName.equals(Utils.getIdentityProvider(MainActivity.this))){
            // default user: show login
            showLoginAlert();
            return;
        }
        if (!mIsPremium) {
            return;
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setIcon(R.drawable.ic_gender_preference);
        adb.setTitle("Select gender to connect with");
        final ArrayAdapter adapter = new ArrayAdapter(
                MainActivity.this, android.R.layout.select_dialog_singlechoice);
        adapter.add("Both");
        adapter.add("Male");
        adapter.add("Female");
        adb.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        adb.setAdapter(adapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Only "Male" and "Female" are saved; choosing "Both" stores nothing and only
                // shows the message.
                String gender = (String) adapter.getItem(which);
                if (!gender.equals("Both")) {
                    Utils.setPreferredGender(gender, getApplicationContext());
                    textViewAlertMessage("Selected gender preference : " + gender);
                } else {
                    textViewAlertMessage("Selected gender preference : Both");
                }
            }
        });
        AlertDialog myDialog = adb.create();
        myDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        adb.show();
    }

    /**
     * Shows one of the loading animations at random. nextInt(23) + 1 gives indices 1 to 23 of the
     * 24 names.
     */
    private void setAnimationString() {
        Random r = new Random();
        int elIndex = r.nextInt(INDICATORS.length - 1) + 1;
        String indicator = INDICATORS[elIndex];
        avloadingIndicatorView.setIndicator(indicator);
        avloadingIndicatorView.show();
    }

    /**
     * Gathers ad consent through GoogleMobileAdsConsentManager. LevelPlay starts either from
     * consent given in an earlier session (the check below) or from the result of this gathering.
     */
    private void showAdsConsentForm() {
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        final MainActivity activity = this;
        googleMobileAdsConsentManager.gatherConsent(
                this,
                error -> {
                    if (error != null) {
                        // Consent not obtained in current session.
                        String.format(
                                "%s: %s", error.getErrorCode(), error.getMessage());
                    }

                    // Ads start only when consent allows them, whether or not gathering reported
                    // an error.
                    if (googleMobileAdsConsentManager.canShowAds()) {
                        activity.initializeMobileAdsSdk();
                    }

                    // The privacy options menu item depends on this answer, so the menu is
                    // rebuilt.
                    if (googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
                        invalidateOptionsMenu();
                    }
                });

        // Attempt to load ads using consent obtained in the previous session.
        if (googleMobileAdsConsentManager.canShowAds()) {
            initializeMobileAdsSdk();
        }
    }

    /**
     * A forced update has only an OK button, and the update flow starts only if the activity is
     * not closing.
     */
    private void showForceUpdateAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle("Unsupported Version");
        builder.setMessage("You need to update this application to continue using it, current version is no longer supported.");
        final MainActivity activity = this;
        builder.setPositiveButton("OK", (dialog, which) -> {
            if (!activity.isFinishing()) {
                appUpdateHandler.startUpdateFlow();
            }
        });
        builder.create().show();
    }

    private void suggestForUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle("Update available");
        builder.setMessage("New version of this application is available, would you like to install it now?");
        final MainActivity activity = this;
        builder.setPositiveButton("YES", (dialog, which) -> {
            if (!activity.isFinishing()) {
                appUpdateHandler.startUpdateFlow();
            }
        });
        // Declining a suggested update goes back into onClickStart, so matching continues from the
        // start button's checks.
        builder.setNeutralButton("NO", (dialog, which) -> {
            dialog.dismiss();
            onClickStart();
        });
        builder.create().show();
    }

    /**
     * Called from the countdown thread. It posts to the UI thread, shows the loader with the
     * remaining seconds, and enables cancel. The wording differs for app code "ac".
     */
    private void showCountdown(int time) {
        runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {

                findViewById(R.id.startButton).setVisibility(View.INVISIBLE);
                findViewById(R.id.cancelButton).setEnabled(true);
                findViewById(R.id.cancelButton).setVisibility(View.VISIBLE);
                // Start Loader
                TextView textView  = findViewById(R.id.loaderText);
                textView.setVisibility(View.VISIBLE);
                if("ac".equals(Utils.resolveAppCode(getApplicationContext()))){
                    textView.setText("Matching starts in " + time + " secs");
                }else{
                    textView.setText("Starting in " + time + " sec");
                }
                findViewById(R.id.loaderLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.homeLayout).setVisibility(View.INVISIBLE);
            }
        }));
    }

    /**
     * Shows the premium offer at most once every four days, unless alertInstantly is set. The very
     * first call only records the time and shows nothing.
     */
    public void alertPremiumUser(boolean alertInstantly) {
        if (mIsPremium) {
            return;
        }
        long lastAlertShown = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("lastAlertShown", 0);
        long currentTime = System.currentTimeMillis();
        if (lastAlertShown == 0) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putLong("lastAlertShown", currentTime).apply();
        } else {
            // 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms, which fits in an int before being added to
            // the long timestamp.
            if (alertInstantly || (currentTime > (lastAlertShown + 4 * 24 * 60 * 60 * 1000))) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putLong("lastAlertShown", currentTime).apply();
                showPremiumPlan();
            }
        }
    }

    /**
     * Matching needs camera and microphone on every API level, plus BLUETOOTH_CONNECT on API 31
     * and above. Notification permission is requested elsewhere but not required here.
     */
    public boolean isPermissionGranted() {
        boolean cameraPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean recordAudioPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        boolean bluetoothConnectPermissionGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        return cameraPermissionGranted && recordAudioPermissionGranted && bluetoothConnectPermissionGranted;
    }

    public void loadInmobiCustomBanner() {
        // 250 dp converted to pixels; for example, at density 2.75 that is 687.5, cut to 687.
        int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
        InMobiBanner banner = new InMobiBanner(this, 1668837652374L);
        adContainer.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                heightInPixels
        );
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // The banner is added to the container before it loads, without removing the container's
        // earlier content.
        adContainer.addView(banner, params);
        banner.load();
        banner.setListener(new BannerAdEventListener() {
            @Override
            public void onAdFetchSuccessful(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo adMetaInfo) {
                super.onAdFetchSuccessful(inMobiBanner, adMetaInfo);
            }

            @Override
            public void onRequestPayloadCreated(@NonNull byte[] bytes) {
                super.onRequestPayloadCreated(bytes);
            }

            @Override
            public void onRequestPayloadCreationFailed(@NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);

            }

            @Override
            public void onAdClicked(@NonNull InMobiBanner inMobiBanner, @NonNull Map<Object, Object> map) {
                super.onAdClicked(inMobiBanner, map);

            }

            @Override
            public void onAdImpression(@NonNull InMobiBanner inMobiBanner) {
                super.onAdImpression(inMobiBanner);

            }

            @Override
            public void onAdLoadFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
                // Counts failures in a row for loadNativeOrBannerAd's limit of 4, and fills the
                // space with the backfill image.
                inmobiBannerFailedCount++;
                ggBackFillDisplayImages(getApplicationContext());
            }

            @Override
            public void onAdLoadSucceeded(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo adMetaInfo) {
                super.onAdLoadSucceeded(inMobiBanner, adMetaInfo);
                // Any success resets the failure count to 0.
                inmobiBannerFailedCount = 0;
            }

        });
    }

    public void loadInterstitialAd() {
        // Only one interstitial request runs at a time. adIsLoading is set where a load is
        // requested and cleared by the load, close, display failure and load failure callbacks.
        if (adIsLoading) {
            return;
        }
        if(googleMobileAdsConsentManager != null && !googleMobileAdsConsentManager.canShowAds())
        {
            return;
        }
        // If no ad is due for this call but the current ad is not ready, the flag is forced on so
        // that a fresh load starts below.
        if(!Global.showAdmobAds && levelPlayInterstitialAd!=null && !levelPlayInterstitialAd.isAdReady())
        {
            Global.showAdmobAds = true;
        }
        if ((Global.showAdmobAds && enable_other_ads_network)) {
            // A ready ad is kept instead of being replaced.
            if (levelPlayInterstitialAd != null && levelPlayInterstitialAd.isAdReady()) {
                return;
            }
            adIsLoading = true;
            // A new ad object is created for each load; the callbacks below set the static field
            // back to null when it is closed or fails.
            levelPlayInterstitialAd = new LevelPlayInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID");

            LevelPlayInterstitialAdListener interstitialAdListener = new LevelPlayInterstitialAdListener() {

                @Override
                public void onAdLoaded(@NonNull LevelPlayAdInfo adInfo) {
                    adInfo.getAdNetwork();
                    adIsLoading = false;
                }

                @Override
                public void onAdClicked(@NonNull LevelPlayAdInfo adInfo) {
                    interstitialevents.InterstitialAdEventLogger.onAdClicked(this, adInfo);
                }

                @Override
                public void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo) {
                }

                @Override
                public void onAdDisplayFailed(@NonNull LevelPlayAdError adError, @NonNull LevelPlayAdInfo adInfo) {
                    interstitialevents.InterstitialAdEventLogger.onAdDisplayFailed(this, adError, adInfo);
                    // The screen that showed the ad is closed: the spin screen always, and the
                    // call end screen when auto_continue_callend_activity is set; otherwise the
                    // end screen drops its please-wait overlay so Continue and back work again.
                    if (otherActivityInstance instanceof RewardsSpinActivity) {
                        otherActivityInstance.finish();
                    } else if (otherActivityInstance instanceof LocalCallEndAlert) {
                        if (firebaseRemoteConfig.getBoolean("auto_continue_callend_activity")) {
                            otherActivityInstance.finish();
                        } else {
                            ((LocalCallEndAlert) otherActivityInstance).hidePleaseWaitView();
                        }
                    }
                    levelPlayInterstitialAd = null;
                    adIsLoading = false;
                }

                @Override
                public void onAdClosed(@NonNull LevelPlayAdInfo adInfo) {
                    interstitialevents.InterstitialAdEventLogger.onAdClosed(this, adInfo);
                    if (otherActivityInstance instanceof RewardsSpinActivity) {
                        otherActivityInstance.finish();
                    } else if (otherActivityInstance instanceof LocalCallEndAlert) {
                        if (firebaseRemoteConfig.getBoolean("auto_continue_callend_activity")) {
                            otherActivityInstance.finish();
                        } else {
                            ((LocalCallEndAlert) otherActivityInstance).hidePleaseWaitView();
                        }
                    }
                    levelPlayInterstitialAd = null;
                    adIsLoading = false;
                }

                @Override
                public void onAdInfoChanged(@NonNull LevelPlayAdInfo adInfo) {
                    interstitialevents.InterstitialAdEventLogger.onAdInfoChanged(this, adInfo);
                }

                @Override
                public void onAdLoadFailed(@NonNull LevelPlayAdError adError) {

                    adError.getErrorMessage();
                    // After a load failure, adIsLoading is cleared, so the next connect or rewards
                    // screen can try again.
                    levelPlayInterstitialAd = null;
                    adIsLoading = false;
                }

            };
            levelPlayInterstitialAd.setListener(interstitialAdListener);
            levelPlayInterstitialAd.loadAd();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first cancels automatic matching. After that, app code "az" shows the exit dialog,
        // and app code "ac" needs a second press, which onPause resets.
        if (autoConnect) {
            interruptAutoConnectThread();
        } else if ("az".equals(Utils.resolveAppCode(getApplicationContext()))) {
            showExitAlert();
        } else if ("ac".equals(Utils.resolveAppCode(getApplicationContext())) && !backPressed) {
            backPressed = true;
            textViewAlertMessage("Press again to exit");
        } else {
            super.onBackPressed();
        }
    }

    public void openLink(String url) {
        interruptAutoConnectThread();
        try {
            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            textViewAlertMessage("No any activity found to open this link");
        }
    }

    /**
     * The share sheet opens only after the user confirms the explanation dialog, and automatic
     * matching is stopped before the dialog appears.
     */
    public void onClickShareLink(View view) {
        interruptAutoConnectThread();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setMessage("Share this app with your friends and get more chance to meet highly recommended people.");
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, Utils.getShareMessage(getApplicationContext()));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Sets up the screen. It asks for permissions, starts ad consent, loads remote config,
     * installs the shared token callback, prefetches an expired token, wires the buttons and syncs
     * the push token. It resets the per-session ad count and daily counters, starts the
     * server-time listener, and creates AppUpdateHandler, which onResume uses next.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
        // Only asks here; the start button checks again, so matching cannot begin without the
        // permissions.
        if (!isPermissionGranted()) {
            requestPermission();
        }
        showAdsConsentForm();
        populateSignInTimestamp();
        // Reset to null here; initializeFirebaseRemoteData sets it again once config values are
        // read.
        Global.enableOtherAdsNetwork = null;
        FirebaseCrashlytics.getInstance().setUserId(Utils.getLiveTalkUserId(getApplicationContext()));
        initFirebaseRemoteConfig();
        populateAppVersionCode();
        // One callback serves every token request. It always clears fetchingFirebaseToken, and it
        // only reconnects or resets the UI when a connect attempt is waiting on the token.
        this.tokenResultOnCompleteListener = new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                fetchingFirebaseToken = false;
                if (task.isSuccessful() && task.getResult() != null) {
                    Utils.saveFirebaseToken(task.getResult().getToken(), MainActivity.this);
                    // On success, the waiting attempt is retried with isReattempt set, so a second
                    // rejection from the server ends the attempt.
                    if (tokenExpiredWhenConnecting) {
                        tokenExpiredWhenConnecting = false;
                        connect(MainActivity.this, true);
                    }
                } else {
                    // On failure, the waiting attempt is dropped and the home screen comes back
                    // with a network message.
                    if (tokenExpiredWhenConnecting) {
                        tokenExpiredWhenConnecting = false;
                        disconnect(MainActivity.this, true);
                        textViewAlertMessage("Could not reach server, check your internet connection.");
                    }

                }
            }
        };

        // Refreshes an expired token at startup. No connect is waiting, so the callback only saves
        // the token.
        if (System.currentTimeMillis() + Utils.getServerTimeOffset(MainActivity.this) > Utils.getFirebaseTokenExpiry(MainActivity.this)) {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                fetchingFirebaseToken = true;
                FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).addOnCompleteListener(tokenResultOnCompleteListener);
            }
        }
        // The random loading animation is only set up for app code "az".
        if ("az".equals(Utils.resolveAppCode(getApplicationContext()))) {
            avloadingIndicatorView = findViewById(R.id.loadingIndicator);
            setAnimationString();
        }

        final MainActivity activity = this;
        TextView start = findViewById(R.id.startButton);
        start.setOnClickListener(view -> activity.onClickStart());
        start.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.start_button_anim));

        adContainer = findViewById(R.id.adContainer);
        imageLayoutStaticAd = findViewById(R.id.adIconView);

        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interruptAutoConnectThread();
            }
        });

        showNotificationAlert(getIntent());
        // Stores the push token as GCM_ID. Once the synced flag is set, only a changed token
        // replaces a stored one. Before that, any token is stored, and the flag is set even when
        // the token is null.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    String token = task.getResult();
                    if (PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext()).getBoolean("IS_FCM_TOKEN_SYNCD", false)) {
                        String oldToken = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("GCM_ID", null);
                        if (oldToken != null) {
                            if (token != null && !oldToken.equals(token)) {
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("GCM_ID", token).putBoolean("IS_FCM_TOKEN_SYNCD", true).apply();
                            }
                        }
                    } else {
                        if (token != null) {
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("GCM_ID", token).putBoolean("IS_FCM_TOKEN_SYNCD", true).apply();
                        } else {
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("IS_FCM_TOKEN_SYNCD", true).apply();
                        }
                    }
                }
            }
        });

        // Starts a new ad-cap session for this activity instance, while the total call count
        // carries over.
        totalAdsShownExp = 0;
        oldTotalCallConnected = totalCallConnected;
        autoConnect = false;
        // Must run before the config listeners, which read totalDayCall when choosing the NSFW
        // threshold.
        getTotalDayCalls();
        addServerTimeOffsetListener();
        appUpdateHandler = new AppUpdateHandler(MainActivity.this, firebaseRemoteConfig);
    }

    /**
     * Builds the menu from remote config and user state. The premium item shows only for app codes
     * "ac" and "lt" when purchases are set up, and the blur toggle only for anonymous users. The
     * game zone button and spin button are never both visible, and the rewards icon gets a badge
     * with the current points.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        if (MainActivity.firebaseRemoteConfig.getBoolean("in_app_purchase_enable") && mSetupSuccess && Utils.resolveAppCode(getApplicationContext()).equals("ac")) {
            menu.findItem(R.id.actionPremium).setVisible(true);
        } else if (MainActivity.firebaseRemoteConfig.getBoolean("in_app_purchase_enable") && mSetupSuccess && Utils.resolveAppCode(getApplicationContext()).equals("az")) {
            menu.findItem(R.id.actionPremium).setVisible(false);
        } else if ((MainActivity.firebaseRemoteConfig.getBoolean("in_app_purchase_enable") && mSetupSuccess && Utils.resolveAppCode(getApplicationContext()).equals("lt"))) {
            menu.findItem(R.id.actionPremium).setVisible(true);
        } else {
            menu.findItem(R.id.actionPremium).setVisible(false);
        }
        // The check mark mirrors faceDetection, which showFaceDetectionDialog flips before it
        // rebuilds the menu.
        if (firebaseRemoteConfig.getBoolean("face_detection_feature_enabled") && "anonymous".equals(Utils.getIdentityProvider(MainActivity.this))) {
            menu.findItem(R.id.actionFaceDetection).setVisible(true);
            menu.findItem(R.id.actionFaceDetection).setChecked(faceDetection);
        } else {
            menu.findItem(R.id.actionFaceDetection).setVisible(false);
        }
        MenuItem prof = menu.findItem(R.id.actionProfile).setVisible(true);
        if (Utils.getGender(getApplicationContext()).equals("male")) {
            prof.setIcon(R.drawable.ic_profile_male);
        }

        if (firebaseRemoteConfig.getBoolean("allow_to_select_gender_preferences") && mIsPremium) {
            menu.findItem(R.id.actionGenderPreference).setVisible(true);
        }
        if (firebaseRemoteConfig.getBoolean("action_enablechat_allow_to_show")) {
            menu.findItem(R.id.actionEnableChat).setVisible("anonymous".equals(Utils.getIdentityProvider(MainActivity.this)));
        }

        // the spin button is only shown when the game zone button is hidden
        int spinButtonVisibility = View.INVISIBLE;
        if (MainActivity.firebaseRemoteConfig.getBoolean("enable_atmegame_ads") || MainActivity.firebaseRemoteConfig.getBoolean("enable_gamezop_ads")) {
            menu.findItem(R.id.actionGameZone).setVisible(true);
            findViewById(R.id.gameZoneButton).setVisibility(View.VISIBLE);
        } else {
            menu.findItem(R.id.actionGameZone).setVisible(false);
            findViewById(R.id.gameZoneButton).setVisibility(View.INVISIBLE);
            spinButtonVisibility = View.VISIBLE;
        }
        // Shown only when the consent manager reports that privacy options are required.
        MenuItem privacyBtn = menu.findItem(R.id.actionPrivacyOptions);
        privacyBtn.setVisible(
                googleMobileAdsConsentManager != null
                        && googleMobileAdsConsentManager.isPrivacyOptionsRequired());

        if (firebaseRemoteConfig.getBoolean("enable_feature_rewards_with_spin")) {
            findViewById(R.id.spinButton).setVisibility(spinButtonVisibility);
            MenuItem rewardsItem = menu.findItem(R.id.actionRewards);
            rewardsItem.setVisible(true);
            // The rewards icon must be a LayerDrawable for MyBadge to draw the count on it.
            LayerDrawable layerDrawable = (LayerDrawable) rewardsItem.getIcon();
            MyBadge.setBadgeCount(MainActivity.this, layerDrawable, RewardsSpinActivity.totalRewardPoints);
        }
        return true;
    }

    /**
     * Detaches the server-time listener and destroys the LevelPlay banner, since both outlive the
     * activity otherwise.
     */
    @Override
    protected void onDestroy() {
        removeServerTimeOffsetListener();
        if (bannerIronSource != null) {
            bannerIronSource.destroy();
            bannerIronSource = null;
        }
        super.onDestroy();
    }

    /**
     * Opening the options menu stops automatic matching, so a match cannot start while the user
     * browses.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            interruptAutoConnectThread();
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Push notifications that reach a running activity carry their alert in the new intent.
     */
    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        showNotificationAlert(intent);
    }

    /**
     * Share, the three links, enable chat and game zone return true. The other items also act but
     * return the result of super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionShare) {
            onClickShareLink(null);
            return true;
        } else if (item.getItemId() == R.id.actionLicences) {
            openLink(getString(R.string.licences_url));
            return true;
        } else if (item.getItemId() == R.id.actionPrivacyPolicy) {
            openLink(getString(R.string.privacy_policy_url));
            return true;
        } else if (item.getItemId() == R.id.actionTerms) {
            openLink(getString(R.string.terms_url));
            return true;
        } else if (item.getItemId() == R.id.actionFaceDetection) {
            showFaceDetectionDialog(null);
        } else if (item.getItemId() == R.id.actionProfile) {
            openProfileLogin();
        } else if (item.getItemId() == R.id.actionGenderPreference) {
            selectPreferredGenderAlert();
        } else if (item.getItemId() == R.id.actionEnableChat) {
            askToEnableChat();
            return true;
        } else if (item.getItemId() == R.id.actionGameZone) {
            interruptAutoConnectThread();
            showGameZoneDialog();
            return true;
        }else if (item.getItemId() == R.id.actionPrivacyOptions) {
            if (googleMobileAdsConsentManager != null) {
                googleMobileAdsConsentManager.showPrivacyOptions(
                        this, formError -> {
                        });
            }
        }else if (item.getItemId() == R.id.actionRewards) {
            openRewardsSpinActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the rationale dialog, so a new one can be built by requestPermission when the
        // user returns.
        if (permissionRationaleDialog != null && permissionRationaleDialog.isShowing()) permissionRationaleDialog.dismiss();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isInteractive();
        // Only the countdown thread stops here. autoConnect stays set, so onResume starts a new
        // countdown.
        if (autoConnectThread != null) {
            autoConnectThread.interrupt();
            autoConnectThread = null;
        }
        // A request in flight is abandoned only when the screen has turned off.
        if (!isScreenOn && connecting) {
            disconnect(MainActivity.this);
        }
        backPressed = false;
    }

    /**
     * After a denial, either sends the user to app settings or asks again. Settings is chosen when
     * no permission needs a rationale, which happens after "don't ask again".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST) {
            if (!isPermissionGranted()) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_CONNECT))) {
                    // On API 31 and above, the message also mentions the Bluetooth permission.
                    String msg = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? getString(R.string.permissions_denied_with_bluetooth) : getString(R.string.permissions_denied);
                    new AlertDialog.Builder(this).setTitle(R.string.permission_title).setMessage(msg).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // Falls back to the general app list when the app details page
                                // cannot be opened.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                startActivity(intent);
                            }

                        }
                    }).show();
                } else {
                    requestPermission();
                }
            }
        }
    }

    /**
     * Runs after every return to this screen. It checks for updates, shows a premium offer saved
     * by the call end screen, sends a pending report and applies the premium prompts. It reloads
     * the blur setting, then either restarts the countdown or refreshes the menu.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appUpdateHandler.checkForUpdate();

        // Cleared first, so at most one premium prompt appears per resume.
        showPremiumCalled = false;
        if (LocalCallEndAlert.showPremiumPlanCallEnd) {
            showPremiumCalled = true;
            showPremiumPlan();
            LocalCallEndAlert.showPremiumPlanCallEnd = false;
        }
        reportUserToServer(getApplicationContext());
        //is true when auto connected
        if (autoConnect && !mIsPremium ) {
            // During automatic matching, the offer appears every show_premium_dialog_after_call
            // calls; for example, with 5 it appears at counts 5, 10, 15 and so on.
            if(totalCallConnected !=0 && totalCallConnected % (int)firebaseRemoteConfig.getLong("show_premium_dialog_after_call") == 0 && MainActivity.firebaseRemoteConfig.getBoolean("in_app_purchase_enable")){
                if (!showPremiumCalled) {
                    alertPremiumUser(true);
                }
                showPremiumCalled = true;
            }
        }
        // The same daily free-call cap as in connect, checked here so that the offer appears as
        // soon as the user returns.
        if(!mIsPremium && totalDayCall != 0 && totalDayCall > (int)MainActivity.firebaseRemoteConfig.getLong("allow_day_max_free_calls") && MainActivity.firebaseRemoteConfig.getBoolean("in_app_purchase_enable") && !showPremiumCalled){
            alertPremiumUser(true);
        }
        faceDetection = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("faceDetection", true);
        // Back from a call with automatic matching on: it starts a new countdown, resets the
        // banner to the medium rectangle, refreshes the banner on even counts and spends a reward
        // point.
        if (autoConnect && !connecting) {
            autoConnect();
            loadDefaultBannerFormat = false;
            if (totalCallConnected != 0 && totalCallConnected % 2 == 0 ) {
                loadNativeOrBannerAd(ironsource_banner_enabled);
            }
            invalidateRewardPoints();
        } else if (resumeFromOtherActivity) {
            // After a profile or rewards screen, only the menu is rebuilt.
            resumeFromOtherActivity = false;
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A match that arrives by push opens the call screen from CallEventsIntentService, which
        // then sends REMOTE_FOUND: the screen leaves "matching".
        IntentFilter filter = new IntentFilter("tech.renrezo.livetalk.REMOTE_FOUND");
        // On API 33 and above the receiver is registered as not exported, so only this app can
        // send it REMOTE_FOUND.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(remoteFoundReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(remoteFoundReceiver, filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart.
        unregisterReceiver(remoteFoundReceiver);
    }

    /**
     * Runs when the user leaves by Home or a similar action. A launch of the call screen is
     * recognised through startingActivity and leaves matching alone.
     */
    @Override
    protected void onUserLeaveHint() {
        if (!startingActivity) {
            if (!CallActivity.isCallActivityRunning) { // stop auto connect when the user leaves the app
                autoConnect = false;
            }
            if (autoConnectThread != null) {
                autoConnectThread.interrupt();
                autoConnectThread = null;
            }
            // Any countdown or pending request is ended when the user leaves the app.
            disconnect(MainActivity.this, true);
        }
        // Cleared on every hint, so the exemption covers only one departure.
        startingActivity = false;
    }

    /**
     * Collects every missing permission, including notifications on API 33 and above. It then asks
     * for all of them at once, behind at most one rationale dialog.
     */
    public void requestPermission() {
        boolean cameraPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean recordAudioPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        boolean bluetoothConnectPermissionGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        boolean postNotificationPermissionGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        List<String> missingPermissions = new ArrayList<>();
        if (!cameraPermissionGranted) {
            missingPermissions.add(Manifest.permission.CAMERA);
        }
        if (!recordAudioPermissionGranted) {
            missingPermissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!bluetoothConnectPermissionGranted) {
            missingPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        if(!postNotificationPermissionGranted) {
            missingPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        if (missingPermissions.size() > 0) {
            // Rationale precedence is camera, then microphone, then Bluetooth. Whichever dialog is
            // shown, its button requests the whole missing list.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                permissionRationaleDialog = new AlertDialog.Builder(this).setTitle(R.string.permission_title).setMessage(getString(R.string.camera_permission_rationale)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MainActivity.this, missingPermissions.toArray(new String[missingPermissions.size()]), PERMISSIONS_REQUEST);
                    }
                }).show();
            }else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                permissionRationaleDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.record_audio_permission_rationale)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MainActivity.this, missingPermissions.toArray(new String[missingPermissions.size()]), PERMISSIONS_REQUEST);
                    }
                }).show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_CONNECT)) {
                // The Bluetooth rationale cannot be dismissed by tapping outside, so the request
                // always follows.
                permissionRationaleDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.bluetooth_permission_rationale)).setCancelable(false).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MainActivity.this, missingPermissions.toArray(new String[missingPermissions.size()]), PERMISSIONS_REQUEST);
                    }
                }).show();
            } else {
                ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), PERMISSIONS_REQUEST);
            }
        }
    }

    /**
     * Loads an InMobi banner when enable_inmobi_custom_banner_ad is on. The SDK is initialised
     * first if needed, and the banner loads only after an init without error.
     */
    public void setInmobiCustomBanner() {
        if(firebaseRemoteConfig.getBoolean("enable_inmobi_custom_banner_ad")){
            JSONObject consentObject = new JSONObject();
            try {
                // Consent is passed as not available, with the gdpr value "0".
                consentObject.put("gdpr_consent_available", false);
                consentObject.put("gdpr", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(InMobiSdk.isSDKInitialized()){
                loadInmobiCustomBanner();
            }else {
                InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID", consentObject, new SdkInitializationListener() {
                    @Override
                    public void onInitializationComplete(@Nullable Error error) {
                        if (null != error) {
                            error.getMessage();
                        } else {
                            loadInmobiCustomBanner();
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the custom ad link from config. openLink also stops automatic matching.
     */
    public void showAdIconAds(View view) {
            String url = firebaseRemoteConfig.getString("enable_custom_link_ad_link");
        openLink(url);
    }

    /**
     * Shows the rules dialog until the user accepts it once and returns whether it applies. It
     * returns true even while the dialog is already on screen, so the caller never connects
     * directly in that case.
     */
    public boolean showAlertGoLive() {
        boolean showalert = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("showgolivealert", true);
        if (showalert) {
            if (goLiveDialog == null || !goLiveDialog.isShowing()) {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(MainActivity.this);
                alertbox.setIconAttribute(android.R.attr.alertDialogIcon);
                alertbox.setTitle(R.string.app_name);
                alertbox.setMessage("Please remember that below things are strictly forbidden so that everyone has a good time here. \n\n \uD83D\uDD1E nudity or sexual content\n\n \uD83D\uDEAD smoking, tobacco, alcohol, drugs or similar substances\n\n \uD83D\uDEAB abusive language, profanity, violence content or any kind\n\n \uD83D\uDD1E And you must be 18+ years\n");
                alertbox.setPositiveButton("I UNDERSTAND", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Acceptance is saved before connecting, so the dialog never appears
                        // again. Closing it any other way leaves the preference true.
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("showgolivealert", false).apply();
                        connect(MainActivity.this, false);
                        autoConnect = true;
                    }
                });
                goLiveDialog = alertbox.create();
                goLiveDialog.show();
            }
        }
        return showalert;
    }

    /**
     * Exit dialog for app code "az". The neutral button opens the spin game when rewards are
     * enabled, and the game zone otherwise.
     */
    public void showExitAlert() {
        AlertDialog.Builder exitAlert = new AlertDialog.Builder(MainActivity.this);
        exitAlert.setTitle(R.string.app_name);
        String neutralButton ="";
        if(firebaseRemoteConfig.getBoolean("enable_feature_rewards_with_spin")) {
            exitAlert.setMessage("Bored?\nWant to play Spin Game and win free rewards?");
            neutralButton = "\uD83C\uDFA1Spin & Win\uD83C\uDFC6";
        }else {
            exitAlert.setMessage("Are you sure to EXIT or Play Game?");
            neutralButton = "Play Game";
        }
        exitAlert.setNegativeButton("CANCEL", null);
        exitAlert.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Calls the superclass back handler directly, because this class's onBackPressed
                // would show the dialog again.
                MainActivity.super.onBackPressed();
            }
        });
        exitAlert.setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (MainActivity.firebaseRemoteConfig.getBoolean("enable_feature_rewards_with_spin")) {
                    openRewardsSpinActivity();
                }else {
                    showGameZoneDialog();
                }
            }
        });
        exitAlert.create().show();
    }

    /**
     * Explains the blur setting and offers to flip it. Default-provider users are sent to the
     * login prompt instead.
     */
    public void showFaceDetectionDialog(View view) {
        interruptAutoConnectThread();
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Blur effect");
        String message = "";
        String positiveButton = "";
        if (faceDetection) {
            message = "Blur effect enables you to see clear video only when other user is showing their face. \nBy disabling this feature, Blur effect will be removed after few seconds/calls in every video call.";
            positiveButton = "Disable";
        } else {
            message = "Blur effect enables you to see clear video only when other user is showing their face. It is recommended to keep it enabled.";
            positiveButton = "Enable";
        }
        adb.setMessage(message);
        adb.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if(Utils.defaultUserName.equals(Utils.getIdentityProvider(MainActivity.this))) {
                    // default user: ask to log in
                    askToEnableChat();
                    return;
                }
                // The new value is saved to the same preference that onResume and
                // initializeFirebaseRemoteData read, and the menu check mark is rebuilt.
                faceDetection = !faceDetection;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("faceDetection", faceDetection).apply();
                textViewAlertMessage(faceDetection ? "Blur effect will be enabled while on video chat." : "Enjoy, Blur effect will be removed while you are on video chat.");
                invalidateOptionsMenu();
            }
        });
        adb.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        adb.create().show();
    }

    /**
     * Shows the shared game zone dialog unless it is already added, flagged as showing or found by
     * its tag.
     */
    public void showGameZoneDialog() {
        try {
            Bundle bundle = new Bundle();
            if (!gameZoneDialog.isAdded() && !gameZoneDialog.showingGameDialog) {
                gameZoneDialog.setArguments(bundle);
                if(getSupportFragmentManager().findFragmentByTag("gameZoneDialog") == null){
                    gameZoneDialog.showingGameDialog = true;
                    gameZoneDialog.show(getSupportFragmentManager(), "gameZoneDialog");
                }
            }
        }catch (IllegalStateException e){
            // An IllegalStateException from show, for example after the state has been saved,
            // clears the showing flag so a later call can try again.
            gameZoneDialog.showingGameDialog = false;
        }
    }

    /**
     * The login button opens the profile screen, which also stops automatic matching.
     */
    public void showLoginAlert() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Gender preferences");
        adb.setMessage("To select preferred gender, you have to verify login");
        adb.setPositiveButton("Login", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                openProfileLogin();
            }
        });
        adb.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        adb.create().show();
    }

    /**
     * Shows a simple alert; it returns early while the activity is finishing.
     */
    public void showNotificationAlert(final String title, final String message) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder alertbox = new AlertDialog.Builder(MainActivity.this);
        alertbox.setIconAttribute(android.R.attr.alertDialogIcon);
        alertbox.setTitle(title);
        alertbox.setMessage(message);
        alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertbox.create().show();
    }

    public void showPremiumPlan(View view) {
        showPremiumPlan();
    }

    public void startSpinActivity(View view) {
        openRewardsSpinActivity();
    }

    /**
     * Posts a long Snackbar on the root layout from the UI thread, so background tasks can call it
     * directly.
     */
    public void textViewAlertMessage(final String alertMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(findViewById(R.id.rootLayout), alertMessage, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Stops automatic matching and shows the game zone dialog. Both the premium prompts and the
     * call end flag lead here.
     */
    void showPremiumPlan() {
        interruptAutoConnectThread();
        showGameZoneDialog();
    }

    /**
     * Only intents whose extras have type "NOTIFY_LIVETALK" show an alert, using their title and
     * subtitle extras.
     */
    public void showNotificationAlert(Intent intent)
    {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && "NOTIFY_LIVETALK".equals(extras.getString("type"))) {
                String title = intent.getStringExtra("title");
                String subtitle = intent.getStringExtra("subtitle");
                showNotificationAlert(title, subtitle);
            }
        }
    }
}
