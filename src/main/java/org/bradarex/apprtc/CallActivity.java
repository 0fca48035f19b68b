/*
 * Runs one peer-to-peer video or audio call from Intent extras and a JSON config string. onCreate
 * builds the renderers, the content detectors, the peer connection parameters and the signaling
 * client, then joins the room. Signaling and peer connection callbacks arrive on other threads and
 * are posted to the UI thread, where they drive the offer/answer exchange, ICE relay and the
 * connected state. Nudity and face-detection scores feed a blur overlay that uses either a
 * deadline or a leaky bucket with hysteresis. Every exit goes through disconnect, which tears down
 * once under a lock and then lets customDisconnect report the call and pick the next screen.
 * Static fields and static helpers carry call parameters and preloaded end-of-call ads between
 * activity instances.
 */
package org.bradarex.apprtc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.samples.apps.mlkit.NsfwImageProcessor;
import com.google.firebase.samples.apps.mlkit.facedetection.FaceDetectionProcessor;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.BlurImageRenderer;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.FileVideoCapturer;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.NsfwRenderer;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VisionRenderer;
import org.webrtc.l;

/**
 * Activity for peer connection call setup, call waiting
 * and call view.
 */
public class CallActivity extends Activity implements AppRTCClient.SignalingEvents,
    PeerConnectionClient.PeerConnectionEvents,
    CallFragment.OnCallEvents, FaceDetectionProcessor.FaceDetectionEvents, NsfwImageProcessor.NsfwImageEvents,
    BlurImageRenderer.BlurImageRendererEvents {
  private static final String TAG = "CallRTCClient";
  /**
   * JSON text from the OTHER_CONFIG extra. parseIntentExtras reads its keys one by one, so a key
   * that is absent or of the wrong type leaves the matching field at its default.
   */
  public static String otherConfig;
  public static boolean sessionFlag;
  /**
   * Static LevelPlay banner kept across activity instances. While it is non-null,
   * loadLevelPlayBanner returns without making another; a load failure destroys it and resets it
   * to null so a later call can try again.
   */
  public static LevelPlayBannerAdView ironSourceBannerView;
  /**
   * Created and reused by loadLevelPlayInterstitial, which skips a new load while this ad reports
   * ready.
   */
  static LevelPlayInterstitialAd ironSourceInterstitialAd;
  /**
   * Both are written by onActivityResult for request code 1 and read by createScreenCapturer,
   * which refuses to build a screen capturer unless the stored code is RESULT_OK.
   */
  private static Intent screenCaptureIntent;
  private static int screenCaptureResultCode;
  /**
   * Read from the INITIATOR extra in parseIntentExtras. trackNetworkConnection reports only for
   * the initiating side.
   */
  public static boolean initiator;
  public static String wsUrl;
  public static String iceServers;
  /**
   * Read with a default of -1 in parseIntentExtras and reset to 0 in customDisconnect. onCreate
   * swaps in the real display size only when screen capture is on and both are exactly 0, so a
   * missing extra (-1) is passed through unchanged.
   */
  public static int videoWidth;
  public static int videoHeight;
  public static Object matchingUsersObj;
  /**
   * Filled lazily by createCameraCapturer from the first enumerator passed in, then kept for the
   * process. cameraFrontFacing holds one cached answer per name and stays null until
   * isFrontFacingCamera has asked about that index.
   */
  private static String[] cameraDeviceNames;
  private static Boolean[] cameraFrontFacing;
  /**
   * Cached result of isCamera2Supported. It stays null when the check threw, so the next call asks
   * again.
   */
  private static Boolean camera2Supported;
  public static Object searchUsersObj;
  /**
   * A loaded interstitial is parked here by loadInterstitialAdsAdmobEndCall, which returns early
   * while it is non-null.
   */
  public static InterstitialAd admobInterstitialAd;
  public static AdView admobBannerAd;
  // Permissions that must be granted before a call can start
  private static final String[] requiredPermissions = {Manifest.permission.MODIFY_AUDIO_SETTINGS,
      Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET};
  /**
   * An empty string means no remote. parseIntentExtras rejects an empty value, and
   * customDisconnect clears it back to empty after each call.
   */
  public static String remoteClientId = "";
  /**
   * Static listener for friend requests, chat messages and call history. While it is null, those
   * notifications are dropped.
   */
  private static FriendsEvents friendsEventsCallback = null;
  /**
   * Copied into AnrTracker at the start of onCreate. parseIntentExtras overwrites these fields and
   * AnrTracker's fields together from the "an" and "rs" config keys, and the stored copies are
   * applied again at the next onCreate.
   */
  private static boolean anrEnabled = true;
  private static int anrMaxActivityCount = 5;
  static boolean usingTurn = false;
  static String remoteNetworkName = "Unknown";
  /**
   * getAndSet makes initializeMobileAdsSdk a one-time action per process. Every later call returns
   * at once, even if the first initialisation has not finished yet.
   */
  private static final AtomicBoolean mobileAdsInitStarted = new AtomicBoolean(false);
  /**
   * The same id is used to post and to cancel the ongoing-call notification, so all calls share
   * one notification slot.
   */
  public static int notificationId = 1234;
  /**
   * Filled from the config. For the banner, "bm" is read after "eb"; for the interstitial, "im" is
   * read after "ei"; so the later key wins when both are present. An empty banner or interstitial
   * unit sends its loader to LevelPlay when that is enabled, and an empty native unit falls back
   * to the banner loader.
   */
  public static String bannerAdUnitId = "";
  public static String interstitialAdUnitId = null;
  public static String nativeAdUnitId = null;
  /**
   * Set true once parseIntentExtras accepts the extras, and set back to false at the start of
   * customDisconnect.
   */
  public static boolean setupComplete = false;
  public static boolean callFlag = false;
  /**
   * Null until parseIntentExtras sets it. Camera switching skips its waiting period only when this
   * is TRUE. The blur dialog refuses "Disable" only when it is FALSE, so null passes that check.
   */
  public static Boolean premiumFeaturesAllowed = null;
  public static boolean configFlag = false;
  public static boolean admobBannerLoaded = false;
  public static boolean ironSourceBannerLoaded = false;
  public static boolean ironSourceInitialised = false;
  public static boolean admobNativeLoaded = false;
  public static NativeAd admobNativeAd = null;
  /**
   * Allows one fallback load per call after an ad error. It is reset to true in parseIntentExtras
   * and used up by the first banner or native failure handler that retries.
   */
  public static boolean adRetryAllowed = true;
  /**
   * The action matched by stopReceiver; a broadcast with this action ends the call while the
   * activity is in the background.
   */
  public static String notificationIdAction = "org.bradarex.apprtc.NOTIFICATION_ID";
  public static boolean sessionReady = false;
  public static boolean configReceived = false;
  /**
   * True from onCreate until onDestroy.
   */
  public static boolean isCallActivityRunning = false;
  public static boolean fullAdRunning = false;
  private CpuMonitor cpuMonitor;
  boolean blockSelected;
  ImageView blurOverlayView;
  /**
   * Only live-talk calls run content detection and show the report and add-friend buttons, and for
   * them the remote name starts as a placeholder.
   */
  public boolean liveTalkMode;
  private Timer connectionTimeoutTimer;
  private Timer allowDisconnectTimer;
  TextView callStatusText;
  private Timer callTimer;
  /**
   * True for MEDIA_PLAYER calls. In this mode wsUrl is also the video URL handed to
   * MediaPlayerHelper, the remote id is taken from its last path segment, and face detection and
   * remote nudity detection are turned off.
   */
  private boolean mediaPlayerMode;
  private boolean friendsFeatureEnabled;
  private boolean allowAddingFriend;
  /**
   * Created near the end of onCreate and set to null by disconnect. Callbacks posted to the UI
   * thread check it for null, because events can arrive after disconnect has cleared it.
   */
  @Nullable
  PeerConnectionClient peerConnectionClient;
  private String remoteUserId;
  /**
   * Built in onCreate; disconnect disconnects it from the room and clears it. The send methods
   * return quietly once it is null.
   */
  @Nullable
  AppRTCClient signalingClient;
  private String remoteName;
  /**
   * Null until onConnectedToRoom. onRemoteDescription and onLocalDescription read its initiator
   * flag, so they rely on the room having been joined first.
   */
  @Nullable
  AppRTCClient.SignalingParameters signalingParameters;
  private String remoteLocation;
  /**
   * Created in startCallSession and stopped and cleared in disconnect.
   */
  @Nullable
  public AppRTCAudioManager audioManager;
  private String remotePicture;
  /**
   * Released and set to null in disconnect. UI work posted before that checks it for null.
   */
  @Nullable
  SurfaceViewRenderer remoteRenderer;
  private boolean remoteFriendsEnabled;
  @Nullable
  private SurfaceViewRenderer localRenderer;
  private String localUserName;
  @Nullable
  private VideoFileRenderer videoFileRenderer;
  private String localUserLocation;
  @Nullable
  private VisionRenderer visionRenderer;
  private String localUserPicture;
  private NsfwRenderer nsfwRemoteRenderer;
  private Toast toast;
  private BlurImageRenderer remoteBlurRenderer;
  private boolean cmdlineLaunch;
  private NsfwRenderer nsfwLocalRenderer;
  /**
   * Tracks the onStart/onStop and onResume/onPause pairs; disconnect also sets it to false.
   */
  boolean activityVisible;
  private BlurImageRenderer localBlurRenderer;
  private AppRTCClient.RoomConnectionParameters roomParams;
  @Nullable
  PeerConnectionClient.PeerConnectionParameters peerConnectionParams;
  /**
   * Set true on the UI thread when DTLS connects and false when DTLS disconnects. It selects
   * between the pre-call and in-call branches of the timers, the blur handling and the
   * waiting-period checks.
   */
  boolean connected;
  /**
   * Set by the first showErrorAndDisconnect so that only the first error is recorded. It also
   * stops stats from reaching the HUD and makes disconnect set RESULT_CANCELED.
   */
  private boolean errorOccurred;
  private ImageView remoteBlurOverlay;
  private long callStartTime;
  private View placeholderView;
  private boolean screenCapture;
  // True if the local view is swapped into fullscreen view and opposite
  // for false.
  private boolean swappedFeeds;
  private MediaPlayerHelper mediaPlayerHelper;
  CallFragment callFragment;
  Thread.UncaughtExceptionHandler previousExceptionHandler;
  private HudFragment hudFragment;
  boolean reportSelected;
  /**
   * setSwappedFeeds moves localSink and remoteSink between the two views. disconnect points both
   * at null before it releases the renderers.
   */
  private final ProxyVideoSink localSink = new ProxyVideoSink();
  final ProxyVideoSink remoteSink = new ProxyVideoSink();
  /**
   * videoSinks starts with localSink and gains the file recorder, the remote nudity detector, the
   * face detector and the remote blur renderer as onCreate creates them. localVideoSinks holds
   * only the local nudity detector and the local blur renderer.
   */
  final List<VideoSink> videoSinks = new ArrayList<>();
  final List<VideoSink> localVideoSinks = new ArrayList<>();
  private boolean fragmentsVisible = true;
  private boolean micEnabled = true;
  /**
   * Together these let only the first remote description through onRemoteDescription. A callee
   * sets answerCreated when it answers, and a caller sets remoteAnswerReceived when it applies the
   * answer.
   */
  private boolean answerCreated = false;
  private boolean remoteAnswerReceived = false;
  private float blurTransparency = 0.5f;
  private int faceCount = 0;
  private int frameCount = 0;
  private boolean faceDetectionEnabled = false;
  private boolean faceDetectionFeatureEnabled = true;
  RelativeLayout blurLayout = null;
  boolean faceDetectionStopAfterCalls = false;
  boolean faceDetectionStopAfterDays = false;
  AtomicBoolean localBlurPending = new AtomicBoolean(false);
  AtomicBoolean blurProcessingAllowed = new AtomicBoolean(true);
  /**
   * Defaults to 3600 * 10 = 36000 seconds; parseIntentExtras replaces it from Global.
   */
  int faceDetectionBlurRemoveSeconds = 3600 * 10;
  boolean nsfwBlurActive = false;
  public boolean chatEnabled = false;
  public boolean forceLogin = false;
  private boolean friendRequestNotified = false;
  private boolean friendRequestSent = false;
  private boolean friendRequestReceived = false;
  private boolean pendingAcceptFriend = false;
  private boolean friendsAccepted = false;
  private boolean fragmentsHidden = false;
  private boolean blurOverlayShown = false;
  private boolean remoteBlurShown = false;
  /**
   * Wall-clock time in milliseconds until which the remote blur stays on in deadline mode; 0 means
   * no hold is pending.
   */
  private long blurDeadline = 0L;
  /**
   * The same idea for the local blur: each positive local score pushes it to one second ahead.
   */
  private long blurRemoveTime = 0L;
  private boolean nsfwRemoteEnabled = false;
  private boolean nsfwLocalEnabled = false;
  boolean audioFocus = true;
  private int selectedReportOptions = 0;
  /**
   * Upper bound, in seconds ahead of now, beyond which blurDeadline stops growing by added hold
   * times. onCreate replaces it from Global when remote nudity detection is on.
   */
  private long maxBlurTime = 10L;
  private Snackbar snackbar = null;
  /**
   * Hysteresis thresholds for updateBlurLevel: blur turns on at 3.0 or more and off at 1.0 or
   * less, and the level is clamped to 0..10. blurLevel starts at the on threshold.
   */
  private final float blurOnLevel = 3.0f;
  private final float blurOffLevel = 1.0f;
  private final float blurMaxLevel = 10.0f;
  private float blurLevel = 3.0F;
  /**
   * Boxed flag that is only written true inside disconnectLock, so disconnect's teardown runs once
   * even when several threads call it.
   */
  public Boolean disconnected = Boolean.FALSE;
  /**
   * One shared "a dialog is open" flag for the blur, report and block dialogs. Each button and
   * cancel path resets it, and customDisconnect keeps waiting while it is set.
   */
  public Boolean dialogShowing = Boolean.FALSE;
  private final Object disconnectLock = new Object();
  /**
   * Call length in seconds. The disconnect and camera-switch waiting periods, the end-of-call
   * text, the broadcast and the analytics event all read it.
   */
  int callDurationSeconds = 0;
  /**
   * Seconds since startTimers, counted by allowDisconnectTimer until the stop waiting period no
   * longer applies.
   */
  private int elapsedSeconds = 0;
  int pingIntervalSeconds = 240;
  private boolean notificationShown = false;
  private boolean callStatsSent = false;
  /**
   * Text shown when the call ends and passed to the end-of-call screen. customDisconnect looks for
   * "disconnected" in it to tell a user hang-up from a timeout.
   */
  String disconnectMessage = "Your buddy just left";
  /**
   * Config key "t". A value of 0 means no connection timeout, and it also turns off the stop,
   * disconnect and camera-switch waiting periods.
   */
  private int connectionTimeoutSeconds = 0;
  private int audioTimeoutSeconds = 5;
  /**
   * Waiting periods in seconds from config keys "dt", "ct" and "sc": how long after connecting the
   * call may be ended, how long after start an unconnected call may be stopped, and how long after
   * connecting the camera may be switched.
   */
  private int disconnectAllowedSeconds = 3;
  private int canStopSeconds = 5;
  private int switchCameraSeconds = 10;
  /**
   * Config key "rl". The end-call screen is shown only when it equals 1; otherwise the leave
   * message is shown and the activity finishes.
   */
  private int relayLimit = 1;
  /**
   * Hang-up and report paths set this true again just before they disconnect.
   */
  boolean endCallDialogEnabled = true;

  /**
   * This receiver is registered in onPause while a call exists. It is unregistered on the first
   * broadcast, in onResume or in onDestroy, whichever comes first; unregistering a receiver that
   * is not registered throws, so each place catches.
   */
  private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
    // A broadcast whose action matches, compared without case, ends the call with the message
    // "onTaskRemoved". The receiver then removes itself, so a second broadcast is not handled.
    @Override
    public void onReceive(Context context, Intent intent) {
      AnrTracker.getInstance().logActivity(79);
      if (intent.getAction().equalsIgnoreCase(notificationIdAction)) {
        disconnectMessage = "onTaskRemoved";
        disconnect();
      }

      try {
        unregisterReceiver(stopReceiver);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Queues the blurred bitmap only when the renderer and its queue exist and the bitmap has
   * exactly the queue's width and height. Otherwise the bitmap is not queued, though the caller
   * may already have put it in an ImageView.
   */
  private void addBitmapToRenderer(BlurImageRenderer renderer, Bitmap bitmap) {
    if (renderer != null && renderer.bitmapQueue != null && bitmap.getWidth() == renderer.bitmapQueue.getWidth() && bitmap.getHeight() == renderer.bitmapQueue.getHeight()) {
      renderer.bitmapQueue.addToQueue(bitmap);
    }
  }

  // Keeps the remote blur overlay the same size as the remote renderer.
  private void setupLayoutListener() {
    // Width and height are compared with the previous bounds separately, and each change posts its
    // own update to the overlay. A resize in one direction leaves the other dimension of the
    // overlay as it was.
    remoteRenderer.addOnLayoutChangeListener((view , left , top , right , bottom , oldLeft , oldTop , oldRight , oldBottom) -> {
      if ((view.getWidth() != oldRight - oldLeft)) {
        remoteBlurOverlay.post(() -> {
          AnrTracker.getInstance().logActivity(42);
          final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) remoteBlurOverlay.getLayoutParams(); layoutParams.width = view.getWidth();
          remoteBlurOverlay.setLayoutParams(layoutParams); remoteBlurOverlay.requestLayout();
        });
      }
      if (view.getHeight() != oldBottom - oldTop) {
        remoteBlurOverlay.post(() -> {
          AnrTracker.getInstance().logActivity(42);
          final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) remoteBlurOverlay.getLayoutParams(); layoutParams.height = view.getHeight();
          remoteBlurOverlay.setLayoutParams(layoutParams); remoteBlurOverlay.requestLayout();
        });
      }
    });
  }

  private void enableStatsEvents() {
    System.currentTimeMillis();
    // Runs once the call connects. It returns if the peer connection is already gone or an error
    // was recorded; otherwise it asks for stats every 1000 ms, moves the feeds to their unswapped
    // in-call layout and starts the call timer.
    if (peerConnectionClient == null || errorOccurred) {
      return;
    }

    peerConnectionClient.enableStatsEvents(true , 1000);
    setSwappedFeeds(false /* isSwappedFeeds */);
    startCallTimer();
  }

  /**
   * Tries every front-facing camera first and then every other camera, returning the first
   * capturer that builds. A RuntimeException from createCapturer moves on to the next name, and
   * null comes back when none works. Names come from the static cache, so the list found on the
   * first call is reused later.
   */
  @Nullable
  private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
    AnrTracker.getInstance().logActivity(47);
    if (cameraDeviceNames == null) {
      cameraDeviceNames = enumerator.getDeviceNames();
      cameraFrontFacing = new Boolean[cameraDeviceNames.length];
    }
    // First, try to find front facing camera
    Logging.d(TAG , "Looking for front facing cameras.");
    for (int i = 0; i < cameraDeviceNames.length; ++i) {
      if (isFrontFacingCamera(enumerator , i)) {
        Logging.d(TAG , "Creating front facing camera capturer.");
        VideoCapturer videoCapturer = null;
        try {
          videoCapturer = enumerator.createCapturer(cameraDeviceNames[i] , null);
        } catch (RuntimeException e) {
          // Ignore
        }

        if (videoCapturer != null) {
          return videoCapturer;
        }
      }
    }

    // Front facing camera not found, try something else
    Logging.d(TAG , "Looking for other cameras.");
    for (int i = 0; i < cameraDeviceNames.length; ++i) {
      if (!isFrontFacingCamera(enumerator , i)) {
        Logging.d(TAG , "Creating other camera capturer.");
        VideoCapturer videoCapturer = null;
        try {
          videoCapturer = enumerator.createCapturer(cameraDeviceNames[i] , null);
        } catch (RuntimeException e) {
          // Ignore
        }

        if (videoCapturer != null) {
          return videoCapturer;
        }
      }
    }

    return null;
  }

  /**
   * Reads the CAPTURETOTEXTURE extra, false when absent. createVideoCapturer refuses Camera2
   * capture without it.
   */
  private boolean isCaptureToTexture() {
    return getIntent().getBooleanExtra("org.bradarex.apprtc.CAPTURETOTEXTURE" , false);
  }

  /**
   * Only valid after onActivityResult has stored the projection result. A denied request ends the
   * call at once, and if the projection stops later, its stop callback ends the call the same way.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Nullable
  private VideoCapturer createScreenCapturer() {
    if (screenCaptureResultCode != Activity.RESULT_OK) {
      showErrorAndDisconnect("User didn't give permission to capture the screen.");
      return null;
    }
    return new ScreenCapturerAndroid(screenCaptureIntent , new MediaProjection.Callback() {
      @Override
      public void onStop() {
        showErrorAndDisconnect("User revoked permission to capture the screen.");
      }
    });
  }

  /**
   * Picks the source in this order: a video file named by VIDEO_FILE_AS_CAMERA, then screen
   * capture, then Camera2, then Camera1. Each failure calls showErrorAndDisconnect and returns
   * null, so the caller only needs to check for null.
   */
  @Nullable
  final VideoCapturer createVideoCapturer() {
    final VideoCapturer videoCapturer;
    String videoFileAsCamera = getIntent().getStringExtra("org.bradarex.apprtc.VIDEO_FILE_AS_CAMERA");
    if (videoFileAsCamera != null) {
      try {
        videoCapturer = new FileVideoCapturer(videoFileAsCamera);
      } catch (IOException e) {
        showErrorAndDisconnect("Failed to open video file for emulated camera");
        return null;
      }
    } else if (screenCapture) {
      return createScreenCapturer();
    } else if (isCamera2Supported()) {
      if (!isCaptureToTexture()) {
        showErrorAndDisconnect(getString(R.string.a));
        return null;
      }

      Logging.d(TAG , "Creating capturer using camera2 API.");
      videoCapturer = createCameraCapturer(new Camera2Enumerator(this));
    } else {
      Logging.d(TAG , "Creating capturer using camera1 API.");
      videoCapturer = createCameraCapturer(new Camera1Enumerator(isCaptureToTexture()));
    }
    if (videoCapturer == null) {
      showErrorAndDisconnect("Failed to open camera");
      return null;
    }
    return videoCapturer;
  }

  /**
   * Turns off face detection and remote nudity detection for the rest of the call. The detectors
   * and the remote blur renderer are disabled, the blur layout is hidden and the local view is
   * shown; the overlay image is hidden 250 ms later and blurProcessingAllowed is cleared. Local
   * nudity detection is left running.
   */
  private void disableBlurEffects() {
    faceDetectionEnabled = false;
    nsfwRemoteEnabled = false;
    if (nsfwRemoteRenderer != null) nsfwRemoteRenderer.setEnabled(false);
    if (visionRenderer != null) visionRenderer.setEnabled(false);
    if (blurLayout != null) blurLayout.setVisibility(View.INVISIBLE);
    if (localRenderer != null) localRenderer.setVisibility(View.VISIBLE);
    new Handler().postDelayed(() -> blurOverlayView.setVisibility(View.INVISIBLE), 250L);
    if (remoteBlurRenderer != null) remoteBlurRenderer.setEnabled(false);
    blurProcessingAllowed.set(false);
  }

  /**
   * Records the message as an exception in Crashlytics before tearing the call down.
   */
  private void recordErrorAndDisconnect(String errorMessage) {
    FirebaseCrashlytics.getInstance().recordException(new Exception("disconnectWithErrorMessage:-" + errorMessage));
    disconnect();
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  private DisplayMetrics getRealDisplayMetrics() {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    WindowManager windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
    windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
    return displayMetrics;
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  private static int getSystemUiFlags() {
    return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
  }

  // Blur for the local video; the blur is held for one second after the last positive score.
  private void handleNsfwLocalResult(float nsfw) {
    // Worked example: a positive score at t=0 sets blurRemoveTime to 1000, a zero at t=600 keeps
    // the blur, and a zero at t=1200 clears it. A zero while blurRemoveTime is 0 clears at once.
    // Once connected, the blur shows the placeholder instead of remoteRenderer and is tracked by
    // remoteBlurShown; before connecting, it swaps localRenderer for the overlay and is tracked by
    // blurOverlayShown. Flags and renderer state change on the calling thread, while view changes
    // are posted to the UI thread.
    final long now = System.currentTimeMillis(); boolean disable = false;
    if (nsfw == 0.0f) {
      if (now > blurRemoveTime) {
        blurRemoveTime = 0L;
        disable = true;
      }
    } else {
      blurRemoveTime = now + 1000L;
    }
    if (connected) {
      if (disable) {
        if (remoteBlurShown) {
          remoteBlurShown = false;
          localBlurRenderer.setEnabled(false);
          runOnUiThread(() -> {
            if (remoteRenderer != null) remoteRenderer.setVisibility(View.VISIBLE);
            if (placeholderView != null) placeholderView.setVisibility(View.INVISIBLE);
          });
        }
      } else if (!remoteBlurShown) {
        remoteBlurShown = true;
        localBlurRenderer.setEnabled(true);
        runOnUiThread(() -> {
          if (placeholderView != null) placeholderView.setVisibility(View.VISIBLE);
          if (remoteRenderer != null) remoteRenderer.setVisibility(View.GONE);
        });
      }
    } else {
      if (disable) {
        if (blurOverlayShown) {
          blurOverlayShown = false;
          localBlurRenderer.setEnabled(false);
          runOnUiThread(() -> {
            if (localRenderer != null) localRenderer.setVisibility(View.VISIBLE);
            if (blurOverlayView != null) blurOverlayView.setVisibility(View.INVISIBLE);
          });
        }
      } else if (!blurOverlayShown) {
        blurOverlayShown = true;
        localBlurRenderer.setEnabled(true);
        runOnUiThread(() -> {
          if (blurOverlayView != null) blurOverlayView.setVisibility(View.VISIBLE);
          if (localRenderer != null) localRenderer.setVisibility(View.GONE);
        });
      }
    }
  }

  // Each positive score extends the blur deadline by a time that grows with the score.
  private void updateBlurWithBucket(float nsfw) {
    // In leaky-bucket mode scores go to updateBlurLevel instead. Otherwise a score below the model
    // threshold, or any score while detection is off, counts as 0. Detection being off also clears
    // the deadline, so that zero removes the blur at once.
    if (Global.nsfwBlurLeakyBucketEnable) { updateBlurLevel(nsfw); return; }
    final long now = System.currentTimeMillis();
    final boolean detectionOn = nsfwRemoteEnabled || faceDetectionEnabled;
    long holdTime = 0L;
    if (!detectionOn) {
      blurDeadline = 0L;
      nsfw = 0.0f;
    } else if (nsfw < Global.nsfwBlurThresholdForAllModel) {
      nsfw = 0.0f;
    }
    if (nsfw == 0.0f) {
      // A zero after the deadline removes the blur. A zero before it falls through to the show
      // step, so the blur stays on until the hold runs out.
      if (now > blurDeadline) {
        blurDeadline = 0L;
        if (!blurOverlayShown) return;
        blurOverlayShown = false;
        remoteBlurRenderer.setEnabled(false);
        runOnUiThread(() -> {
          if (localRenderer != null) localRenderer.setVisibility(View.VISIBLE);
          if (blurOverlayView != null) blurOverlayView.setVisibility(View.INVISIBLE);
          if (blurLayout != null) blurLayout.setVisibility(View.INVISIBLE);
        });
        return;
      }
    } else {
      // For nudity scores the hold grows with the score. Example with maxBlurTime 10: a score of
      // 0.65 at time now sets the deadline to now+1000; a score of 0.85 arriving 200 ms later adds
      // 3000, because the deadline is still under now+10000. Additions stop once the deadline
      // passes that cap. Face detection instead resets the deadline to 1000 ms ahead on each
      // positive score, without adding up.
      if (!faceDetectionEnabled) {
        if (nsfw >= 0.2f && nsfw < 0.5f) holdTime = 600L;
        else if (nsfw >= 0.5f && nsfw < 0.6f) holdTime = 800L;
        else if (nsfw >= 0.6f && nsfw < 0.7f) holdTime = 1000L;
        else if (nsfw >= 0.7f && nsfw < 0.8f) holdTime = 2000L;
        else if (nsfw >= 0.8f) holdTime = 3000L;
      } else holdTime = 1000L;
      if (blurDeadline == 0L || faceDetectionEnabled) blurDeadline = now + holdTime;
      else if (blurDeadline < now + 1000L * maxBlurTime) blurDeadline += holdTime;
    }
    // Reached with a positive score or with a deadline that has not expired. The first time, it
    // enables the remote blur renderer and swaps the local view for the overlay and blur layout.
    if (!blurOverlayShown) {
      blurOverlayShown = true;
      remoteBlurRenderer.setEnabled(true);
      runOnUiThread(() -> {
        if (blurOverlayView != null) blurOverlayView.setVisibility(View.VISIBLE);
        if (blurLayout != null) blurLayout.setVisibility(View.VISIBLE);
        if (localRenderer != null) localRenderer.setVisibility(View.GONE);
      });
    }
  }

  // Leaky bucket: scores fill the level, low scores drain it; blur switches on and off with hysteresis.
  private void updateBlurLevel(float score) {
    // Worked example starting at 3.0 with the blur showing: a score of 0.1 drains 1.5 × 0.9 = 1.35
    // to 1.65, a second 0.1 drains it to 0.3 and the blur turns off. A score at or above the
    // threshold, such as 0.9, then adds 0.9. A score between 0.2 and the threshold drains 1 −
    // score, so 0.4 drains 0.6.
    if (score >= Global.nsfwBlurThresholdForAllModel) blurLevel += score;
    else if (score <= 0.2f) blurLevel -= 1.5f * (1.0f - score);
    else blurLevel -= 1.0f - score;
    blurLevel = Math.max(0.0f, Math.min(blurMaxLevel, blurLevel));
    // One score at or above the instant threshold lifts the level straight to the on level, so a
    // single strong frame turns the blur on without waiting for the bucket to fill.
    if (score >= Global.nsfwBlurThresholdForAllModelInstant && blurLevel < blurOnLevel) {
      blurLevel = blurOnLevel;
    }

    // The gap between 1.0 and 3.0 keeps the blur from switching on and off with every frame that
    // scores near the threshold.
    if (!blurOverlayShown && blurLevel >= blurOnLevel) {
      blurOverlayShown = true; remoteBlurRenderer.setEnabled(true);
      runOnUiThread(() -> {
        if (blurOverlayView != null) blurOverlayView.setVisibility(View.VISIBLE);
        if (blurLayout != null) blurLayout.setVisibility(View.VISIBLE);
        if (localRenderer != null) localRenderer.setVisibility(View.GONE);
      });
    } else if (blurOverlayShown && blurLevel <= blurOffLevel) {
      blurOverlayShown = false;
      remoteBlurRenderer.setEnabled(false);
      runOnUiThread(() -> {
        if (localRenderer != null) localRenderer.setVisibility(View.VISIBLE);
        if (blurOverlayView != null) blurOverlayView.setVisibility(View.INVISIBLE);
        if (blurLayout != null) blurLayout.setVisibility(View.INVISIBLE);
      });
    }
  }

  private void logAudioDeviceChange(AppRTCAudioManager.AudioDevice activeDevice , Set<AppRTCAudioManager.AudioDevice> devices) {
    Objects.toString(devices);
    Objects.toString(activeDevice);
    AnrTracker.getInstance().logActivity(53);
  }

  /**
   * Posts a high-importance ongoing notification whose tap brings this activity back to the front
   * with startedFromNotification set. The channel is created on Android O and later before
   * posting, and notificationShown tells onResume, onDestroy and customDisconnect to cancel it.
   */
  private void showOngoingCallNotification() {
    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    Intent notificationIntent = new Intent(this , CallActivity.class);
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    notificationIntent.putExtra("startedFromNotification" , true);
    final int buildVer = Build.VERSION.SDK_INT;
    // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent, and Android 12 and
    // later require a mutability flag such as FLAG_IMMUTABLE.
    PendingIntent intent = PendingIntent.getActivity(
        this , 0 /* Request code */, notificationIntent ,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    if (buildVer >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel("callalertchannel" ,
          "Ongoing Call" , NotificationManager.IMPORTANCE_HIGH);
      notificationManager.createNotificationChannel(channel);
    }

    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this , "callalertchannel")
            .setSmallIcon(R.drawable.a).setContentTitle("Ongoing video call...").setStyle(
            new NotificationCompat.BigTextStyle().bigText("you may still be connected on video call. click here to start video again"))
            .setContentText("you may still be connected on video call. click here to start video call again").setAutoCancel(true);
    mBuilder.setChannelId("callalertchannel");
    mBuilder.setOngoing(true);
    mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
    mBuilder.setContentIntent(intent);
    notificationManager.notify(notificationId , mBuilder.build());
    notificationShown = true;
  }

  // Activity interfaces
  @Override
  public void onBackPressed() {
  }

  /**
   * The waiting periods apply only while connectionTimeoutSeconds is positive. Example: with
   * canStopSeconds 5, no connection yet and 2 seconds elapsed, the user sees "You can stop after 3
   * seconds" and the call goes on. After connecting, disconnectAllowedSeconds and
   * callDurationSeconds decide instead.
   */
  private void requestDisconnect() {
    endCallDialogEnabled = true;
    if (!connected && elapsedSeconds < canStopSeconds && connectionTimeoutSeconds > 0) {
      int tryAgainIn = canStopSeconds - elapsedSeconds;
      textViewAlertMessage("You can stop after " + tryAgainIn + " seconds");
      return;
    }

    if (connected && callDurationSeconds < disconnectAllowedSeconds && connectionTimeoutSeconds > 0) {
      int tryAgainIn = disconnectAllowedSeconds - callDurationSeconds;
      textViewAlertMessage("You can disconnect in " + tryAgainIn + " seconds");
      return;
    }

    disconnectMessage = "You have disconnected the call";
    disconnect();
  }

  /**
   * The timeout timer is created only when a timeout is configured. The allow-disconnect timer
   * ticks every second from one second in and counts elapsedSeconds. It cancels itself when no
   * timeout is configured or the current waiting period has passed, and after that elapsedSeconds
   * stops changing.
   */
  private void startTimers() {
    if (connectionTimeoutSeconds > 0) {
      connectionTimeoutTimer = new Timer("ConnectionTimeoutTimer");
      connectionTimeoutTimer.schedule(new ConnectionTimeOutTask() , connectionTimeoutSeconds * 1000L);
    }
    allowDisconnectTimer = new Timer("AllowDisconnectTimer");
    allowDisconnectTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        elapsedSeconds += 1;
        if (connectionTimeoutSeconds == 0 || ((connected && callDurationSeconds >= disconnectAllowedSeconds) || (!connected && elapsedSeconds >= canStopSeconds))) {
          allowDisconnectTimer.cancel();
        }
      }
    } , 1000L , 1000L);
  }

  /**
   * Runs on the UI thread, so errorOccurred is checked and set only there. The first error is
   * recorded and ends the call; later ones are dropped.
   */
  private void showErrorAndDisconnect(final String errorText) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (!errorOccurred) {
          errorOccurred = true;
          recordErrorAndDisconnect(errorText);
        }
      }
    });
  }

  /**
   * The first chat message in either direction also raises one friend-request event: type 7 when
   * the remote side has friends disabled, 0 otherwise. Every message is then forwarded, with
   * msgType 0 from sendChatMessage and 1 from onChatMsg.
   */
  private void notifyFriendsChat(final String msg , final int msgType) {
    if (friendsEventsCallback != null) {
      if (!friendRequestNotified) {
        friendRequestNotified = true;
        int friendType = 0;
        if (!remoteFriendsEnabled) friendType = 7;
        friendsEventsCallback.OnFriendReq(remoteUserId , remoteName , remotePicture , friendType);
      }
      friendsEventsCallback.OnChatMessage(remoteUserId , msg , msgType);
    }
  }

  /**
   * Reports the finished call. The duration goes to Global.lastLiveTalkTime, and a broadcast
   * limited to holders of the package's PERMISSION permission carries the call type, role, remote
   * id and duration. The same data then feeds the call-history callback.
   */
  private void sendCallBroadcast() {
    Global.lastLiveTalkTime = callDurationSeconds;
    boolean videoCall = true;
    if (peerConnectionParams != null) {
      videoCall = peerConnectionParams.videoCallEnabled;
    }
    boolean initiator = true;
    if (signalingParameters != null) {
      initiator = signalingParameters.initiator;
    }

    Intent broadcast = new Intent();
    broadcast.setAction(getPackageName() + ".WRTCBroadcastReceiver");
    broadcast.putExtra("org.bradarex.apprtc.VIDEO_CALL" , videoCall);
    broadcast.putExtra("com.tinybyte.tartc.INITIATOR" , initiator);
    broadcast.putExtra("com.tinybyte.tartc.REMOTE_CLIENT_ID" , remoteClientId);
    broadcast.putExtra("com.tinybyte.tartc.CALL_TIMER_STRING" , formatCallTime(callDurationSeconds));
    broadcast.putExtra("com.tinybyte.tartc.CALL_TIMER" , callDurationSeconds);
    broadcast.putExtra("com.tinybyte.tartc.livetalk" , getIntent().getBooleanExtra("com.tinybyte.tartc.livetalk" , false));

    // The backend time is the "ts" query parameter of the signaling URL, or 0 when it is missing.
    // A non-numeric value makes Long.parseLong throw NumberFormatException, which is not caught in
    // this method.
    long ts = 0;
    if (signalingParameters != null && signalingParameters.wssUrl != null) {
      String tStr = Uri.parse(signalingParameters.wssUrl).getQueryParameter("ts");
      if (tStr != null) {
        ts = Long.parseLong(tStr);
        broadcast.putExtra("com.tinybyte.tartc.TIME_BACKEND" , ts);
      }
    }

    sendBroadcast(broadcast , getPackageName() + ".PERMISSION");

    // Type 3 marks a call in which both sides accepted friendship; 0 is used otherwise.
    int callType = 0;
    if (friendsAccepted) callType = 3;

    notifyCallHistory(ts , callDurationSeconds , callType);
  }

  /**
   * Forwards to the static callback only when one is set.
   */
  private void notifyCallHistory(long timeBackend , int callTime , int typeOfCall) {
    if (friendsEventsCallback != null) {
      friendsEventsCallback.OnNewCallHistory(remoteUserId , remoteName ,
          remotePicture , remoteLocation , timeBackend , callTime , typeOfCall ,
          remoteFriendsEnabled);
    }
  }

  // Returns true when the required extras are missing and the activity has been finished.
  private boolean parseIntentExtras(Context context) {
    // The required extras are WS_URL, ICE_SERVERS, CLIENT_ID and a non-empty REMOTE_CLIENT_ID. If
    // any is missing, the method goes to the failure path at its end.
    boolean startedFromNotification =
        getIntent().getBooleanExtra("startedFromNotification" , false);
    final Intent intent = getIntent();
    String clientId = intent.getStringExtra("com.tinybyte.tartc.CLIENT_ID");
    remoteClientId = intent.getStringExtra("com.tinybyte.tartc.REMOTE_CLIENT_ID");
    videoWidth = intent.getIntExtra("org.bradarex.apprtc.VIDEO_WIDTH" , -1);
    videoHeight = intent.getIntExtra("org.bradarex.apprtc.VIDEO_HEIGHT" , -1);

    wsUrl = intent.getStringExtra("org.bradarex.apprtc.WS_URL");
    iceServers = intent.getStringExtra("org.bradarex.apprtc.ICE_SERVERS");
    initiator = intent.getBooleanExtra("com.tinybyte.tartc.INITIATOR" , false);
    otherConfig = intent.getStringExtra("org.bradarex.apprtc.OTHER_CONFIG");
    premiumFeaturesAllowed =
        intent.getBooleanExtra("org.bradarex.apprtc.ALLOW_PREMIUM_FEATURES" , false);

    // Reset for each call so that the network analytics of the previous call do not carry over.
    usingTurn = false;
    remoteNetworkName = "Unknown";

    if (wsUrl != null && iceServers != null && clientId != null && remoteClientId != null && !remoteClientId.equals("")) {
      if (startedFromNotification) {
        AnrTracker.getInstance().logActivity(4);
        FirebaseCrashlytics.getInstance().log("startedFromNotification is true");
      }

      setupComplete = true;
      String promoBanner = null;

      // Each key sits in its own try block, so a missing or mistyped key keeps its default without
      // stopping the rest. A config string that does not parse skips every key.
      if (otherConfig != null && otherConfig.length() != 0) {
        JSONObject jo = null;
        try {
          jo = new JSONObject(otherConfig);
        } catch (JSONException e) {
        }
        if (jo != null) {
          try {
            jo.getString("a");
          } catch (JSONException e) {
          }
          try {
            connectionTimeoutSeconds = jo.getInt("t");
          } catch (JSONException e) {
          }
          try {
            jo.getString("ab");
          } catch (JSONException e) {
          }
          try {
            jo.getString("fi");
          } catch (JSONException e) {
          }
          try {
            jo.getString("fb");
          } catch (JSONException e) {
          }
          try {
            audioTimeoutSeconds = jo.getInt("at");
          } catch (JSONException e) {
          }
          try {
            disconnectAllowedSeconds = jo.getInt("dt");
          } catch (JSONException e) {
          }
          try {
            pingIntervalSeconds = jo.getInt("pt");
          } catch (JSONException e) {
          }
          try {
            canStopSeconds = jo.getInt("ct");
          } catch (JSONException e) {
          }
          try {
            relayLimit = jo.getInt("rl");
          } catch (JSONException e) {
          }
          try {
            promoBanner = jo.getString("pb");
            jo.getString("pi");
          } catch (JSONException e) {
          }
          try {
            switchCameraSeconds = jo.getInt("sc");
          } catch (JSONException e) {
          }
          try {
            bannerAdUnitId = jo.getString("eb");
          } catch (final JSONException ignored) {
          }
          try {
            interstitialAdUnitId = jo.getString("ei");
          } catch (final JSONException ignored) {
          }
          try {
            nativeAdUnitId = jo.getString("nm");
          } catch (final JSONException ignored) {
          }
          try {
            interstitialAdUnitId = jo.getString("im");
          } catch (final JSONException ignored) {
          }
          try {
            bannerAdUnitId = jo.getString("bm");
          } catch (final JSONException ignored) {
          }
          // Both values are written into AnrTracker and the static copies. A config that parsed
          // but lacks these keys gives false and -1.
          AnrTracker.enabled = anrEnabled = jo.optBoolean("an" , false);
          AnrTracker.maxActivityCount = anrMaxActivityCount = jo.optInt("rs" , -1);
        }
      }

      // Gives a fresh retry allowance for this call, then preloads ads for the end-of-call screen.
      // With a promo banner ("pb") only a banner is loaded; otherwise the native ad comes first,
      // with the banner as its fallback.
      adRetryAllowed = true;
      AnrTracker.getInstance().logActivity(5);
      loadInterstitialAdsAdmobEndCall(interstitialAdUnitId , this);
      if (promoBanner == null) {
        loadNativeOrBannerAdsAdmobEndCall(bannerAdUnitId , this , nativeAdUnitId);
      } else {
        loadBannerAdsAdmobEndCall(bannerAdUnitId , this , nativeAdUnitId);
      }
      blurTransparency = Global.blurTransparency;

      // Face detection follows the saved preference only on video calls. Media player mode then
      // turns both the preference and the feature flag off.
      if (intent.getBooleanExtra("org.bradarex.apprtc.VIDEO_CALL" , true)) {
        faceDetectionEnabled = Global.getSharedPreference(this).isFaceDetectionEnabled();
      }
      faceDetectionFeatureEnabled = Global.faceDetectionFeatureEnabled;
      if (mediaPlayerMode) { // Disable face detection for media player
        faceDetectionEnabled = false;
        faceDetectionFeatureEnabled = false;
      }
      faceDetectionStopAfterCalls = Global.faceDetectionStopAfterSomeCalls;
      faceDetectionStopAfterDays = Global.faceDetectionStopAfterSomeDays;
      faceDetectionBlurRemoveSeconds = Global.faceDetectionBlurRemoveEnableAfterSeconds;

      friendsFeatureEnabled = intent.getBooleanExtra("com.tinybyte.tartc.FRIENDS_FEATURE_ENABLED" , false);
      allowAddingFriend = intent.getBooleanExtra("com.tinybyte.tartc.ALLOW_ADDING_FRIEND" , false);
      return false;
    }

    // Failure path: the values are recorded, with the ICE servers only as "set" or "null", and the
    // call notification is cancelled. The app's launcher activity is then started in a new task
    // and this activity finishes; onCreate returns when this method gives true.
    AnrTracker.getInstance().logActivity(3);
    String intentLog = "App crashed(onCreate). startedfromNotification:" +
        startedFromNotification + ", connected = " + connected + ",  initiator = " +
        initiator + ", wsUrl=" + wsUrl + ", iceServers=" + (iceServers == null ? "null" : "set") + ",clientId=" +
        clientId + ",remoteClientId=" + remoteClientId;
    FirebaseCrashlytics.getInstance().recordException(new Exception(intentLog));

    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notificationId);

    Intent launchIntent =
        context.getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
    if (launchIntent != null) {
      try {
        if (launchIntent.getComponent() != null) {
          Intent restartApp = new Intent(context , Class.forName(launchIntent.getComponent().getClassName()));
          restartApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(restartApp);
        }
      } catch (ClassNotFoundException e) {
      }
    }

    finish();
    return true;
  }

  /**
   * Camera capture stops while the activity is hidden, but screen capture keeps running. CPU
   * monitoring pauses until onStart.
   */
  @Override
  public void onStop() {
    super.onStop();
    activityVisible = false;
    if (peerConnectionClient != null && !screenCapture) {
      peerConnectionClient.stopVideoSource();
    }
    if (cpuMonitor != null) {
      cpuMonitor.pause();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    activityVisible = true;
    if (peerConnectionClient != null && !screenCapture) {
      peerConnectionClient.startVideoSource();
    }
    if (cpuMonitor != null) cpuMonitor.resume();
  }

  /**
   * While a call exists, pausing stops the video source, registers stopReceiver and posts the
   * ongoing-call notification. On Android 14 and later, apps targeting it must say whether a
   * runtime receiver is exported, hence the NOT_EXPORTED flag.
   */
  @Override
  public void onPause() {
    super.onPause();
    AnrTracker.getInstance().logActivity(49);
    activityVisible = false;
    if (peerConnectionClient != null) {
      peerConnectionClient.stopVideoSource();
      notificationShown = true;
      try {
        IntentFilter filter = new IntentFilter(notificationIdAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
          registerReceiver(stopReceiver , filter , Context.RECEIVER_NOT_EXPORTED);
        } else {
          registerReceiver(stopReceiver , filter);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      showOngoingCallNotification();
    }
  }

  /**
   * Unlike onStart, this restarts the video source even for screen capture. If a notification was
   * posted, it is cancelled and the receiver removed; the catch covers the case where the first
   * broadcast already unregistered it.
   */
  @Override
  public void onResume() {
    super.onResume();
    AnrTracker.getInstance().logActivity(50);
    activityVisible = true;
    if (peerConnectionClient != null) {
      peerConnectionClient.startVideoSource();
    }
    if (notificationShown) {
      AnrTracker.getInstance().logActivity(44);
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notificationId);
      notificationShown = false;
      try {
        unregisterReceiver(stopReceiver);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Restores the earlier default exception handler, then tears the call down; disconnect does
   * nothing if it already ran.
   */
  @Override
  protected void onDestroy() {
    AnrTracker.getInstance().logActivity(48);
    isCallActivityRunning = false;
    Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);
    disconnect();
    if (toast != null) {
      toast.cancel();
    }
    activityVisible = false;
    if (notificationShown) {
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notificationId);
      try {
        unregisterReceiver(stopReceiver);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    super.onDestroy();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Works in a fixed order: window flags, intent parsing, renderers and detectors, the
    // permission check, peer connection parameters, the signaling client, fragments and the peer
    // connection factory. Then it starts the session or requests screen capture, and last sets up
    // the layout listener and timers. An early return leaves the later fields null.
    super.onCreate(savedInstanceState);
    AnrTracker.enabled = anrEnabled;
    AnrTracker.maxActivityCount = anrMaxActivityCount;
    AnrTracker.getInstance().logActivity(1);
    isCallActivityRunning = true;
    // Saved so that onDestroy can put it back.
    previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler(this));
    BlurHelper.init(this);
    AnrTracker.getInstance().logActivity(2);
    // Set window styles for fullscreen-window size. Needs to be done before
    // adding content.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    getWindow().getDecorView().setSystemUiVisibility(getSystemUiFlags());
    setContentView(R.layout.a);

    // We don't want screenshot in recent activity or on screen
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE ,
        WindowManager.LayoutParams.FLAG_SECURE);

    blurOverlayView = findViewById(R.id.m);

    final Intent intent = getIntent();
    mediaPlayerMode = intent.getBooleanExtra("com.tinybyte.tartc.MEDIA_PLAYER" , false);
    String clientId = intent.getStringExtra("com.tinybyte.tartc.CLIENT_ID");
    remoteClientId = intent.getStringExtra("com.tinybyte.tartc.REMOTE_CLIENT_ID");

    // parseIntentExtras has already called finish() when it returns true.
    if (parseIntentExtras(this)) return;

    connected = false;
    signalingParameters = null;
    // Create video renderers.
    remoteRenderer = findViewById(R.id.Y);
    localRenderer = findViewById(R.id.O);
    blurLayout = findViewById(R.id.n);
    callStatusText = findViewById(R.id.B);

    callFragment = new CallFragment();
    hudFragment = new HudFragment();

    // Show/hide call control fragment on view click
    final View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (disconnected) {
          return;
        }
        toggleFragments();
      }
    };

    // Taps on the local view or the blur overlay show or hide the call controls, and so do taps on
    // the media-player surface in that mode. Taps do nothing after disconnect.
    localRenderer.setOnClickListener(listener);
    blurOverlayView.setOnClickListener(listener);
    if (mediaPlayerMode) {
      findViewById(R.id.J).setOnClickListener(listener);
    }

    videoSinks.add(localSink);
    AnrTracker.getInstance().logActivity(8);
    // This EGL context is shared by every renderer below and by the peer connection client.
    EglBase eglBase = l.b();
    AnrTracker.getInstance().logActivity(9);
    remoteRenderer.init(eglBase.getEglBaseContext() , null);
    remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

    String saveRemoteVideoToFile =
        intent.getStringExtra("org.bradarex.apprtc.SAVE_REMOTE_VIDEO_TO_FILE");
    liveTalkMode = intent.getBooleanExtra("com.tinybyte.tartc.livetalk" , false);

    // When saveRemoteVideoToFile is set we save the video from the remote to a file.
    if (saveRemoteVideoToFile != null) {
      int videoOutWidth =
          intent.getIntExtra("org.bradarex.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH" , 0);
      int videoOutHeight =
          intent.getIntExtra("org.bradarex.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT" , 0);
      try {
        videoFileRenderer = new VideoFileRenderer(
            saveRemoteVideoToFile , videoOutWidth , videoOutHeight , eglBase.getEglBaseContext());
        videoSinks.add(videoFileRenderer);
      } catch (IOException e) {
        // A recording file that cannot be opened aborts onCreate with an unchecked exception.
        throw new RuntimeException(
            "Failed to open video file for output: " + saveRemoteVideoToFile , e);
      }
    }

    String nsfwModelPath = Global.getSharedPreference(this).getNsfwModelPath();
    // Nudity detection needs an initialised TFLite helper and a model path. Without both, no
    // nudity detector or nudity blur renderer is created.
    if (TfLiteHelper.isInitialized() && nsfwModelPath != null) {
      float nsfwThresholdRemoteClass0 = Global.nsfwThresholdRemoteClass0;
      float nsfwThresholdRemoteClass1 = Global.nsfwThresholdRemoteClass1;
      float nsfwThresholdLocalClass0 = Global.nsfwThresholdLocalClass0;
      float nsfwThresholdLocalClass1 = Global.nsfwThresholdLocalClass1;
      int nsfwMaxFpsRemote = Global.nsfwMaxFpsRemote;
      int nsfwMaxFpsLocal = Global.nsfwMaxFpsLocal;
      boolean nsfwFileUploadEnabled = Global.nsfwFileUploadEnabled;
      long nsfwFileUploadInterval = 2000L;
      int nsfwFileUploadCompressionQuality = 80;
      float nsfwFileUploadMinScore = 0.6f;
      float nsfwFileUploadMaxScore = 0.7f;

      if (nsfwFileUploadEnabled) {
        nsfwFileUploadInterval = Global.nsfwFileUploadInterval;
        nsfwFileUploadCompressionQuality = Global.nsfwFileUploadCompressionQuality;
        nsfwFileUploadMinScore = Global.nsfwFileUploadMinScore;
        nsfwFileUploadMaxScore = Global.nsfwFileUploadMaxScore;
      }

      nsfwRemoteEnabled = Global.getSharedPreference(this).isNsfwRemoteDetectionEnabled();
      nsfwLocalEnabled = Global.nsfwLocalDetectionEnabled;

      boolean videoCall = intent.getBooleanExtra("org.bradarex.apprtc.VIDEO_CALL" , true);
      // Detection runs only for live-talk video calls; any other call turns off face detection and
      // both nudity detectors.
      if (!videoCall || !liveTalkMode) {
        faceDetectionEnabled = false;
        nsfwRemoteEnabled = false;
        nsfwLocalEnabled = false;
      }
      if (mediaPlayerMode) nsfwRemoteEnabled = false; // Disable nude detection for media player

      if (nsfwRemoteEnabled) {
        maxBlurTime = Global.nsfwMaxBlurTime;
        NsfwFileUploadHelper nsfwFileUploadHelper = null;
        if (nsfwFileUploadEnabled) {
          // The upload helper exists only when uploads are enabled; otherwise the remote detector
          // receives null.
          nsfwFileUploadHelper = new NsfwFileUploadHelper(clientId , remoteClientId ,
              nsfwFileUploadInterval , nsfwFileUploadCompressionQuality , nsfwFileUploadMinScore , nsfwFileUploadMaxScore);
        }
        AnrTracker.getInstance().logActivity(10);
        nsfwRemoteRenderer =
            new NsfwRenderer(eglBase.getEglBaseContext() , this , nsfwMaxFpsRemote ,
                nsfwModelPath , false , nsfwThresholdRemoteClass0 , nsfwThresholdRemoteClass1 ,
                TfLiteHelper.isGpuDelegateAvailable() , nsfwFileUploadHelper);
        videoSinks.add(nsfwRemoteRenderer);

        AnrTracker.getInstance().logActivity(11);
        remoteBlurRenderer =
            new BlurImageRenderer(eglBase.getEglBaseContext() , this , false);
        videoSinks.add(remoteBlurRenderer);
      }

      if (nsfwLocalEnabled) {
        nsfwLocalRenderer = new NsfwRenderer(eglBase.getEglBaseContext() , this ,
            nsfwMaxFpsLocal , nsfwModelPath , true ,
            nsfwThresholdLocalClass0 , nsfwThresholdLocalClass1 , false , null);
        localVideoSinks.add(nsfwLocalRenderer);

        localBlurRenderer =
            new BlurImageRenderer(eglBase.getEglBaseContext() , this , true);
        localVideoSinks.add(localBlurRenderer);
      }
    }

    // nsfwRemoteEnabled can only be true when a model path was found above, so face detection
    // stays off whenever remote NSFW detection is on. The two remote detectors never run together,
    // and only one remoteBlurRenderer is created. Without the feature flag no detector is made, so
    // face detection is off and the connected call is not blurred.
    if (nsfwRemoteEnabled) {
      faceDetectionEnabled = (nsfwModelPath == null);
    } else {
      if (!liveTalkMode) faceDetectionEnabled = false;
    }
    if (!faceDetectionFeatureEnabled) faceDetectionEnabled = false;
    // Face detection adds its own detector and a remote blur renderer to videoSinks, in the same
    // order as the nudity path.
    if (faceDetectionEnabled) {
      int faceDetectionMaxFps = Global.faceDetectionMaxFps;
      AnrTracker.getInstance().logActivity(12);
      visionRenderer =
          new VisionRenderer(eglBase.getEglBaseContext() , this , faceDetectionMaxFps , getApplicationContext());
      videoSinks.add(visionRenderer);

      AnrTracker.getInstance().logActivity(11);
      remoteBlurRenderer =
          new BlurImageRenderer(eglBase.getEglBaseContext() , this , false);
      videoSinks.add(remoteBlurRenderer);
    }

    AnrTracker.getInstance().logActivity(14);
    localRenderer.init(eglBase.getEglBaseContext() , null);
    localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

    remoteRenderer.setZOrderMediaOverlay(true);
    remoteRenderer.setEnableHardwareScaler(true /* enabled */);
    localRenderer.setEnableHardwareScaler(false /* enabled */);
    // Start with local feed in fullscreen and swap it to the pip when the call is connected.
    setSwappedFeeds(true /* isSwappedFeeds */);

    // Check for mandatory permissions.
    for (String permission : requiredPermissions) {
      // A missing permission ends the activity with RESULT_CANCELED before the signaling client
      // and the peer connection are created.
      if (checkCallingOrSelfPermission(permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
        AnrTracker.getInstance().logActivity(16);
        logCallEvent("Permission " + permission + " is not granted");
        setResult(RESULT_CANCELED);
        finish();
        return;
      }
    }

    boolean loopback = intent.getBooleanExtra("org.bradarex.apprtc.LOOPBACK" , false);
    boolean tracing = intent.getBooleanExtra("org.bradarex.apprtc.TRACING" , false);
    chatEnabled = intent.getBooleanExtra("com.tinybyte.tartc.ENABLE_CHAT" , false);
    screenCapture = intent.getBooleanExtra("org.bradarex.apprtc.SCREENCAPTURE" , false);
    // If capturing format is not specified for screencapture, use screen resolution.
    if (screenCapture && videoWidth == 0 && videoHeight == 0) {
      DisplayMetrics displayMetrics = getRealDisplayMetrics();
      videoWidth = displayMetrics.widthPixels;
      videoHeight = displayMetrics.heightPixels;
    }
    PeerConnectionClient.DataChannelParameters dataChannelParameters = null;
    // The data channel is configured only when DATA_CHANNEL_ENABLED is set; otherwise null goes
    // into the parameters.
    if (intent.getBooleanExtra("org.bradarex.apprtc.DATA_CHANNEL_ENABLED" , false)) {
      dataChannelParameters = new PeerConnectionClient.DataChannelParameters(
          intent.getBooleanExtra("org.bradarex.apprtc.ORDERED" , true) ,
          intent.getIntExtra("org.bradarex.apprtc.MAX_RETRANSMITS_MS" , -1) ,
          intent.getIntExtra("org.bradarex.apprtc.MAX_RETRANSMITS" , -1) ,
          intent.getStringExtra("org.bradarex.apprtc.PROTOCOL") ,
          intent.getBooleanExtra("org.bradarex.apprtc.NEGOTIATED" , false) ,
          intent.getIntExtra("org.bradarex.apprtc.ID" , -1));
    }
    peerConnectionParams = new PeerConnectionClient.PeerConnectionParameters(
        intent.getBooleanExtra("org.bradarex.apprtc.VIDEO_CALL" , true) , loopback ,
        tracing , videoWidth , videoHeight , intent.getIntExtra("org.bradarex.apprtc.VIDEO_FPS" , 0) ,
        intent.getIntExtra("org.bradarex.apprtc.VIDEO_BITRATE" , 0) ,
        intent.getStringExtra("org.bradarex.apprtc.VIDEOCODEC") ,
        intent.getBooleanExtra("org.bradarex.apprtc.HWCODEC" , true) ,
        intent.getBooleanExtra("org.bradarex.apprtc.FLEXFEC" , false) ,
        intent.getIntExtra("org.bradarex.apprtc.AUDIO_BITRATE" , 0) ,
        intent.getStringExtra("org.bradarex.apprtc.AUDIOCODEC") ,
        intent.getBooleanExtra("org.bradarex.apprtc.NOAUDIOPROCESSING" , false) ,
        intent.getBooleanExtra("org.bradarex.apprtc.AECDUMP" , false) ,
        intent.getBooleanExtra("org.bradarex.apprtc.SAVE_INPUT_AUDIO_TO_FILE" , false) ,
        intent.getBooleanExtra("org.bradarex.apprtc.OPENSLES" , false) ,
        intent.getBooleanExtra("org.bradarex.apprtc.DISABLE_BUILT_IN_AEC" , false) ,
        intent.getBooleanExtra("org.bradarex.apprtc.DISABLE_BUILT_IN_AGC" , false) ,
        intent.getBooleanExtra("org.bradarex.apprtc.DISABLE_BUILT_IN_NS" , false) ,
        intent.getBooleanExtra("org.bradarex.apprtc.DISABLE_WEBRTC_GAIN_CONTROL" , false) ,
        intent.getBooleanExtra("org.bradarex.apprtc.ENABLE_RTCEVENTLOG" , false) , dataChannelParameters ,
        intent.getIntExtra("org.bradarex.apprtc.VIDEO_START_BITRATE_CUSTOM" , 0) ,
        intent.getIntExtra("org.bradarex.apprtc.VIDEO_MAX_BITRATE_CUSTOM" , 0));
    cmdlineLaunch = intent.getBooleanExtra("org.bradarex.apprtc.CMDLINE" , false);
    int runTimeMs = intent.getIntExtra("org.bradarex.apprtc.RUNTIME" , 0);
    intent.getStringExtra("org.bradarex.apprtc.VIDEO_FILE_AS_CAMERA");
    localUserName = intent.getStringExtra("com.tinybyte.tartc.USER_NAME");
    localUserLocation = intent.getStringExtra("com.tinybyte.tartc.USER_LOCATION");
    localUserPicture = intent.getStringExtra("com.tinybyte.tartc.USER_PICTURE");

    remoteFriendsEnabled = false;
    // Set remote name, location and picture.
    if (!mediaPlayerMode) {
      remoteLocation = "IN";
      final String dotStr = Character.toString('\u2022');
      if (liveTalkMode) {
        remoteName = "User" + dotStr + dotStr + dotStr;
      } else {
        remoteName = localUserName;
      }
      remotePicture = "m0";
    } else {
      // In media player mode the remote id is the file name of the URL without its extension, so
      // ".../clips/abc.mp4" gives "abc". With the friends feature on, the local profile is shown;
      // otherwise a placeholder with picture "f0" is used.
      String[] parts = wsUrl.split("/");
      remoteClientId = parts[parts.length - 1].split("\\.")[0];
      if (friendsFeatureEnabled) {
        remoteLocation = localUserLocation;
        remoteName = localUserName;
        remotePicture = localUserPicture;
      } else {
        remoteLocation = "IN";
        final String dotStr = Character.toString('\u2022');
        remoteName = "User" + dotStr + dotStr + dotStr;
        remotePicture = "f0";
      }
    }
    remoteUserId = remoteClientId;

    signalingClient = new WebSocketRTCClient(this , initiator , wsUrl , iceServers , clientId , remoteClientId , mediaPlayerMode);

    if (wsUrl == null || iceServers == null || clientId == null || remoteClientId.equals("")) {
      String callActivityVarLog = "makeSignalingParameteres - callactivity: initiator = " + initiator + ", wsUrl=" + wsUrl + ", iceServers=" + (iceServers == null ? "null" : "set") + ",clientId=" + clientId + ",remoteClientId=" + remoteClientId;
      FirebaseCrashlytics.getInstance().log(callActivityVarLog);
    }

    final String urlParameters = intent.getStringExtra("org.bradarex.apprtc.URLPARAMETERS");
    // Only urlParameters comes from the intent; the other room values are fixed.
    roomParams = new AppRTCClient.RoomConnectionParameters(null , "dummy" , false , urlParameters);

    // Create CPU monitor
    AnrTracker.getInstance().logActivity(17);
    // The HUD gets CPU data only when monitoring is supported on this device.
    if (CpuMonitor.isSupported()) {
      cpuMonitor = new CpuMonitor(this);
      hudFragment.setCpuMonitor(cpuMonitor);
    }

    callFragment.setArguments(intent.getExtras());
    hudFragment.setArguments(intent.getExtras());
    // Activate call and HUD fragments and start the call.
    final FragmentTransaction ft = getFragmentManager().beginTransaction();
    ft.add(R.id.A , callFragment);
    ft.add(R.id.P , hudFragment);
    ft.commit();

    // For command line execution run connection for <runTimeMs> and exit.
    if (cmdlineLaunch && runTimeMs > 0) {
      (new Handler()).postDelayed(new Runnable() {
        @Override
        public void run() {
          disconnect();
        }
      } , runTimeMs);
    }

    // Create peer connection client.
    peerConnectionClient = new PeerConnectionClient(
        getApplicationContext() , eglBase , peerConnectionParams , CallActivity.this);
    PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
    // A mask of 0 makes the factory ignore no network type, so loopback calls can use the loopback
    // interface.
    if (loopback) {
      options.networkIgnoreMask = 0;
    }
    peerConnectionClient.createPeerConnectionFactory(options);

    // Screen capture first asks for projection permission, and the session then starts from
    // onActivityResult.
    if (screenCapture) {
      startScreenCapture();
    } else {
      startCallSession();
    }

    // The overlay views are looked up after the session starts and before the layout listener,
    // which needs remoteBlurOverlay.
    remoteBlurOverlay = findViewById(R.id.W); placeholderView = findViewById(R.id.X);
    setupLayoutListener();
    startTimers();
  }

  @Override
  public void onActivityResult(int requestCode , int resultCode , Intent data) {
    // Request code 1 matches startScreenCapture. The result code is stored even when the user
    // refuses, and createScreenCapturer reports the refusal later.
    if (requestCode != 1) return;
    screenCaptureResultCode = resultCode; screenCaptureIntent = data;
    startCallSession();
  }

  /**
   * Stores the room parameters and starts capturer creation from the UI thread.
   */
  @Override
  public void onConnectedToRoom(final AppRTCClient.SignalingParameters params) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        startVideoCapturer(params);
      }
    });
  }

  @Override
  public void onRemoteDescription(final SessionDescription sdp) {
    // The delay is measured on the calling thread, before the post to the UI thread.
    final long delta = System.currentTimeMillis() - callStartTime;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (peerConnectionClient == null) {
          return;
        }
        // Only the first remote description is applied. A callee answers it, and the answer is
        // sent from onLocalDescription; a caller takes it as the answer and ignores any later one.
        if (answerCreated) {
          return;
        }
        if (remoteAnswerReceived) {
          return;
        }
        logCallEvent("Received remote " + sdp.type + ", delay=" + delta + "ms");
        peerConnectionClient.setRemoteDescription(sdp);
        if (!signalingParameters.initiator) {
          answerCreated = true;
          logCallEvent("Creating ANSWER...");
          // Create answer. Answer SDP will be sent to offering client in
          // PeerConnectionEvents.onLocalDescription event.
          peerConnectionClient.createAnswer();
        } else {
          remoteAnswerReceived = true;
        }
      }
    });
  }

  @Override
  public void onRemoteIceCandidate(final IceCandidate candidate) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (peerConnectionClient == null) {
          return;
        }
        peerConnectionClient.addRemoteIceCandidate(candidate);
      }
    });
  }

  @Override
  public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (peerConnectionClient == null) {
          return;
        }
        peerConnectionClient.removeRemoteIceCandidates(candidates);
      }
    });
  }

  @Override
  public void onChannelClose(final boolean renegotiationRequested) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AnrTracker.getInstance().logActivity(71);
        // A close after connecting is ignored unless renegotiation was requested; before
        // connecting, any close ends the call.
        if (connected && !renegotiationRequested) return;
        disconnect();
      }
    });
  }

  @Override
  public void onChannelError(final String description) {
    AnrTracker.getInstance().logActivity(72);
    showErrorAndDisconnect(description);
  }

  // -----Implementation of PeerConnectionClient.PeerConnectionEvents.---------
  // Send local peer connection SDP and ICE candidates to remote party.
  // All callbacks are invoked from peer connection client looper thread and
  // are routed to UI thread.
  @Override
  public void onLocalDescription(final SessionDescription sdp) {
    // Callers send their offer and callees their answer. After each local description, a positive
    // configured maximum video bitrate is applied.
    final long delta = System.currentTimeMillis() - callStartTime;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AnrTracker.getInstance().logActivity(73);
        if (signalingClient != null) {
          logCallEvent("Sending " + sdp.type + ", delay=" + delta + "ms");
          if (signalingParameters.initiator) {
            signalingClient.sendOfferSdp(sdp);
          } else {
            signalingClient.sendAnswerSdp(sdp);
          }
        }
        if (peerConnectionParams.videoMaxBitrate > 0) {
          peerConnectionClient.setVideoMaxBitrate(peerConnectionParams.videoMaxBitrate);
        }
      }
    });
  }

  @Override
  public void onIceCandidate(final IceCandidate candidate) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (signalingClient != null) {
          signalingClient.sendLocalIceCandidate(candidate);
        }
      }
    });
  }

  @Override
  public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (signalingClient != null) {
          signalingClient.sendLocalIceCandidateRemovals(candidates);
        }
      }
    });
  }

  @Override
  public void onIceConnected() {
    final long delta = System.currentTimeMillis() - callStartTime;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        logCallEvent("ICE connected, delay=" + delta + "ms");
      }
    });
  }

  @Override
  public void onIceDisconnected() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        logCallEvent("ICE disconnected");
      }
    });
  }

  @Override
  public void onConnected() {
    // disconnected is checked here and again inside the posted runnable, because disconnect may
    // run between the two.
    if (disconnected) return;
    final long delta = System.currentTimeMillis() - callStartTime;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AnrTracker.getInstance().logActivity(74);
        logCallEvent("DTLS connected, delay=" + delta + "ms");
        if (disconnected) return;

        connected = true;
        remoteRenderer.setVisibility(View.VISIBLE);
        blurOverlayView.setScaleX(1.0F);
        // When detection is on, the call starts with the blur shown, and it stays until a clearing
        // score arrives in updateBlurWithBucket or updateBlurLevel.
        if (faceDetectionEnabled || nsfwRemoteEnabled) {
          localRenderer.setVisibility(View.INVISIBLE);
          blurLayout.setVisibility(View.VISIBLE);
          blurOverlayView.setImageDrawable(null);
          blurOverlayView.setVisibility(View.VISIBLE);
          blurOverlayShown = true;
        }
        enableStatsEvents();
      }
    });
  }

  @Override
  public void onPeerConnectionStatsReady(final StatsReport[] reports) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Stats reach the HUD only on a connected call with no recorded error.
        if (!errorOccurred && connected) {
          hudFragment.updateEncoderStatistics(reports);
        }
      }
    });
  }

  @Override
  public void onPeerConnectionClosed() {
  }

  @Override
  public void onPeerConnectionError(final String description) {
    AnrTracker.getInstance().logActivity(75);
    showErrorAndDisconnect(description);
  }

  @Override
  public void onMessageOverDataChannel(final String msg) {
  }

  @Override
  public void onFailure(final String message) {
  }

  @Override
  public void onDisconnected() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        logCallEvent("DTLS disconnected");
        // Clearing connected before disconnect makes the result RESULT_CANCELED and sends the
        // pre-call branches of later handlers.
        connected = false;
        disconnect();
      }
    });
  }

  @Override
  public void onSuccess(int faceCount) {
    // The face count becomes a score: a frame with no face scores 1.0 and blurs, and a frame with
    // any face scores 0.0.
    if (!disconnected && faceDetectionEnabled) updateBlurWithBucket(faceCount > 0 ? 0.0f : 1.0f);
  }

  @Override
  public void onFriendRequest() {
    // Ignored when adding friends is off; otherwise addFriend runs on the UI thread and decides
    // the reply.
    if (!allowAddingFriend) {
      return;
    }
    friendRequestReceived = true;
    runOnUiThread(this::addFriend);
  }

  @Override
  public void onIsTypingMsg(boolean isTyping) {
    if (isTyping) {
      runOnUiThread(() -> {
        AnrTracker.getInstance().logActivity(82); callFragment.addChatMessage("Friend is typing..." , MessageListAdapter.VIEW_TYPE_MESSAGE_TYPING);
      });
    } else {
      runOnUiThread(() -> {
        AnrTracker.getInstance().logActivity(82); callFragment.removeIsTypingChatMessage();
      });
    }
  }

  @Override
  public void onRemoteUserDetails(String userName, String location, String picture, Boolean friendsEnabled) {
    // Null or empty fields keep the placeholders. The remote friends flag is taken only when the
    // feature is on here.
    if (userName != null && !userName.isEmpty()) remoteName = userName;
    if (location != null && !location.isEmpty()) remoteLocation = location;
    if (picture != null && !picture.isEmpty()) remotePicture = picture;

    if (friendsFeatureEnabled && friendsEnabled != null) remoteFriendsEnabled = friendsEnabled;
  }

  /**
   * Scores for the remote feed (localVideo false) go to the deadline or bucket logic. Scores for
   * the local feed go to handleNsfwLocalResult, except in media-player mode before playback has
   * connected. No scores are handled after disconnect.
   */
  @Override
  public void onNsfwProcessingCompleted(float nsfwScore, boolean localVideo) {
    if (disconnected) { return; }
    if (!localVideo) {
      updateBlurWithBucket(nsfwScore); return;
    }
    if (mediaPlayerMode && !connected) { return; }
    handleNsfwLocalResult(nsfwScore);
  }

  @Override
  public void onChatMsg(final String msg) {
    runOnUiThread(() -> {
      AnrTracker.getInstance().logActivity(80); callFragment.addChatMessage(msg , MessageListAdapter.VIEW_TYPE_MESSAGE_RECEIVED);
    });
    // notifyFriendsChat runs on the calling thread, while the chat list is updated on the UI
    // thread.
    notifyFriendsChat(msg , 1);
  }

  @Override
  public void onCameraSwitch() {
    overrideOnCameraSwitch();
  }

  @Override
  public void onCaptureFormatChange(int width , int height , int framerate) {
    if (peerConnectionClient != null) {
      peerConnectionClient.changeCaptureFormat(width , height , framerate);
    }
  }

  @Override
  public boolean onToggleMic() {
    // Without a peer connection the flag is not changed and is returned as it is.
    if (peerConnectionClient != null) {
      AnrTracker.getInstance().logActivity(51);
      micEnabled = !micEnabled;
      peerConnectionClient.setAudioEnabled(micEnabled);
    }
    return micEnabled;
  }

  @Override
  public void onVideoScalingSwitch(RendererCommon.ScalingType scalingType) {
    // Changes only the local renderer's scaling.
    localRenderer.setScalingType(scalingType);
  }

  public static void setFriendsEventsCallback(FriendsEvents callback) {
    friendsEventsCallback = callback;
  }

  /**
   * While swapped, remote frames go to localRenderer and local frames to remoteRenderer; otherwise
   * each goes to its own view. In both states the view that carries remote frames is the mirrored
   * one.
   */
  final void setSwappedFeeds(boolean isSwappedFeeds) {
    Logging.d(TAG , "setSwappedFeeds: " + isSwappedFeeds);
    AnrTracker.getInstance().logActivity(15);
    this.swappedFeeds = isSwappedFeeds;
    remoteSink.setTarget(isSwappedFeeds ? localRenderer : remoteRenderer);
    localSink.setTarget(isSwappedFeeds ? remoteRenderer : localRenderer);
    if (localRenderer != null) localRenderer.setMirror(isSwappedFeeds);
    if (remoteRenderer != null) remoteRenderer.setMirror(!isSwappedFeeds);
  }

  private void startCallSession() {
    // Returns when signaling is gone or the call has ended, which also covers a screen-capture
    // result that arrives late. Otherwise it joins the room, starts audio management and, in media
    // player mode, starts playback.
    if (signalingClient == null || disconnected) return;
    callStartTime = System.currentTimeMillis();
    logCallEvent(getString(R.string.b , roomParams.roomUrl));
    signalingClient.connectToRoom(roomParams);
    AnrTracker.getInstance().logActivity(21);
    audioManager = AppRTCAudioManager.create(getApplicationContext());
    audioManager.start(new AppRTCAudioManager.AudioManagerEvents() {
      // This method will be called each time the audio state (number and
      // type of devices) has been changed.
      @Override
      public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selectedAudioDevice , Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
        AnrTracker.getInstance().logActivity(32);
        logAudioDeviceChange(selectedAudioDevice , availableAudioDevices);
      }

      @Override
      public void onAudioFocusChanged(boolean hasAudioFocus) {
        AnrTracker.getInstance().logActivity(33);
        // Focus is stored before the null check, so the flag stays current even after the peer
        // connection is gone.
        audioFocus = hasAudioFocus;
        if (peerConnectionClient == null) {
          return;
        }
        // Notify webrtc audio if AudioFocus has been changed.
        peerConnectionClient.hasAudioFocus(hasAudioFocus);
      }
    });

    if (mediaPlayerMode) {
      setupMediaPlayer(wsUrl);
    }
  }

  final void startCallTimer() {
    // Called from enableStatsEvents once connected, and relies on peerConnectionParams and
    // callFragment being set. Audio-only calls show the audio wave, and the call timer ticks every
    // second from one second in. Report and add-friend buttons appear only for live-talk calls,
    // and with chat on the local profile is sent to the remote side.
    if (!peerConnectionParams.videoCallEnabled && callFragment != null) {
      callFragment.showAudioWave();
    }

    callTimer = new Timer("CallTimer");
    callTimer.schedule(new CallDurationTimerTask(this) , 1000L , 1000L);
    AnrTracker.getInstance().logActivity(52);

    if (callFragment.reportButton != null && getIntent().getBooleanExtra("com.tinybyte.tartc.livetalk" , false)) {
      callFragment.reportButton.setVisibility(View.VISIBLE);
    }

    if (chatEnabled) {
      callFragment.chatButton.setVisibility(View.VISIBLE);
    }

    if (allowAddingFriend && callFragment.addFriendButton != null && getIntent().getBooleanExtra("com.tinybyte.tartc.livetalk" , false)) {
      callFragment.addFriendButton.setVisibility(View.VISIBLE);
    }

    if (chatEnabled) sendUserDetails();
  }

  private void setupMediaPlayer(final String videoUrl) {
    // Playback starts when the surface is created. Surface changes and destruction are ignored
    // here, and disconnect releases the helper.
    AnrTracker.getInstance().logActivity(34);
    mediaPlayerHelper = new MediaPlayerHelper();
    mediaPlayerHelper.init(2000L , new CallMediaPlayerCallbacks(this));

    SurfaceViewCustom surfaceViewCustom = findViewById(R.id.J); surfaceViewCustom.setVisibility(View.VISIBLE);
    surfaceViewCustom.getHolder().addCallback(new SurfaceHolder.Callback() {
      @Override
      public void surfaceCreated(@NonNull SurfaceHolder holder) {
        AnrTracker.getInstance().logActivity(38);
        if (mediaPlayerHelper != null) mediaPlayerHelper.prepareAndStart(holder , videoUrl);
      }

      @Override
      public void surfaceChanged(@NonNull SurfaceHolder holder , int format , int width , int height) {
      }

      @Override
      public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
      }
    });
  }

  @SuppressLint("MissingPermission")
  public static void initializeMobileAdsSdk(Context context) {
    // Sets the test device ids and then initialises the SDK on a new thread. This call loads no
    // ad, so a loader that calls it returns without loading.
    if (mobileAdsInitStarted.getAndSet(true)) {
      return;
    }

    RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(Global.testDevicesIdsAds).build();

    MobileAds.setRequestConfiguration(requestConfiguration);
    new Thread(() -> MobileAds.initialize(context.getApplicationContext() , new MobileAdsInitListener())).start();
  }

  // Ends the call when it has not connected within the configured timeout.
  private class ConnectionTimeOutTask extends TimerTask {
    @Override
    public void run() {
      // The task cancels itself so it fires only once, and it leaves a call that connected in time
      // alone.
      this.cancel();
      if (!connected) {
        runOnUiThread(() -> {
          disconnectMessage = "Connection timeout";
          disconnect();
        });
      }
    }
  }

  // Proxy VideoSink that can be switched between local and remote view at runtime.
  static class ProxyVideoSink implements VideoSink {
    /**
     * The target is read and written under the instance lock. Once setTarget returns, no frame is
     * still being delivered to the old target, and a null target drops frames.
     */
    private VideoSink target;

    private ProxyVideoSink() {
    }

    synchronized public void setTarget(VideoSink target) {
      this.target = target;
    }

    @Override
    synchronized public void onFrame(VideoFrame frame) {
      if (target == null) {
        Logging.d(TAG , "Dropping frame in proxy because target is null.");
        return;
      }

      target.onFrame(frame);
    }
  }

  private void toggleFragments() {
    AnrTracker.getInstance().logActivity(45);
    // Controls toggle only on a connected video call whose fragments are attached and have not
    // been hidden for good by hideCallFragments.
    if (!connected || !callFragment.isAdded() || fragmentsHidden || !peerConnectionParams.videoCallEnabled) {
      return;
    }

    fragmentsVisible = !fragmentsVisible;
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    if (fragmentsVisible) {
      ft.show(callFragment);
      ft.show(hudFragment);
    } else {
      ft.hide(callFragment);
      ft.hide(hudFragment);
    }
    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    // commit can throw once the activity state has been saved; the toggle is then skipped.
    try {
      ft.commit();
    } catch (Exception e) {
    }
  }

  public static void loadBannerAdsAdmobEndCall(final String bannerAdUnitId , final Activity activity , final String nativeAdUnitId) {
    // Does nothing when other mediation is on. An empty unit goes to LevelPlay if that is enabled,
    // and a banner that already loaded is kept. Before the SDK is ready, the call only starts
    // initialisation.
    AnrTracker.getInstance().logActivity(7);
    if (Global.getSharedPreference(activity).enableOtherMediation()) return;
    if (bannerAdUnitId == null || bannerAdUnitId.equals("")) {
      if (Global.ironsource_banner_enabled) loadLevelPlayBanner(activity);
    } else {
      if (admobBannerLoaded && admobBannerAd != null) return;

      // Wait for admob sdk to load
      if (!Global.admob_ads_initialised) {
        initializeMobileAdsSdk(activity);
      } else {
        admobBannerAd = new AdView(activity.getApplicationContext());
        admobBannerAd.setAdUnitId(bannerAdUnitId);
        // The size follows Global.bannerAdFormat: MREC gives a medium rectangle, ADAPTIVE or
        // INLINE a size from getAdSize, and anything else a standard banner.
        if ("MREC".equals(Global.bannerAdFormat)) admobBannerAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
        else if ("ADAPTIVE".equals(Global.bannerAdFormat) || "INLINE".equals(Global.bannerAdFormat)) {
          admobBannerAd.setAdSize(getAdSize(activity));
        } else admobBannerAd.setAdSize(AdSize.BANNER);

        admobBannerAd.loadAd(new AdRequest.Builder().build());
        admobBannerAd.setAdListener(new AdListener() {
          @Override
          public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            Objects.toString(loadAdError);
            admobBannerLoaded = false;
            // Only the first failure per call retries, and only when no native ad has loaded. For
            // error codes 3, 9 and 2 the fallback is LevelPlay if enabled, then the native unit if
            // set, then the backup banner unit.
            if (adRetryAllowed && !admobNativeLoaded) {
              adRetryAllowed = false;
              final int errorCode = loadAdError.getCode();
              if (errorCode == 3 || errorCode == 9 || errorCode == 2) {
                if (Global.ironsource_banner_enabled) {
                  loadLevelPlayBanner(activity);
                  return;
                }
                if (nativeAdUnitId != null && !nativeAdUnitId.equals("")) {
                  activity.runOnUiThread(() -> loadNativeOrBannerAdsAdmobEndCall(bannerAdUnitId , activity , nativeAdUnitId));
                } else {
                  activity.runOnUiThread(() -> loadBannerAdsAdmobEndCallIfFailed(activity));
                }
              }
            }
          }

          @Override
          public void onAdLoaded() {
            admobBannerLoaded = true;
          }
        });
      }
    }
  }

  public static void loadBannerAdsAdmobEndCallIfFailed(final Activity activity) {
    // Loads the backup banner unit at standard size. It does nothing when other mediation is on,
    // when no backup unit is set, or when a banner has already loaded.
    if (Global.getSharedPreference(activity).enableOtherMediation()) return;
    // Only load the backup unit when it is set and no banner is loaded yet
    if ((Global.backupNormalBannerAdmobAdUnit == null || Global.backupNormalBannerAdmobAdUnit.equals("")) || (admobBannerLoaded && admobBannerAd != null)) return;

    admobBannerAd = new AdView(activity.getApplicationContext());

    if ("DEFAULT".equals(Global.bannerAdFormat)) return;

    admobBannerAd.setAdUnitId(Global.backupNormalBannerAdmobAdUnit);
    admobBannerAd.setAdSize(AdSize.BANNER);

    admobBannerAd.loadAd(new AdRequest.Builder().build());

    admobBannerAd.setAdListener(new AdListener() {
      @Override
      public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        Objects.toString(loadAdError);
        admobBannerLoaded = false;
      }

      @Override
      public void onAdLoaded() {
        admobBannerLoaded = true;
      }
    });
  }

  public void disconnect() {
    // The lock makes the teardown run once. Timers and the media player stop, and the proxies drop
    // their targets before the views are released. Signaling closes before the peer connection,
    // and audio stops last. The result is RESULT_OK only for a connected call without errors, and
    // then customDisconnect decides the next screen.
    AnrTracker.getInstance().logActivity(54);
    synchronized (disconnectLock) {
      if (disconnected) {
        return;
      }
      disconnected = Boolean.TRUE;
    }

    activityVisible = false;

    if (snackbar != null && snackbar.isShown()) {
      snackbar.dismiss();
    }
    if (callTimer != null) callTimer.cancel();
    if (connectionTimeoutTimer != null) connectionTimeoutTimer.cancel();
    if (allowDisconnectTimer != null) allowDisconnectTimer.cancel();
    if (mediaPlayerHelper != null) {
      mediaPlayerHelper.release();
      mediaPlayerHelper = null;
    }
    localSink.setTarget(null);
    remoteSink.setTarget(null);
    if (signalingClient != null) {
      signalingClient.disconnectFromRoom();
      signalingClient = null;
    }
    AnrTracker.getInstance().logActivity(55);
    if (remoteRenderer != null) {
      remoteRenderer.release();
      remoteRenderer = null;
    }
    if (videoFileRenderer != null) {
      videoFileRenderer.release();
      videoFileRenderer = null;
    }
    if (visionRenderer != null) {
      visionRenderer.release();
      visionRenderer = null;
    }
    if (nsfwRemoteRenderer != null) {
      nsfwRemoteRenderer.release();
      nsfwRemoteRenderer = null;
    }
    if (remoteBlurRenderer != null) {
      remoteBlurRenderer.release();
      remoteBlurRenderer = null;
    }
    if (nsfwLocalRenderer != null) {
      nsfwLocalRenderer.release();
      nsfwLocalRenderer = null;
    }
    if (localBlurRenderer != null) {
      localBlurRenderer.release();
      localBlurRenderer = null;
    }
    if (localRenderer != null) {
      localRenderer.release();
      localRenderer = null;
    }
    if (peerConnectionClient != null) {
      peerConnectionClient.close();
      peerConnectionClient = null;
    }
    if (audioManager != null) {
      audioManager.stop();
      audioManager = null;
    }
    if (connected && !errorOccurred) setResult(RESULT_OK);
    else setResult(RESULT_CANCELED);
    customDisconnect();
  }

  public void overrideOnCameraSwitch() {
    // With premium features, switching is immediate. Otherwise, while a timeout is configured,
    // switching is refused before the call connects, and after connecting it waits
    // switchCameraSeconds; with 10 and 4 seconds elapsed the user sees "after 6 seconds".
    if (peerConnectionClient != null && premiumFeaturesAllowed != null && premiumFeaturesAllowed) {
      peerConnectionClient.switchCamera();
    } else {
      if (!connected && connectionTimeoutSeconds > 0 && switchCameraSeconds > 0) {
        textViewAlertMessage("You can switch camera once call is connected");
        return;
      } else if (connected && callDurationSeconds < switchCameraSeconds && connectionTimeoutSeconds > 0) {
        int seconds = switchCameraSeconds - callDurationSeconds;
        textViewAlertMessage("You can switch camera after " + seconds + " seconds");
        return;
      }
      if (peerConnectionClient != null) {
        peerConnectionClient.switchCamera();
      }
    }
  }

  public void customDisconnect() {
    // Sends the call broadcast only once, even when userLeftMessage(false) brings control back
    // here, and clears the static call parameters. After that the first matching case wins: forced
    // login restarts at the login screen, a posted background notification just finishes, and
    // premium users get the leave message. A call that ran gets the end-call screen when enabled
    // and relayLimit is 1, and a call with no duration that the user did not end is labelled
    // "Timed out".
    setupComplete = false;
    if (!callStatsSent) {
      callStatsSent = true;
      sendCallBroadcast();
    }

    wsUrl = null;
    iceServers = null;
    remoteClientId = "";
    videoWidth = 0;
    videoHeight = 0;

    if (forceLogin) {
      AnrTracker.getInstance().logActivity(57);
      callFragment.disableToggleOnButton();
      Global.forceLogin = true;
      final Intent intent;
      try {
        intent = new Intent(this , Class.forName(getPackageName() + ".LoginActivity"));
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        finish();
        return;
      }
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.putExtra("FORCE_LOGIN_RESET" , true);
      startActivity(intent);
      finish();
      return;
    }

    if (notificationShown) {
      AnrTracker.getInstance().logActivity(44);
      NotificationManager notificationManager =
          (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      // Call ended and disconnected so cancel the notification
      notificationManager.cancel(notificationId);
      finish();
      return;
    }

    if (premiumFeaturesAllowed != null && premiumFeaturesAllowed) {
      userLeftMessage(true);
      return;
    }

    // Example: a call the user hung up before any duration keeps "You have disconnected the call",
    // which contains "disconnected", so it falls through to the dialog check below.
    if (callDurationSeconds > 0) {
      if (!dialogShowing) {
        if (endCallDialogEnabled && relayLimit == 1) {
          showEndCallDialog();
          return;
        }
        userLeftMessage(true);
        return;
      }
    } else if (!disconnectMessage.toLowerCase().contains("disconnected")) {
      disconnectMessage = "Timed out";
      userLeftMessage(true);
      return;
    }
    // While a dialog is open, check again later
    if (!dialogShowing) {
      userLeftMessage(true);
      return;
    }
    userLeftMessage(false);
  }

  /**
   * Does nothing, so the strings callers build are discarded.
   */
  final void logCallEvent(final String message) {
  }

  final String formatCallTime(final int totalSeconds) {
    // Example: 3725 gives 1 hour, 2 minutes and 5 seconds, so "01:02:05"; 125 gives "02:05".
    // String.format uses the default locale.
    int hour = totalSeconds / 3600;
    int minute = (totalSeconds - hour * 3600) / 60;
    int second = totalSeconds - hour * 3600 - minute * 60;
    if (hour == 0) {
      return String.format("%02d:%02d" , minute , second);
    } else {
      return String.format("%02d:%02d:%02d" , hour , minute , second);
    }
  }

  private boolean isCamera2Supported() {
    // The result is cached after the first check that completes. The CAMERA2 extra, true by
    // default, can turn Camera2 off. An AssertionError is recorded and reported as unsupported
    // without caching, so the check runs again next time.
    AnrTracker.getInstance().logActivity(46);
    if (camera2Supported != null) return camera2Supported;

    boolean support = false;
    try {
      support = Camera2Enumerator.isSupported(this) && getIntent().getBooleanExtra(
          "org.bradarex.apprtc.CAMERA2" , true);
      camera2Supported = support;
    } catch (AssertionError ae) {
      FirebaseCrashlytics.getInstance().recordException(ae);
    }
    return support;
  }

  public void addFriend() {
    // Four cases on the pair (sent, received). With neither, the request is sent; with sent only,
    // the user sees "already sent". With both, they become friends: a pending acceptance is sent
    // once and type 3 is reported. With received only, the request is marked sent and an ACCEPT
    // action is offered, which calls this method again and reaches the "both" case.
    AnrTracker.getInstance().logActivity(77);
    boolean sent = friendRequestSent;
    if (!sent && !friendRequestReceived) {
      friendRequestSent = true;
      callFragment.addFriendButton.setImageResource(R.drawable.e);
      snackbar = Snackbar.make(findViewById(R.id.a) , "Friend request sent" , Snackbar.LENGTH_SHORT);
      sendFriendReq();
    } else if (sent && !friendRequestReceived) {
      snackbar = Snackbar.make(findViewById(R.id.a) , "Request already sent" , Snackbar.LENGTH_SHORT);
    } else if (sent && friendRequestReceived) {
      if (pendingAcceptFriend) {
        pendingAcceptFriend = false;
        sendFriendReq();
      }
      friendRequestNotified = true;
      callFragment.addFriendButton.setVisibility(View.INVISIBLE);
      snackbar = Snackbar.make(findViewById(R.id.a) , "You are now friends" , Snackbar.LENGTH_SHORT);
      friendsAccepted = true;
      if (friendsEventsCallback != null) {
        friendsEventsCallback.OnFriendReq(remoteUserId , remoteName , remotePicture , 3);
      }
    } else if (!sent && friendRequestReceived) {
      friendRequestSent = true;
      pendingAcceptFriend = true;
      callFragment.addFriendButton.setVisibility(View.INVISIBLE);
      snackbar = Snackbar.make(findViewById(R.id.a) , "Friend request received" , Snackbar.LENGTH_INDEFINITE);
      snackbar.setAction("ACCEPT" , view -> addFriend());
      snackbar.show();
    }
    snackbar.show();
  }

  public void blurEffectRemoveDialog(View view) {
    // dialogShowing keeps a second dialog from opening. Remove ends the blur for this call only.
    // Disable also saves the setting, unless premium features are known to be off; a null premium
    // flag passes.
    if (dialogShowing) {
      return;
    }
    dialogShowing = Boolean.TRUE;
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Blur effect");
    builder.setMessage("Are you sure to remove/disable blur effect?");
    builder.setPositiveButton("Remove" , new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog , int which) {
        dialogShowing = Boolean.FALSE;
        if (!disconnected) {
          cancelButtonBlur(null);
        }
      }
    });
    builder.setNegativeButton("Disable" , new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog , int which) {
        if (dialog != null) {
          dialog.dismiss();
        }
        dialogShowing = Boolean.FALSE;
        if (premiumFeaturesAllowed != null && !premiumFeaturesAllowed) {
          textViewAlertMessage("You haven't subscribed premium features. Avail premium plan to remove blur effect always.");
          return;
        }
        if (!disconnected) {
          cancelAlwaysButtonBlur(null);
        }
      }
    });
    builder.setNeutralButton("Cancel" , new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog , int which) {
        if (dialog != null) {
          dialog.dismiss();
        }
        dialogShowing = Boolean.FALSE;
      }
    });
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (dialog != null) {
          dialog.dismiss();
        }
        dialogShowing = Boolean.FALSE;
      }
    });
    builder.create().show();
  }

  public void cancelAlwaysButtonBlur(View view) {
    // Also saves the choice through disableFaceDetection, so later calls start without the blur.
    disableBlurEffects();
    Global.getSharedPreference(this).disableFaceDetection();
    textViewAlertMessage("Blur effect disabled. You can enable it again from settings");
  }

  public void cancelButtonBlur(View view) {
    disableBlurEffects();
    textViewAlertMessage("Blur effect removed for this call only.");
  }

  public void reportBlockContents(final int reportType , final String confirmationMessage) {
    // selectedReportOptions counts checked boxes, going up and down with each toggle, and Submit
    // needs at least one. Outside media player mode the report is stored in Global.reportedUser as
    // "remoteId,type", for example "abc,3", and then the call ends.
    selectedReportOptions = 0;
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("What went wrong?");
    CharSequence[] reasons = {"sexual behaviour" , "offensive language" , "harassment" , "nudity" ,
        "objectionable content" , "others"};
    boolean[] checkedReasons = {false , false , false , false , false , false};
    builder.setNeutralButton("cancel" , new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog , int which) {
        dialog.dismiss();
        dialogShowing = Boolean.FALSE;
      }
    });
    builder.setPositiveButton("Submit" , new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog , int which) {
        dialog.dismiss();
        dialogShowing = Boolean.FALSE;
        if (selectedReportOptions <= 0) {
          textViewAlertMessage("Please select at least one option and try again.");
          return;
        }
        if (!getIntent().getBooleanExtra("com.tinybyte.tartc.MEDIA_PLAYER" , false)) {
          Global.reportedUser = remoteClientId + "," + reportType;
        }
        textViewAlertMessage(confirmationMessage);
        disconnectMessage = "You have disconnected the call";
        endCallDialogEnabled = true;
        disconnect();
      }
    });
    builder.setMultiChoiceItems(reasons , checkedReasons , new DialogInterface.OnMultiChoiceClickListener() {
      @Override
      public void onClick(DialogInterface dialog , int which , boolean isChecked) {
        if (isChecked) {
          selectedReportOptions++;
          return;
        }
        selectedReportOptions--;
      }
    });
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (dialog != null) {
          dialog.dismiss();
        }
        dialogShowing = Boolean.FALSE;
      }
    });
    builder.show();
  }

  public void reportOrBlockWithOptions() {
    // CONTINUE maps the choices to reportType 1 for report, 2 for block and 3 for both. The
    // dialogShowing flag set here stays set through reportBlockContents until that dialog closes.
    AnrTracker.getInstance().logActivity(76);
    if (dialogShowing) {
      return;
    }
    dialogShowing = Boolean.TRUE;
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Select appropriate action");
    CharSequence[] actions = {"Report" , "Block"};
    boolean[] checkedActions = {false , false};
    reportSelected = false;
    blockSelected = false;
    builder.setNeutralButton("cancel" , new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog , int which) {
        dialog.dismiss();
        dialogShowing = Boolean.FALSE;
      }
    });
    builder.setPositiveButton("CONTINUE" , new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog , int which) {
        dialog.dismiss();
        boolean report = reportSelected;
        if (!report && !blockSelected) {
          dialogShowing = Boolean.FALSE;
          textViewAlertMessage("Please select at least one option and try again.");
          return;
        }
        int reportType;
        String message;
        if (report && blockSelected) {
          reportType = 3;
          message = "Thank you, this User will be reported and blocked.";
        } else if (report) {
          reportType = 1;
          message = "Thank you, this User will be reported.";
        } else {
          reportType = 2;
          message = "Thank you, this User will be blocked.";
        }
        reportBlockContents(reportType , message);
      }
    });
    builder.setMultiChoiceItems(actions , checkedActions , new DialogInterface.OnMultiChoiceClickListener() {
      @Override
      public void onClick(DialogInterface dialog , int which , boolean isChecked) {
        if (which == 0) {
          reportSelected = isChecked;
          return;
        }
        if (which == 1) {
          blockSelected = isChecked;
        }
      }
    });
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (dialog != null) {
          dialog.dismiss();
        }
        dialogShowing = Boolean.FALSE;
      }
    });
    builder.show();
  }

  @Override
  public void sendChatMessage(String message) {
    // Sends {"msg":{"type":"chat","chat-msg":text}} over the signaling channel and passes it to
    // the friends callback as sent; nothing is sent once the signaling client is gone.
    dialogShowing = Boolean.FALSE;
    if (signalingClient != null) {
      JSONObject json = new JSONObject();
      try {
        JSONObject msg = new JSONObject();
        msg.put("type" , "chat");
        msg.put("chat-msg" , message);
        json.put("msg" , msg);
      } catch (JSONException e) {
        return;
      }
      signalingClient.sendChatMsg(json.toString());
      notifyFriendsChat(message , 0);
    }
  }

  public void sendFriendReq() {
    // Uses the same envelope with type "friend-request" and no other fields.
    if (signalingClient != null) {
      JSONObject json = new JSONObject();
      try {
        JSONObject msg = new JSONObject();
        msg.put("type" , "friend-request");
        json.put("msg" , msg);
      } catch (JSONException e) {
        return;
      }
      signalingClient.sendChatMsg(json.toString());
    }
  }

  @Override
  public void sendIsTypingMessage(boolean isTyping) {
    // Uses the same envelope with type "typing" and a boolean "is-typing".
    if (signalingClient != null) {
      JSONObject json = new JSONObject();
      try {
        JSONObject msg = new JSONObject();
        msg.put("type" , "typing");
        msg.put("is-typing" , isTyping);
        json.put("msg" , msg);
      } catch (JSONException e) {
        return;
      }
      AnrTracker.getInstance().logActivity(81);
      signalingClient.sendChatMsg(json.toString());
    }
  }

  public void sendUserDetails() {
    // Sends type "user-details" with the local name, location, picture and friends flag.
    // startCallTimer sends it when chat is on.
    if (signalingClient != null) {
      JSONObject json = new JSONObject();
      try {
        JSONObject msg = new JSONObject();
        msg.put("type" , "user-details");
        msg.put("name" , localUserName);
        msg.put("location" , localUserLocation);
        msg.put("picture" , localUserPicture);
        msg.put("friends-feature-enabled" , friendsFeatureEnabled);
        json.put("msg" , msg);
      } catch (JSONException e) {
        return;
      }
      signalingClient.sendChatMsg(json.toString());
    }
  }

  public void textViewAlertMessage(final String alertMsg) {
    // Can be called from any thread; the snackbar is built and shown on the UI thread.
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        AnrTracker.getInstance().logActivity(78);
        Snackbar.make(findViewById(R.id.L) , alertMsg , Snackbar.LENGTH_SHORT).show();
      }
    });
  }

  public void trackNetworkConnection() {
    String jio = "JIO";
    // Reports only for the initiator of a non-live-talk call that holds phone-state permission.
    // The raw operator names go into the event first. Then each side is reduced to a fixed label
    // by the first substring that matches in the listed order, or "OTHERS", and the two labels
    // form network_pair. Any exception is swallowed.
    if (initiator && !liveTalkMode && ContextCompat.checkSelfPermission(this , "android.permission.READ_PHONE_STATE") == android.content.pm.PackageManager.PERMISSION_GRANTED) {
      try {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
            .getActiveNetworkInfo();
        boolean isWifi = false;
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
          activeNetworkInfo.getTypeName();
          if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
          }
        }
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String region = "";
        String networkOperatorName;
        if (telephonyManager != null) {
          networkOperatorName = telephonyManager.getNetworkOperatorName();
          region = telephonyManager.getNetworkCountryIso();
        } else {
          networkOperatorName = "Unknown";
        }
        String connectionType = usingTurn ? "TURN" : "P2P";
        Bundle bundle = new Bundle();
        bundle.putString("connection_type" , connectionType);
        bundle.putLong("call_duration_seconds" , callDurationSeconds);
        bundle.putString("region" , region);
        bundle.putString("local_actual_network" , networkOperatorName);
        bundle.putString("remote_actual_network" , remoteNetworkName);
        bundle.putBoolean("is_wifi" , isWifi);
        if (remoteNetworkName.toUpperCase().contains("JIO")) {
          remoteNetworkName = "JIO";
        } else if (remoteNetworkName.toUpperCase().contains("VI")) {
          remoteNetworkName = "VI";
        } else if (remoteNetworkName.toUpperCase().contains("AIRTEL")) {
          remoteNetworkName = "AIRTEL";
        } else if (remoteNetworkName.toUpperCase().contains("BSNL")) {
          remoteNetworkName = "BSNL";
        } else {
          remoteNetworkName = "OTHERS";
        }
        String localNetwork;
        if (networkOperatorName.toUpperCase().contains("JIO")) {
          localNetwork = jio;
        } else if (networkOperatorName.toUpperCase().contains("VI")) {
          localNetwork = "VI";
        } else if (networkOperatorName.toUpperCase().contains("AIRTEL")) {
          localNetwork = "AIRTEL";
        } else if (networkOperatorName.toUpperCase().contains("BSNL")) {
          localNetwork = "BSNL";
        } else {
          localNetwork = "OTHERS";
        }
        bundle.putString("network_pair" , localNetwork + "_" + remoteNetworkName);
        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("video_call_completed" , bundle);
        bundle.toString();
      } catch (Exception e) {
      }
    }
  }

  public void startCallEndAlertActivity(boolean uehTriggered) {
    final Intent intent;
    // The mediation setting picks the end-screen class; if LocalCallEndAlert cannot be found,
    // nothing is started. The extras carry the call summary and the banner unit.
    if (Global.getSharedPreference(getApplicationContext()).enableOtherMediation()) {
      try {
        intent = new Intent(this , Class.forName(getPackageName() + ".LocalCallEndAlert"));
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        return;
      }
    } else intent = new Intent(getApplicationContext() , CallEndAlert.class);

    intent.putExtra("time" , formatCallTime(callDurationSeconds));
    intent.putExtra("remoteClientId" , remoteUserId);
    intent.putExtra("disconnected_msg" , disconnectMessage);
    intent.putExtra("remoteName" , remoteName);
    intent.putExtra("remotePicture" , remotePicture);
    intent.putExtra("remoteLocation" , remoteLocation);
    intent.putExtra("bannerEndCall" , bannerAdUnitId);
    intent.putExtra("com.tinybyte.tartc.livetalk" , liveTalkMode);
    intent.putExtra("isMediaPlayerEnabled" , mediaPlayerMode);
    intent.putExtra("calledByUEH" , uehTriggered);
    startActivity(intent);
  }

  public void showEndCallDialog() {
    // Hides the controls, shows "CALL ENDED!", and one second later opens the end screen and
    // finishes.
    hideCallFragments();
    Button button = findViewById(R.id.z);
    button.setText("CALL ENDED!");
    button.setVisibility(View.VISIBLE);

    final Activity thisActivity = this;
    button.postDelayed(() -> {
      startCallEndAlertActivity(false);
      AnrTracker.getInstance().logActivity(60);
      thisActivity.finish();
    } , 1000L);
  }

  public void userLeftMessage(boolean shouldFinish) {
    AnrTracker.getInstance().logActivity(58);
    // Does nothing once the activity is finishing. It shows disconnectMessage and disables the
    // controls on the UI thread, then finishes after 500 ms, or runs customDisconnect again after
    // 1500 ms when shouldFinish is false.
    if (isFinishing()) return;
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        TextView alertView = findViewById(R.id.L);
        if (alertView != null) {
          alertView.setVisibility(View.VISIBLE);
          alertView.setText(disconnectMessage);
          if (blurLayout != null) {
            blurLayout.setVisibility(View.INVISIBLE);
          }
          if (callFragment != null) {
            callFragment.setCallTime("Disconnecting...");
            if (callFragment.textMsgDialog != null) {
              callFragment.textMsgDialog.dismiss();
            }
            callFragment.disableToggleOnButton();
          }
        }
      }
    });

    dialogShowing = Boolean.FALSE;
    if (shouldFinish) {
      new Handler().postDelayed(() -> CallActivity.this.finish() , 500L);
    } else {
      new Handler().postDelayed(() -> CallActivity.this.customDisconnect() , 1500L);
    }
  }

  private void hideCallFragments() {
    AnrTracker.getInstance().logActivity(59);
    // fragmentsHidden stops toggleFragments from showing the controls again for the rest of the
    // activity.
    fragmentsHidden = true;
    fragmentsVisible = false;
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    ft.hide(callFragment);
    ft.hide(hudFragment);
    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    try {
      ft.commit();
      findViewById(R.id.n).setVisibility(View.INVISIBLE);
    } catch (Exception e) {
    }
  }

  @Override
  public void onCallHangUp() {
    requestDisconnect();
  }

  private boolean isFrontFacingCamera(CameraEnumerator enumerator , int index) {
    // Answers are cached per index. An IllegalArgumentException gives false without caching, and
    // the index must be valid for cameraDeviceNames.
    if (cameraFrontFacing[index] == null) {
      boolean isFront = false;
      try {
        isFront = enumerator.isFrontFacing(cameraDeviceNames[index]);
        cameraFrontFacing[index] = isFront;
      } catch (IllegalArgumentException e) {
      }
      return isFront;
    } else {
      return cameraFrontFacing[index];
    }
  }

  static void loadLevelPlayBanner(final Activity activity) {
    // Before LevelPlay is initialised, this starts initialisation on a new thread and returns
    // without loading; an empty API key skips even that. Once LevelPlay is ready, a banner is
    // created unless one exists, as a medium rectangle for the MREC or INLINE formats.
    if (!ironSourceInitialised) {
      new Thread(() -> {
        if ("".equals(Global.ironSourceAPIKey)) {
          return;
        }
        LevelPlayInitRequest initRequest = new LevelPlayInitRequest.Builder(Global.ironSourceAPIKey).withUserId(Global.getSharedPreference(activity.getApplicationContext()).getLiveTalkUserId()).build();
        LevelPlay.init(activity.getApplicationContext(), initRequest, new LevelPlayBannerInitListener(activity));
      }).start();
      return;
    }
    if (ironSourceBannerLoaded || ironSourceBannerView != null) return;
    LevelPlayAdSize adSize = LevelPlayAdSize.BANNER;
    if ("MREC".equals(Global.bannerAdFormat) || "INLINE".equals(Global.bannerAdFormat)) adSize = LevelPlayAdSize.MEDIUM_RECTANGLE;
    LevelPlayBannerAdView.Config bannerAdConfig = new LevelPlayBannerAdView.Config.Builder().setAdSize(adSize).build();

    ironSourceBannerView = new LevelPlayBannerAdView(activity.getApplicationContext() , Global.ironsource_banner_adunit_id , bannerAdConfig);
    ironSourceBannerView.setBannerListener(new LevelPlayBannerAdViewListener() {
      @Override
      public void onAdLoaded(LevelPlayAdInfo adInfo) {
        adInfo.getAdNetwork();
        ironSourceBannerLoaded = true;
      }

      @Override
      public void onAdLoadFailed(final LevelPlayAdError error) {
        if (ironSourceBannerView != null) ironSourceBannerView.destroy();
        ironSourceBannerView = null;
        ironSourceBannerLoaded = false;
        error.getErrorMessage();
      }
    });

    ironSourceBannerView.loadAd();
  }

  static void loadLevelPlayInterstitial(final Activity activity) {
    // Follows the same initialise-first pattern as the banner; an interstitial that is already
    // ready is kept.
    if (!ironSourceInitialised) {
      new Thread(() -> {
        if ("".equals(Global.ironSourceAPIKey)) {
          return;
        }
        LevelPlayInitRequest initRequest = new LevelPlayInitRequest.Builder(Global.ironSourceAPIKey).withUserId(Global.getSharedPreference(activity.getApplicationContext()).getLiveTalkUserId()).build();
        LevelPlay.init(activity.getApplicationContext(), initRequest, new LevelPlayInterstitialInitListener(activity));
      }).start();
      return;
    }
    if (ironSourceInterstitialAd != null && ironSourceInterstitialAd.isAdReady()) return;
    ironSourceInterstitialAd = new LevelPlayInterstitialAd(Global.ironsource_interstitial_adunit_id);

    ironSourceInterstitialAd.setListener(new LevelPlayInterstitialAdListener() {
      @Override
      public void onAdLoaded(@NonNull LevelPlayAdInfo adInfo) {
        adInfo.getAdNetwork();
      }

      @Override
      public void onAdLoadFailed(@NonNull LevelPlayAdError error) {
        error.getErrorMessage();
      }

      @Override
      public void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo) {
      }
    });
    ironSourceInterstitialAd.loadAd();
  }

  public static void loadInterstitialAdsAdmobEndCall(String interstitialAdUnit , final Activity activity) {
    if (Global.getSharedPreference(activity).enableOtherMediation()) return;

    if (interstitialAdUnit == null || interstitialAdUnit.equals("")) {
      if (Global.ironsource_interstitial_enabled) loadLevelPlayInterstitial(activity);
      return;
    }
    if (admobInterstitialAd != null) return;
    // Sets Global.lastAdsLoadedTime to now plus loadedAdsBufferTime minutes; a buffer of 5 gives
    // now + 300000 ms. This happens even when the SDK is not ready yet. A load failure clears the
    // ad and falls back to LevelPlay if that is enabled.
    Global.lastAdsLoadedTime = System.currentTimeMillis() + Global.loadedAdsBufferTime * 60000L;
    if (!Global.admob_ads_initialised) {
      initializeMobileAdsSdk(activity);
    } else {
      InterstitialAd.load(activity, interstitialAdUnit, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
          loadAdError.getMessage();
          admobInterstitialAd = null;
          if (Global.ironsource_interstitial_enabled) loadLevelPlayInterstitial(activity);
        }

        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
          admobInterstitialAd = interstitialAd;
        }
      });
    }
  }

  public static void loadNativeOrBannerAdsAdmobEndCall(final String bannerAdUnitId , final Activity activity , final String nativeAdUnitId) {
    // With no native unit this loads a banner instead, and a native ad that already loaded is
    // kept. The first failure per call with error codes 3, 9 or 2 retries with the banner loader
    // on the UI thread.
    AnrTracker.getInstance().logActivity(6);
    if (Global.getSharedPreference(activity).enableOtherMediation()) return;
    if (nativeAdUnitId == null || nativeAdUnitId.equals("")) {
      loadBannerAdsAdmobEndCall(bannerAdUnitId , activity , nativeAdUnitId);
      return;
    }

    if (admobNativeLoaded) return;
    if (!Global.admob_ads_initialised) {
      initializeMobileAdsSdk(activity);
    } else {
      AdLoader adLoader = new AdLoader.Builder(activity.getApplicationContext() , nativeAdUnitId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
        @Override
        public void onNativeAdLoaded(NativeAd nativeAd) {
          admobNativeAd = nativeAd;
        }
      }).withAdListener(new AdListener() {
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
          admobNativeLoaded = false;
          if (adRetryAllowed) {
            adRetryAllowed = false;
            final int errorCode = loadAdError.getCode();
            if (errorCode == 3 || errorCode == 9 || errorCode == 2)
              activity.runOnUiThread(() -> loadBannerAdsAdmobEndCall(bannerAdUnitId , activity , nativeAdUnitId));
          }
        }

        @Override
        public void onAdLoaded() {
          admobNativeLoaded = true;
        }
      }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
      adLoader.loadAd(new AdRequest.Builder().build());
    }
  }

  // Width for adaptive banners is the short side of the screen; small screens get a standard banner.
  public static AdSize getAdSize(Context context) {
    // Worked example: a 1080×2340 portrait screen at density 2.75 gives an adWidth of 392 dp; the
    // long side, 2340, is at least 660 × 2.75 = 1815, so the size follows the format. On API 30
    // and later only the window height is compared, so a landscape window under 660 dp high gets a
    // standard banner.
    int adWidth;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
      Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
      DisplayMetrics outMetrics = new DisplayMetrics();
      display.getMetrics(outMetrics);

      int longSide = outMetrics.widthPixels;
      float density = outMetrics.density;
      if (outMetrics.heightPixels > outMetrics.widthPixels) {
        adWidth = (int) (outMetrics.widthPixels / density);
        longSide = outMetrics.heightPixels;
      } else {
        adWidth = (int) (outMetrics.heightPixels / density);
      }
      if (longSide < (int) (density * 660.0F)) {
        return AdSize.BANNER;
      }
    } else {
      Rect bounds = ((Activity) context).getWindowManager().getCurrentWindowMetrics().getBounds();
      float density = context.getResources().getDisplayMetrics().density;
      if (bounds.height() > bounds.width()) {
        adWidth = (int) (bounds.width() / density);
      } else {
        adWidth = (int) (bounds.height() / density);
      }
      if (bounds.height() < (int) (density * 660.0F)) {
        return AdSize.BANNER;
      }
    }
    if ("ADAPTIVE".equals(Global.bannerAdFormat)) {
      return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(context , adWidth);
    }
    if ("INLINE".equals(Global.bannerAdFormat)) {
      return AdSize.getInlineAdaptiveBannerAdSize(adWidth , 300);
    }
    return AdSize.BANNER;
  }

  @Override
  public void onBlurImageCreated(Bitmap blurredBitmap, boolean isLocal) {
    // Once connected, local blurred frames go to remoteBlurOverlay and the local blur renderer;
    // otherwise bitmaps go to blurOverlayView and the renderer that matches isLocal. A bitmap with
    // no view to show it is recycled. View updates run on the UI thread.
    if (disconnected) return;
    if (isLocal && connected) {
      runOnUiThread(() -> {
        if (remoteBlurOverlay != null) {
          remoteBlurOverlay.setImageBitmap(blurredBitmap);
          addBitmapToRenderer(localBlurRenderer, blurredBitmap);
        } else blurredBitmap.recycle();
      });
      return;
    }
    if (nsfwBlurActive && !faceDetectionEnabled && !nsfwRemoteEnabled) {
      blurredBitmap.recycle();
      return;
    }
    runOnUiThread(() -> {
      if (blurOverlayView != null) {
        blurOverlayView.setImageBitmap(blurredBitmap);
        if (isLocal) addBitmapToRenderer(localBlurRenderer, blurredBitmap);
        else addBitmapToRenderer(remoteBlurRenderer, blurredBitmap);
      } else blurredBitmap.recycle();
    });
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void startScreenCapture() {
    MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    // Request code 1 routes the result to onActivityResult.
    startActivityForResult(mediaProjectionManager.createScreenCaptureIntent() , 1);
  }

  private void startVideoCapturer(final AppRTCClient.SignalingParameters params) {
    // Stores the room parameters that the SDP handlers read, then starts a CallVideoCapturerThread
    // named "VideoCapturerCreator".
    signalingParameters = params;
    new CallVideoCapturerThread(this , "VideoCapturerCreator").start();
  }
}
