/*
 * Runs CallActivity end to end under Robolectric. setUp starts a BackendServer, Firebase and the
 * permissions, and fixes the Global flags. startCall matches users a and b on the server, starts
 * the call through CallService and builds the activity from the intent that was started; unless
 * told not to, it also brings up a Remote on the same WebSocket URL. Tests drive the screen with
 * clicks and waitFor, which polls while idling the main looper, and read the end screen from the
 * next started activity.
 */
package org.bradarex.apprtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.webrtc.RendererCommon;

/**
 * The call screen from a match (CallService.start) to the end screen, with the remote user played
 * by a WebSocketRTCClient and a PeerConnectionClient through the stand-in relay.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
  private BackendServer server;
  private Application app;
  private ActivityController<CallActivity> controller;
  /**
   * Null in tests that run without a partner or hang it up themselves; tearDown checks for that.
   */
  private Remote remote;

  /** The remote user: records what reaches it over the chat channel. */
  static class Remote extends CallSignalingTest.Peer {
    /**
     * Callbacks arrive on the signaling thread while the test thread reads the list.
     */
    final List<String> received = new CopyOnWriteArrayList<>();

    Remote(Application app, String wsUrl, boolean initiator) {
      // Plays user b, the partner of the local user a set in setUp.
      super(app, wsUrl, initiator, "b", "a", true);
    }

    @Override public void onChatMsg(String msg) {
      received.add("chat " + msg);
    }
    @Override public void onIsTypingMsg(boolean isTyping) {
      received.add("typing " + isTyping);
    }
    @Override public void onRemoteUserDetails(String n, String l, String p, Boolean f) {
      // The friends flag is left out, so assertions compare only name, location and picture.
      received.add("details " + n + " " + l + " " + p);
    }
  }

  @Before
  public void setUp() {
    server = BackendServer.start(0);
    app = RuntimeEnvironment.getApplication();
    // Firebase starts as on a device, from the manifest's provider.
    com.google.firebase.FirebaseApp.clearInstancesForTest();
    Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class);
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
        Manifest.permission.INTERNET, Manifest.permission.CAMERA);
    Global.liveTalkUserId = "a";
    Global.identityProvider = "google.com";
    Global.randomMaxEndCallToContinue = 2;
    // The user's blur setting is off unless a test turns it on.
    Global.faceDetectionEnabled = false;
  }

  @After
  public void tearDown() {
    // The remote side is closed first, while the server it talks through is still running.
    if (remote != null) {
      remote.client.close();
      remote.signaling.disconnectFromRoom();
    }
    // Skipped when the activity is already destroyed.
    if (controller != null && !controller.get().isDestroyed()) controller.destroy();
    server.stop();
  }

  static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
    // Each wait gets 20 seconds and then fails, naming what it waited for.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      // Idling the main looper runs the UI work that background threads posted, and the short
      // sleep gives those threads time to post more.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  /** Whether a shown TextView under view has text matching the pattern. */
  static boolean shows(View view, String text) {
    // The text is a regular expression matched against the whole string, so a part of a longer
    // text does not match unless the pattern ends in ".*", as the premium check does. Views that
    // are not shown never count.
    if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().matches(text)) return true;
    if (view instanceof ViewGroup) {
      // Searches children depth-first and stops at the first match.
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
      }
    }
    return false;
  }

  private CallActivity activity() {
    return controller.get();
  }

  private String status() {
    return ((TextView) activity().findViewById(R.id.H)).getText().toString();
  }

  /** Matches "a" with "b" on the server and opens the call screen the way the home screen does. */
  private CallActivity startCall(boolean mediaPlayer, String wsUrlOverride) throws Exception {
    return startCall(mediaPlayer, wsUrlOverride, null, true);
  }

  private CallActivity startCall(boolean mediaPlayer, String wsUrlOverride, String otherConfig,
      boolean withRemote) throws Exception {
    // b connects first and waits, so a is the one matched and a's reply carries the call
    // parameters.
    CallSignalingTest.connect(server, "b");
    JSONObject match = CallSignalingTest.connect(server, "a");
    String wsUrl = wsUrlOverride != null ? wsUrlOverride : match.getString("wsUrl");
    // When given, otherConfig takes the place of the match's status string in this argument, and
    // tests pass their JSON settings through it.
    CallService.getDefaultInstance().start(match.getString("remoteId"), true, app, null, true, true,
        mediaPlayer, false, false, "Ann", "Pune", "f3", match.getInt("videoWidth"), match.getInt("videoHeight"),
        wsUrl, match.getString("iceServers"), match.getBoolean("initiator"),
        otherConfig != null ? otherConfig : match.getString("status"), false, new CallService.Callback() {
          @Override public void onSuccess() {}
          @Override public void onError(Exception ex) {}
        });
    // The test takes the intent that start() fired and builds the activity from it; setup() takes
    // the activity through to resumed.
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
    controller = Robolectric.buildActivity(CallActivity.class, intent).setup();
    if (withRemote && !mediaPlayer) {
      // The remote takes the opposite initiator flag to the local side, so exactly one of the two
      // is the initiator.
      remote = new Remote(app, wsUrl, !match.getBoolean("initiator"));
      remote.signaling.connectToRoom(new AppRTCClient.RoomConnectionParameters(null, "dummy", false, null));
    }
    return activity();
  }

  private CallActivity connectedCall() throws Exception {
    return connectedCall(null);
  }

  private CallActivity connectedCall(String otherConfig) throws Exception {
    CallActivity activity = startCall(false, null, otherConfig, true);
    // Right after setup the screen has not connected yet.
    assertEquals("Connecting...", status());
    waitFor("connected", () -> activity.connected);
    // A status starting with "00:0" means the timer is counting within its first ten seconds.
    waitFor("the call timer", () -> status().startsWith("00:0"));
    return activity;
  }

  @Test
  public void callConnectsChatsAndEndsOnTheEndScreen() throws Exception {
    CallActivity activity = connectedCall();
    // Connected: the remote video moves to full screen, the camera to the small view.
    org.webrtc.SurfaceViewRenderer fullScreen = activity.findViewById(R.id.O);
    org.webrtc.SurfaceViewRenderer small = activity.findViewById(R.id.Y);
    assertEquals(View.VISIBLE, small.getVisibility());
    assertEquals(View.VISIBLE, fullScreen.getVisibility());
    // The frame counts are taken now, so the wait proves that new frames keep arriving on both
    // renderers.
    long remoteFrames = fullScreen.getFramesReceived();
    long cameraFrames = small.getFramesReceived();
    waitFor("both videos", () -> fullScreen.getFramesReceived() > remoteFrames && small.getFramesReceived() > cameraFrames);
    // Chat is on, so the local user's details went to the remote side.
    waitFor("user details", () -> remote.received.contains("details Ann Pune f3"));

    remote.signaling.sendChatMsg("{\"msg\":{\"type\":\"user-details\",\"name\":\"Bob\",\"location\":\"Goa\",\"picture\":\"m2\"}}");
    remote.signaling.sendChatMsg("{\"msg\":{\"type\":\"typing\",\"is-typing\":true}}");
    // The typing notice is a row in the chat list, and it disappears once the message arrives, as
    // the assertion below checks.
    waitFor("typing row", () -> shows(activity.findViewById(R.id.e0), "Friend is typing..."));
    remote.signaling.sendChatMsg("{\"msg\":{\"type\":\"chat\",\"chat-msg\":\"hi from bob\"}}");
    waitFor("received row", () -> shows(activity.findViewById(R.id.e0), "hi from bob"));
    assertFalse(shows(activity.findViewById(R.id.e0), "Friend is typing..."));

    activity.callFragment.chatButton.performClick();
    TextMsgDialog dialog = activity.callFragment.textMsgDialog;
    assertTrue(dialog.isShowing());
    ((EditText) dialog.findViewById(R.id.M)).setText("  hello bob ");
    // The padding is trimmed: "  hello bob " is both sent and shown as "hello bob".
    dialog.findViewById(R.id.G).performClick();
    assertFalse(dialog.isShowing());
    waitFor("sent row", () -> shows(activity.findViewById(R.id.e0), "hello bob"));
    waitFor("chat at the remote", () -> remote.received.contains("chat hello bob"));
    assertTrue(remote.received.contains("typing true"));
    // A long press copies that row's message.
    androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.e0);
    // Row 0 holds "hi from bob" and row 1 the sent "hello bob", since the typing row is gone.
    list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
    assertEquals("hello bob", app.getSystemService(android.content.ClipboardManager.class)
        .getPrimaryClip().getItemAt(0).getText().toString());
    // Also once the list has scrolled past its first rows.
    for (int i = 0; i < 15; i++) {
      // These 15 rows take positions 2 to 16, so position 16 holds the last one, "m14".
      remote.signaling.sendChatMsg("{\"msg\":{\"type\":\"chat\",\"chat-msg\":\"m" + i + "\"}}");
    }
    // The view holder is only there once the list has laid that row out.
    waitFor("the last row", () -> list.findViewHolderForAdapterPosition(16) != null);
    list.findViewHolderForAdapterPosition(16).itemView.performLongClick();
    assertEquals("m14", app.getSystemService(android.content.ClipboardManager.class)
        .getPrimaryClip().getItemAt(0).getText().toString());

    // Hang up once the call may be ended ("dt" is 3 seconds).
    waitFor("3 seconds of call", () -> activity.callDurationSeconds >= 3);
    activity.findViewById(R.id.q).performClick();
    assertTrue(activity.disconnected);
    assertTrue(shows(activity.findViewById(R.id.a), "CALL ENDED!"));
    // The second of idle time lets the delayed finish and the start of the end screen run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(activity.isFinishing());

    Intent end = shadowOf(app).getNextStartedActivity();
    assertEquals(CallEndAlert.class.getName(), end.getComponent().getClassName());
    ActivityController<CallEndAlert> endController = Robolectric.buildActivity(CallEndAlert.class, end).setup();
    CallEndAlert endScreen = endController.get();
    assertEquals("You have disconnected the call",
        ((TextView) endScreen.findViewById(R.id.text_view_disconnected_msg)).getText().toString());
    // "Bob" comes from the user-details message the remote sent earlier in the call.
    assertEquals("Bob", ((TextView) endScreen.findViewById(R.id.text_view_name)).getText().toString());
    ((ViewGroup) endScreen.findViewById(R.id.layout_feedback_responses)).getChildAt(0).performClick();
    assertEquals("Thanks for your feedback!",
        ((TextView) endScreen.findViewById(R.id.text_view_feedback)).getText().toString());
    TextView continueButton = endScreen.findViewById(R.id.button_continue);
    // The button becomes enabled and reads "Continue" only after a delay, so the test polls.
    waitFor("continue enabled", () -> continueButton.isEnabled() && "Continue".contentEquals(continueButton.getText()));
    continueButton.performClick();
    assertTrue(endScreen.isFinishing());
    endController.destroy();
  }

  @Test
  public void remoteHangUpEndsTheCall() throws Exception {
    CallActivity activity = connectedCall();
    remote.client.close();
    remote.signaling.disconnectFromRoom();
    // Set to null so tearDown does not close the remote a second time.
    remote = null;
    waitFor("the call to end", () -> activity.disconnected);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Intent end = shadowOf(app).getNextStartedActivity();
    assertEquals(CallEndAlert.class.getName(), end.getComponent().getClassName());
    // The end screen gets its message as an intent extra.
    assertEquals("Your buddy just left", end.getStringExtra("disconnected_msg"));
  }

  @Test
  public void controlsActOnTheCall() throws Exception {
    // This config replaces the match status; with 60-second limits, both refusals below appear
    // while the call is only seconds old.
    CallActivity activity = connectedCall("{\"t\":30,\"dt\":60,\"sc\":60}");
    CallFragment fragment = activity.callFragment;

    // Before "dt" and "sc" have passed, hang-up and camera switch are refused with a message.
    activity.findViewById(R.id.q).performClick();
    assertFalse(activity.disconnected);
    // "5\\d" matches 50 to 59, since a few of the 60 seconds have passed by the time the message
    // shows.
    waitFor("hang-up refusal", () -> shows(activity.getWindow().getDecorView(),
        "You can disconnect in 5\\d seconds"));
    activity.onCameraSwitch();
    waitFor("switch refusal", () -> shows(activity.getWindow().getDecorView(),
        "You can switch camera after 5\\d seconds"));

    View mic = activity.findViewById(R.id.u);
    mic.performClick();
    // Each click toggles the view's alpha between 0.3 and 1.
    assertEquals(0.3f, mic.getAlpha(), 0f);
    mic.performClick();
    assertEquals(1f, mic.getAlpha(), 0f);

    org.webrtc.SurfaceViewRenderer fullScreen = activity.findViewById(R.id.O);
    activity.findViewById(R.id.r).performClick();
    // Each click toggles the full-screen renderer between aspect fit and aspect fill.
    assertEquals(RendererCommon.ScalingType.SCALE_ASPECT_FIT, fullScreen.getScalingType());
    activity.findViewById(R.id.r).performClick();
    assertEquals(RendererCommon.ScalingType.SCALE_ASPECT_FILL, fullScreen.getScalingType());

    AppRTCAudioManager.AudioDevice before = activity.audioManager.getSelectedAudioDevice();
    View speaker = activity.findViewById(R.id.w);
    // Checked only when the button is visible on this device. It is disabled during the switch and
    // comes back on its own.
    if (speaker.getVisibility() == View.VISIBLE) {
      speaker.performClick();
      assertFalse(speaker.isEnabled());
      assertTrue(before != activity.audioManager.getSelectedAudioDevice());
      waitFor("speaker button back", speaker::isEnabled);
    }

    // Tapping the video hides and shows the controls.
    fullScreen.performClick();
    // Hiding and showing the fragment are posted, so the looper is idled before each check.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(fragment.isHidden());
    fullScreen.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(fragment.isHidden());
  }

  @Test
  public void reportAndBlockRecordsTheUserAndEndsTheCall() throws Exception {
    // reportedUser is static and is read at the end, so it starts and ends null.
    Global.reportedUser = null;
    CallActivity activity = connectedCall();
    activity.findViewById(R.id.v).performClick();
    AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
    // Items 0 and 1 are checked in the first dialog, and confirming it opens a second, different
    // dialog.
    shadowOf(actions).clickOnItem(0);
    shadowOf(actions).clickOnItem(1);
    actions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(reasons != actions);
    // Submitting without a reason is refused.
    reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // A refused submit records nothing and leaves the call running.
    assertNull(Global.reportedUser);
    assertFalse(activity.disconnected);

    // Opens the reasons dialog directly, with the text to show once the report is submitted.
    activity.reportBlockContents(3, "Thank you, this User will be reported and blocked.");
    reasons = ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(reasons).clickOnItem(3);
    reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Only a submit with a reason records the remote user b and ends the call.
    assertEquals("b,3", Global.reportedUser);
    assertTrue(activity.disconnected);
    Global.reportedUser = null;
  }

  @Test
  public void backgroundCallShowsTheOngoingNotification() throws Exception {
    connectedCall();
    NotificationManager notifications = app.getSystemService(NotificationManager.class);
    // Pausing posts the ongoing-call notification and resuming takes it away.
    controller.pause();
    assertNotNull(shadowOf(notifications).getNotification(CallActivity.notificationId));
    controller.resume();
    assertNull(shadowOf(notifications).getNotification(CallActivity.notificationId));
  }

  @Test
  public void facesAndScoresDecideTheBlur() throws Exception {
    Global.faceDetectionFeatureEnabled = true;
    Global.faceDetectionEnabled = true;
    try {
      // The call connects blurred, and the stand-in camera's solid frames hold no face to lift it.
      CallActivity activity = connectedCall();
      View overlay = activity.findViewById(R.id.m);
      View fullScreen = activity.findViewById(R.id.O);
      // Gives the detection a second and a half of frames before the overlay is checked.
      Thread.sleep(1500);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(View.VISIBLE, overlay.getVisibility());
      assertTrue(fullScreen.getVisibility() != View.VISIBLE);

      // Disabling blur for good is a premium feature; without it the blur stays.
      activity.blurEffectRemoveDialog(null);
      ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
      // The idle lets the refusal message and any overlay change show before the checks.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
      assertTrue(shows(activity.getWindow().getDecorView(), "You haven't subscribed premium features.*"));
      assertEquals(View.VISIBLE, overlay.getVisibility());
      // The stored blur setting is unchanged after the refusal.
      assertTrue(Global.getSharedPreference(app).isFaceDetectionEnabled());

      // Remove blur for this call: the overlay goes and the video shows again.
      activity.blurEffectRemoveDialog(null);
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
      assertEquals(View.VISIBLE, fullScreen.getVisibility());
      assertEquals(View.INVISIBLE, overlay.getVisibility());
    } finally {
      // The flag is static, so it is reset even when an assertion fails.
      Global.faceDetectionFeatureEnabled = false;
    }
  }

  @Test
  public void blurSettingWithoutTheFeatureFlagLeavesTheVideoClear() throws Exception {
    // The user's blur setting is on, the feature flag off: no detector runs, so nothing blurs.
    Global.faceDetectionEnabled = true;
    CallActivity activity = connectedCall();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.O).getVisibility());
    assertTrue(activity.findViewById(R.id.m).getVisibility() != View.VISIBLE);
  }

  @Test
  public void cleanVideoLiftsTheNsfwBlur() throws Exception {
    // The TFLite runtime starts asynchronously, hence the wait.
    TfLiteHelper.initializeWithoutGpuSupport(app);
    waitFor("the TFLite runtime", TfLiteHelper::isInitialized);
    java.io.File model = java.io.File.createTempFile("nsfw", ".tflite");
    java.nio.file.Files.write(model.toPath(), new byte[] {1, 2, 3});
    // Points the remote-frame NSFW check at the model file and turns that check on.
    Global.nsfwModelPath = model.getPath();
    Global.nsfwRemoteDetectionEnabled = true;
    Global.nsfwMaxFpsRemote = 10;
    try {
      // The call connects blurred; the model scores the remote frames clean, so the blur goes.
      CallActivity activity = connectedCall();
      View overlay = activity.findViewById(R.id.m);
      waitFor("the blur lifted", () -> overlay.getVisibility() == View.INVISIBLE
          && activity.findViewById(R.id.O).getVisibility() == View.VISIBLE);
    } finally {
      // The statics are reset and the file deleted even when the wait fails.
      Global.nsfwModelPath = null;
      Global.nsfwRemoteDetectionEnabled = false;
      model.delete();
    }
  }

  @Test
  public void oneFaceClearsTheNsfwScoreOfAnHdFrame() throws Exception {
    TfLiteHelper.initializeWithoutGpuSupport(app);
    waitFor("the TFLite runtime", TfLiteHelper::isInitialized);
    // A TFLite model whose one input is [1, 320, 320, 3]: the YOLO path, which scores a frame
    // without boxes at half the YOLO threshold, so the face check runs.
    int[] words = {20, 0x334c4654, 10 | 8 << 16, 0, 4, 12, 4, 1, 16, 10 | 12 << 16, 4 | 8 << 16, 0,
        12, 8, 12, 1, 20, 1, 0, 6 | 8 << 16, 4, 8, 4, 4, 1, 320, 320, 3};
    // The ints are written in little-endian order to make up the bytes of the model file.
    java.nio.ByteBuffer model = java.nio.ByteBuffer.allocate(words.length * 4).order(java.nio.ByteOrder.LITTLE_ENDIAN);
    model.asIntBuffer().put(words);
    java.io.File file = java.io.File.createTempFile("yolo", ".tflite");
    java.nio.file.Files.write(file.toPath(), model.array());
    Global.faceDetectionFeatureEnabled_withNSFW = true;
    Global.minFaceSize_withNSFW = 0.2f;
    Global.nsfwThresholdConfYOLO = 0.6f;
    List<Float> scores = new CopyOnWriteArrayList<>();
    // The processor is built directly, outside any call, with a listener that collects every score
    // it reports.
    com.google.firebase.samples.apps.mlkit.NsfwImageProcessor processor = new com.google.firebase.samples.apps.mlkit
        .NsfwImageProcessor((score, local) -> scores.add(score), 0, file.getPath(), false, 0.5f, 0.5f, false, null);
    try {
      // An HD frame with one face a quarter of its width across, 80 of the model image's 320 pixels.
      com.google.firebase.samples.apps.mlkit.FrameMetadata metadata =
          new com.google.firebase.samples.apps.mlkit.FrameMetadata.Builder().setWidth(1280).setHeight(720).build();
      waitFor("a score", () -> {
        // A new frame is built on each poll, with luma 235 inside the square below and 16 outside
        // it.
        org.webrtc.JavaI420Buffer frame = org.webrtc.JavaI420Buffer.allocate(1280, 720);
        java.nio.ByteBuffer luma = frame.getDataY();
        for (int i = 0; i < 1280 * 720; i++) {
          // The square spans columns 480 to 799 and rows 200 to 519: 320 pixels each way, a
          // quarter of the 1280-pixel width, centred in the frame.
          boolean face = i % 1280 >= 480 && i % 1280 < 800 && i / 1280 >= 200 && i / 1280 < 520;
          luma.put(i, (byte) (face ? 235 : 16));
        }
        processor.process(frame, metadata);
        return !scores.isEmpty();
      });
      // The one face brings the first score down to exactly zero.
      assertEquals(0f, scores.get(0), 0f);
    } finally {
      Global.faceDetectionFeatureEnabled_withNSFW = false;
      Global.minFaceSize_withNSFW = 0f;
      // The statics go back to zero even when the test fails.
      Global.nsfwThresholdConfYOLO = 0f;
      Global.nsfwBlurThresholdForAllModel = 0f;
      Global.nsfwBlurThresholdForAllModelInstant = 0f;
      file.delete();
    }
  }

  @Test
  public void blurRulesFollowTheScores() throws Exception {
    Global.faceDetectionFeatureEnabled = true;
    Global.faceDetectionEnabled = true;
    try {
      // With no remote and "{}" as config, the test feeds results to the activity's callbacks
      // directly instead of through a call.
      CallActivity activity = startCall(false, null, "{}", false);
      View overlay = activity.findViewById(R.id.m);
      // Deadline mode: a frame without a face blurs for a second; a face after that unblurs.
      activity.onSuccess(0);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(View.VISIBLE, overlay.getVisibility());
      activity.onSuccess(1);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(View.VISIBLE, overlay.getVisibility());
      // Traced: 0 at once shows the overlay, 1 within the second leaves it shown, and 1 after 1.1
      // s hides it.
      Thread.sleep(1100);
      activity.onSuccess(1);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(View.INVISIBLE, overlay.getVisibility());

      // Leaky bucket: scores fill the level from 3 (on at 3), low scores drain it (off at 1).
      Global.nsfwBlurLeakyBucketEnable = true;
      Global.nsfwBlurThresholdForAllModel = 0.5f;
      Global.nsfwBlurThresholdForAllModelInstant = 2f;
      // Traced: 0.9 is above the 0.5 threshold and shows the overlay; the first 0.0 does not yet
      // drain enough to hide it, and the second does.
      float[] scores = {0.9f, 0.0f, 0.0f};
      int[] shown = {View.VISIBLE, View.VISIBLE, View.INVISIBLE};
      for (int i = 0; i < scores.length; i++) {
        activity.onNsfwProcessingCompleted(scores[i], false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("after score " + i, shown[i], overlay.getVisibility());
      }
    } finally {
      Global.faceDetectionFeatureEnabled = false;
      Global.nsfwBlurLeakyBucketEnable = false;
      Global.nsfwBlurThresholdForAllModel = 0f;
      Global.nsfwBlurThresholdForAllModelInstant = 0f;
    }
  }

  @Test
  public void recordedVideoPlaysAsThePartner() throws Exception {
    Global.reportedUser = null;
    String video = "http://127.0.0.1:1/media/145.mp4";
    // Registers the URL with ShadowMediaPlayer, with a 60-second duration.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(60000, 0));
    CallActivity activity = startCall(true, video);
    SurfaceView player = activity.findViewById(R.id.J);
    assertEquals(View.VISIBLE, player.getVisibility());
    // The fake surface holder does not fire its callbacks by itself, so surfaceCreated is called
    // by hand so that playback can start.
    for (SurfaceHolder.Callback callback : shadowOf(player).getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(player.getHolder());
    }
    waitFor("playing", () -> activity.connected);
    waitFor("the call timer", () -> status().startsWith("00:0"));
    // With a recorded partner the full-screen renderer stays hidden.
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.O).getVisibility());

    // A recorded partner is not reported to the server.
    activity.reportBlockContents(1, "Thank you, this User will be reported.");
    AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(reasons).clickOnItem(0);
    reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.disconnected);
    // The report ends the call but records nothing in reportedUser.
    assertNull(Global.reportedUser);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Intent end = shadowOf(app).getNextStartedActivity();
    // The id passed to the end screen is 145, the same number as in the video's file name.
    assertEquals("145", end.getStringExtra("remoteClientId"));
    assertTrue(end.getBooleanExtra("isMediaPlayerEnabled", false));
  }

  @Test
  public void endScreenShowsTheCallAds() throws Exception {
    // The flag is static and is reset in finally.
    Global.showAdmobAds = true;
    try {
      CallActivity.initializeMobileAdsSdk(app);
      waitFor("the ads SDK", () -> Global.admob_ads_initialised);
      CallActivity activity = startCall(false, null, "{\"ei\":\"interstitial-unit\",\"nm\":\"native-unit\"}", true);
      // Both ads load during the call and are held in static fields until the end screen uses
      // them.
      waitFor("the call ads", () -> CallActivity.admobInterstitialAd != null && CallActivity.admobNativeLoaded);
      waitFor("a second of call", () -> activity.callDurationSeconds >= 1);
      activity.findViewById(R.id.q).performClick();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

      ActivityController<CallEndAlert> endController =
          Robolectric.buildActivity(CallEndAlert.class, shadowOf(app).getNextStartedActivity()).setup();
      CallEndAlert endScreen = endController.get();
      FrameLayout ads = endScreen.findViewById(R.id.ad_container);
      waitFor("the native ad", () -> ads.getChildCount() == 1);
      // The interstitial comes first, behind a please-wait overlay that goes once it has shown.
      View pleaseWait = endScreen.findViewById(R.id.button_please_wait);
      assertEquals(View.VISIBLE, pleaseWait.getVisibility());
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
      // After the pause and resume, the please-wait overlay is gone and the static interstitial is
      // cleared.
      endController.pause().resume();
      assertEquals(View.GONE, pleaseWait.getVisibility());
      assertNull(CallActivity.admobInterstitialAd);
      endController.destroy();
      // Destroying the end screen clears the native-ad flag.
      assertFalse(CallActivity.admobNativeLoaded);
    } finally {
      Global.showAdmobAds = false;
    }
  }

  @Test
  public void connectionTimeoutEndsAnUnansweredCall() throws Exception {
    // No remote is started, so the call never connects.
    CallActivity activity = startCall(false, null, "{\"t\":1}", false);
    waitFor("timeout", () -> activity.disconnected);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(shows(activity.findViewById(R.id.a), "Timed out"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertTrue(activity.isFinishing());
    // A timed-out call finishes without opening the end screen.
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void missingCallParametersCloseTheScreen() {
    // Only a client id is given; all other call parameters are missing.
    controller = Robolectric.buildActivity(CallActivity.class,
        new Intent(app, CallActivity.class).putExtra("com.tinybyte.tartc.CLIENT_ID", "a")).setup();
    assertTrue(controller.get().isFinishing());
    // The app restarts from its launcher instead.
    Intent restart = shadowOf(app).getNextStartedActivity();
    assertTrue(restart.getComponent().getClassName().endsWith(".LoginActivity"));
  }

  @Test
  public void shortStartUsesTheStoredCallParameters() {
    CallService service = CallService.getDefaultInstance();
    // The short start() below reads these stored values into the intent.
    service.setCallActivityStatus(null, 480, "ws://127.0.0.1:1/ws", "[]", true, "{}", null);
    boolean[] started = {false};
    service.start("b", true, app, "a", false, true, new CallService.Callback() {
      @Override public void onSuccess() { started[0] = true; }
      @Override public void onError(Exception ex) {}
    });
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertTrue(started[0]);
    assertEquals("ws://127.0.0.1:1/ws", intent.getStringExtra("org.bradarex.apprtc.WS_URL"));
    assertEquals("[]", intent.getStringExtra("org.bradarex.apprtc.ICE_SERVERS"));
    assertEquals(-1, intent.getIntExtra("org.bradarex.apprtc.VIDEO_WIDTH", 0));
    assertEquals("a", intent.getStringExtra("com.tinybyte.tartc.CLIENT_ID"));
    assertTrue(intent.getBooleanExtra("com.tinybyte.tartc.INITIATOR", false));
    assertTrue(intent.getBooleanExtra("com.tinybyte.tartc.ENABLE_CHAT", false));
  }

  @Test
  public void searchesAndContactSyncReportNetworkFailures() throws Exception {
    // The backend's default root cannot be reached here.
    Global.getSharedPreference(app).preferences.edit().putString("USER_ID", "a")
        .putString("APP_PREFIX", "vv").putString("PREFIX_DETAILS", "{\"values\":[]}").apply();
    List<String> results = new CopyOnWriteArrayList<>();
    CallService.Callback callback = new CallService.Callback() {
      @Override public void onSuccess() { results.add("success"); }
      @Override public void onError(Exception ex) { results.add("error"); }
    };
    CallService service = CallService.getDefaultInstance();
    service.searchUsersInDocument("ann", "IN", app, false, callback);
    // Each wait expects one more result, so the three calls finish in order and each reports
    // exactly once.
    waitFor("document search", () -> results.size() == 1);
    service.searchUsersRestAPI("ann", app, callback);
    waitFor("user search", () -> results.size() == 2);
    service.syncMobileNumbers(new java.util.ArrayList<>(), app, false, callback);
    waitFor("contact sync", () -> results.size() == 3);
    assertEquals(List.of("error", "error", "error"), results);
  }

  @Test
  public void chatTextRules() {
    // isValidText returns null for acceptable text and an error message otherwise.
    assertEquals("input can not be empty!", TextMsgDialog.isValidText(""));
    assertEquals("text message is not as per our policy", TextMsgDialog.isValidText("What a CLASS act"));
    assertEquals("sharing of personal data is restricted", TextMsgDialog.isValidText("call me on 98"));
    assertNull(TextMsgDialog.isValidText("hello there"));
  }
}
