/*
 * Runs one call's WebRTC peer connection: public methods post tasks onto a single-thread executor,
 * and those that need the connection go through whenPeerConnection, which parks them until
 * createPeerConnection has built it. createPeerConnectionFactory has to be called before
 * createPeerConnection, since creation returns early without a factory and the parked tasks are
 * then dropped. Offer and answer flow through SDPObserver: a created description is stored, set
 * locally, and onSetSuccess decides by role when to hand it to the events and when to release the
 * queued remote ICE candidates. The first failure latches isError, which stops further work, and
 * close posts the teardown and then shuts the executor so that any later post is dropped.
 */
package org.bradarex.apprtc;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Peer connection of a call: the factory, the local camera and microphone tracks, offer/answer,
 * ICE candidates, stats and the capture controls. All work runs in order on one thread, and the
 * PeerConnectionEvents arrive on it.
 */
public class PeerConnectionClient {
  private static final String TAG = "PCRTCClient";
  /**
   * IDs given to the local video and audio tracks; both tracks are added under the single stream
   * label "ARDAMS".
   */
  public static final String VIDEO_TRACK_ID = "ARDAMSv0";
  public static final String AUDIO_TRACK_ID = "ARDAMSa0";
  /**
   * Audio constraint keys; each is added as mandatory "false" only when noAudioProcessing is set.
   */
  private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
  private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
  private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
  private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
  /**
   * Fallback capture size, used when either configured dimension is 0 or less.
   */
  private static final int HD_VIDEO_WIDTH = 1280;
  private static final int HD_VIDEO_HEIGHT = 720;
  /**
   * Turns the kbps used by callers into the bps that RtpParameters.Encoding expects, so 1500 kbps
   * becomes 1,500,000 bps.
   */
  private static final int BPS_IN_KBPS = 1000;

  /**
   * Tasks run one at a time in the order they were submitted, so the mutable fields below need no
   * locking as long as only these tasks touch them; the daemon thread does not keep the process
   * alive.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "PeerConnectionClient");
    thread.setDaemon(true);
    return thread;
  });
  /**
   * One observer of each kind serves the whole call; the SDP observer takes the create and set
   * callbacks for both the local and the remote description.
   */
  private final PCObserver pcObserver = new PCObserver();
  private final SDPObserver sdpObserver = new SDPObserver();
  /**
   * Daemon timer that drives the stats polling; once cancelled it cannot schedule again.
   */
  private final Timer statsTimer = new Timer("PeerConnectionStats", true);
  private final Context appContext;
  private final EglBase rootEglBase;
  private final PeerConnectionParameters peerConnectionParameters;
  private final PeerConnectionEvents events;
  // Calls that need the peer connection and arrive before createPeerConnection has made it (the
  // remote offer can come first) run right after it is made.
  private final List<Runnable> waitingForPeerConnection = new ArrayList<>();

  /**
   * Stays null until the task posted by createPeerConnectionFactory has run, and is set back to
   * null on close.
   */
  private PeerConnectionFactory factory;
  /**
   * Null before creation, after a failed creation and after close; whenPeerConnection uses this to
   * park or run a task.
   */
  private PeerConnection peerConnection;
  private AudioSource audioSource;
  private SurfaceTextureHelper surfaceTextureHelper;
  private VideoSource videoSource;
  private VideoCapturer videoCapturer;
  /**
   * Tracks whether capture is paused, so that repeated stop or start calls do nothing the second
   * time.
   */
  private boolean videoCapturerStopped;
  /**
   * Latched by reportError and never reset; most tasks check it and return early.
   */
  private boolean isError;
  /**
   * Set at the start of teardown so that parked and newly posted connection tasks are discarded.
   */
  private boolean closed;
  private VideoSink localRender;
  private List<VideoSink> localSinks;
  private List<VideoSink> remoteSinks;
  private AppRTCClient.SignalingParameters signalingParameters;
  /**
   * Capture size and frame rate resolved in createMediaConstraintsInternal and reused by
   * startVideoSource; all three stay 0 in an audio-only call.
   */
  private int videoWidth;
  private int videoHeight;
  private int videoFps;
  private MediaConstraints audioConstraints;
  private MediaConstraints sdpMediaConstraints;
  // Remote candidates are held until both descriptions are set.
  private List<IceCandidate> queuedRemoteCandidates;
  /**
   * Role for this call; onSetSuccess reads it to tell whether the local or the remote description
   * is set first.
   */
  private boolean isInitiator;
  /**
   * Holds the first created description; a second successful create is reported as an error.
   */
  private SessionDescription localDescription;
  private VideoTrack localVideoTrack;
  private VideoTrack remoteVideoTrack;
  /**
   * Sender of the local video track, found after the tracks are added; setVideoMaxBitrate has no
   * effect while it is null.
   */
  private RtpSender localVideoSender;
  /**
   * The microphone track is enabled only while both enableAudio and audioFocus are true; each
   * setter re-applies that rule.
   */
  private boolean enableAudio = true;
  private boolean audioFocus = true;
  private AudioTrack localAudioTrack;
  private DataChannel dataChannel;
  private RtcEventLog rtcEventLog;

  /** Settings of the data channel; only made when these are given. */
  public static class DataChannelParameters {
    public final boolean ordered;
    /**
     * Copied field by field into DataChannel.Init when the local data channel is created.
     */
    public final int maxRetransmitTimeMs;
    public final int maxRetransmits;
    public final String protocol;
    public final boolean negotiated;
    public final int id;

    public DataChannelParameters(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits,
        String protocol, boolean negotiated, int id) {
      this.ordered = ordered;
      this.maxRetransmitTimeMs = maxRetransmitTimeMs;
      this.maxRetransmits = maxRetransmits;
      this.protocol = protocol;
      this.negotiated = negotiated;
      this.id = id;
    }
  }

  /**
   * Settings of the call's media. Sizes of 0 or less mean 1280x720, a frame rate of 0 means 30.
   * Bitrates are in kbps; videoMaxBitrateCustom caps the video sender once the local description
   * is set.
   */
  public static class PeerConnectionParameters {
    public final boolean videoCallEnabled;
    public final boolean loopback;
    public final boolean tracing;
    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;
    public final int videoMaxBitrate;
    public final String videoCodec;
    public final boolean videoCodecHwAcceleration;
    public final boolean videoFlexfecEnabled;
    public final int audioStartBitrate;
    public final String audioCodec;
    public final boolean noAudioProcessing;
    public final boolean aecDump;
    public final boolean saveInputAudioToFile;
    public final boolean useOpenSLES;
    public final boolean disableBuiltInAEC;
    public final boolean disableBuiltInAGC;
    public final boolean disableBuiltInNS;
    public final boolean disableWebRtcAGCAndHPF;
    public final boolean enableRtcEventLog;
    /**
     * When null, no local data channel is created and data channels opened by the remote side are
     * ignored.
     */
    private final DataChannelParameters dataChannelParameters;
    public final int videoStartBitrateCustom;
    public final int videoMaxBitrateCustom;

    public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
        int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
        boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
        String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
        boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
        boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog,
        DataChannelParameters dataChannelParameters, int videoStartBitrateCustom,
        int videoMaxBitrateCustom) {
      this.videoCallEnabled = videoCallEnabled;
      this.loopback = loopback;
      this.tracing = tracing;
      this.videoWidth = videoWidth;
      this.videoHeight = videoHeight;
      this.videoFps = videoFps;
      this.videoMaxBitrate = videoMaxBitrate;
      this.videoCodec = videoCodec;
      this.videoCodecHwAcceleration = videoCodecHwAcceleration;
      this.videoFlexfecEnabled = videoFlexfecEnabled;
      this.audioStartBitrate = audioStartBitrate;
      this.audioCodec = audioCodec;
      this.noAudioProcessing = noAudioProcessing;
      this.aecDump = aecDump;
      this.saveInputAudioToFile = saveInputAudioToFile;
      this.useOpenSLES = useOpenSLES;
      this.disableBuiltInAEC = disableBuiltInAEC;
      this.disableBuiltInAGC = disableBuiltInAGC;
      this.disableBuiltInNS = disableBuiltInNS;
      this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
      this.enableRtcEventLog = enableRtcEventLog;
      this.dataChannelParameters = dataChannelParameters;
      this.videoStartBitrateCustom = videoStartBitrateCustom;
      this.videoMaxBitrateCustom = videoMaxBitrateCustom;
    }
  }

  /** Peer connection events, all from the client's thread. */
  public interface PeerConnectionEvents {
    /** The local description is made and set; it is to be sent to the remote side. */
    void onLocalDescription(final SessionDescription sdp);

    void onIceCandidate(final IceCandidate candidate);

    void onIceCandidatesRemoved(final IceCandidate[] candidates);

    void onIceConnected();

    void onIceDisconnected();

    /** The peer connection (DTLS) is connected. */
    void onConnected();

    void onDisconnected();

    void onPeerConnectionClosed();

    void onPeerConnectionStatsReady(final StatsReport[] reports);

    void onPeerConnectionError(final String description);

    /** A text message arrived over the data channel. */
    void onMessageOverDataChannel(final String msg);
  }

  /**
   * Only stores its arguments; no WebRTC work happens until createPeerConnectionFactory's task
   * runs.
   */
  public PeerConnectionClient(Context appContext, EglBase eglBase,
      PeerConnectionParameters peerConnectionParameters, PeerConnectionEvents events) {
    this.appContext = appContext;
    this.rootEglBase = eglBase;
    this.peerConnectionParameters = peerConnectionParameters;
    this.events = events;
  }

  public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
    post(() -> {
      // PeerConnectionFactory.initialize has to run before the builder creates the factory; both
      // run on the client's thread.
      PeerConnectionFactory.initialize(
          PeerConnectionFactory.InitializationOptions.builder(appContext).createInitializationOptions());
      factory = PeerConnectionFactory.builder().setOptions(options).createPeerConnectionFactory();
    });
  }

  /**
   * localRender and localSinks get the camera, remoteSinks the remote video. An initiator calls
   * createOffer afterwards.
   */
  public void createPeerConnection(final VideoSink localRender, final List<VideoSink> localSinks,
      final List<VideoSink> remoteSinks, final VideoCapturer videoCapturer,
      final AppRTCClient.SignalingParameters signalingParameters) {
    // The arguments are stored first because the internal creation steps read them from the
    // fields.
    post(() -> {
      this.localRender = localRender;
      this.localSinks = localSinks;
      this.remoteSinks = remoteSinks;
      this.videoCapturer = videoCapturer;
      this.signalingParameters = signalingParameters;
      try {
        createMediaConstraintsInternal();
        createPeerConnectionInternal();
        maybeCreateAndStartRtcEventLog();
      } catch (RuntimeException e) {
        reportError("Failed to create peer connection: " + e.getMessage());
      }
      // Takes a snapshot and clears the list before running, so the list starts empty for any
      // later creation.
      List<Runnable> waiting = new ArrayList<>(waitingForPeerConnection);
      waitingForPeerConnection.clear();
      for (Runnable task : waiting) {
        // Checked per task, so if creation failed nothing runs, and if an earlier parked task
        // reported an error the rest are dropped.
        if (peerConnection != null && !isError) task.run();
      }
    });
  }

  public void createPeerConnection(final List<VideoSink> localSinks, final List<VideoSink> remoteSinks,
      final VideoCapturer videoCapturer, final AppRTCClient.SignalingParameters signalingParameters,
      boolean hasAudioFocus) {
    // No separate local renderer is used here; the focus setting is posted after the creation
    // task, so it reaches the microphone track once that track exists.
    createPeerConnection(null, localSinks, remoteSinks, videoCapturer, signalingParameters);
    hasAudioFocus(hasAudioFocus);
  }

  private boolean isVideoCallEnabled() {
    // A null capturer turns the call into audio-only even when videoCallEnabled is set.
    return peerConnectionParameters.videoCallEnabled && videoCapturer != null;
  }

  private void createMediaConstraintsInternal() {
    if (isVideoCallEnabled()) {
      videoWidth = peerConnectionParameters.videoWidth;
      videoHeight = peerConnectionParameters.videoHeight;
      videoFps = peerConnectionParameters.videoFps;
      // For example, a configured size of 0x720 at 0 fps ends up as 1280x720 at 30 fps; a size of
      // 640x480 at 15 fps is kept as given.
      if (videoWidth <= 0 || videoHeight <= 0) {
        videoWidth = HD_VIDEO_WIDTH;
        videoHeight = HD_VIDEO_HEIGHT;
      }
      if (videoFps <= 0) videoFps = 30;
    }
    audioConstraints = new MediaConstraints();
    if (peerConnectionParameters.noAudioProcessing) {
      audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "false"));
      audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "false"));
      audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "false"));
      audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"));
    }
    sdpMediaConstraints = new MediaConstraints();
    // Asks to receive audio in every case, and to receive video only in a video call, so an
    // audio-only call offers "false" for video.
    sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
    sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
        "OfferToReceiveVideo", Boolean.toString(isVideoCallEnabled())));
  }

  private void createPeerConnectionInternal() {
    // Returns without reporting an error, so peerConnection stays null and any parked tasks are
    // later discarded.
    if (factory == null || isError) {
      Log.e(TAG, "Peerconnection factory is not created");
      return;
    }
    // A fresh queue for every creation; remote candidates collect here until drainCandidates adds
    // them and sets the queue to null.
    queuedRemoteCandidates = new ArrayList<>();
    PeerConnection.RTCConfiguration rtcConfig =
        new PeerConnection.RTCConfiguration(signalingParameters.iceServers);
    peerConnection = factory.createPeerConnection(rtcConfig, pcObserver);
    if (peerConnectionParameters.dataChannelParameters != null) {
      DataChannelParameters dcParams = peerConnectionParameters.dataChannelParameters;
      DataChannel.Init init = new DataChannel.Init();
      init.ordered = dcParams.ordered;
      init.negotiated = dcParams.negotiated;
      init.maxRetransmits = dcParams.maxRetransmits;
      init.maxRetransmitTimeMs = dcParams.maxRetransmitTimeMs;
      init.id = dcParams.id;
      init.protocol = dcParams.protocol;
      // Created on the local side only when data-channel settings were given.
      dataChannel = peerConnection.createDataChannel("ApprtcDemo data", init);
    }
    // Starts as the answering side; createOffer switches the role to initiator.
    isInitiator = false;

    List<String> mediaStreamLabels = Collections.singletonList("ARDAMS");
    if (isVideoCallEnabled()) {
      // The video track is added before the audio track, and the remote video track is looked up
      // right afterwards so that the remote sinks get attached.
      peerConnection.addTrack(createVideoTrack(videoCapturer), mediaStreamLabels);
      remoteVideoTrack = getRemoteVideoTrack();
      if (remoteVideoTrack != null) {
        for (VideoSink remoteSink : remoteSinks) remoteVideoTrack.addSink(remoteSink);
      }
    }
    peerConnection.addTrack(createAudioTrack(), mediaStreamLabels);
    // Runs after both tracks are added so that the video sender is among the connection's senders.
    if (isVideoCallEnabled()) findVideoSender();
  }

  private void maybeCreateAndStartRtcEventLog() {
    if (peerConnection == null || !peerConnectionParameters.enableRtcEventLog) return;
    rtcEventLog = new RtcEventLog(peerConnection);
    // Writes to an app-private directory, one file per call named with the current time in
    // milliseconds, such as event_log_<millis>.log.
    rtcEventLog.start(new File(appContext.getDir("rtc_event_log", Context.MODE_PRIVATE),
        "event_log_" + System.currentTimeMillis() + ".log"));
  }

  private AudioTrack createAudioTrack() {
    audioSource = factory.createAudioSource(audioConstraints);
    localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
    // Applies the same rule as the audio setters, so a focus or mute setting that was posted
    // earlier still applies to the new track.
    localAudioTrack.setEnabled(enableAudio && audioFocus);
    return localAudioTrack;
  }

  private VideoTrack createVideoTrack(VideoCapturer capturer) {
    // With no EGL base the capture helper gets a null shared context.
    surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread",
        rootEglBase == null ? null : rootEglBase.getEglBaseContext());
    videoSource = factory.createVideoSource(capturer.isScreencast());
    // The capturer has to be initialised with the source's observer before startCapture, and it is
    // started with the resolved size and frame rate.
    capturer.initialize(surfaceTextureHelper, appContext, videoSource.getCapturerObserver());
    capturer.startCapture(videoWidth, videoHeight, videoFps);
    localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
    localVideoTrack.setEnabled(true);
    // The optional local renderer and every local sink receive the camera frames.
    if (localRender != null) localVideoTrack.addSink(localRender);
    for (VideoSink sink : localSinks) localVideoTrack.addSink(sink);
    return localVideoTrack;
  }

  private VideoTrack getRemoteVideoTrack() {
    // Returns the first receiver track that is a VideoTrack, or null when there is none, in which
    // case the remote sinks stay unattached.
    for (RtpTransceiver transceiver : peerConnection.getTransceivers()) {
      MediaStreamTrack track = transceiver.getReceiver().track();
      if (track instanceof VideoTrack) return (VideoTrack) track;
    }
    return null;
  }

  private void findVideoSender() {
    for (RtpSender sender : peerConnection.getSenders()) {
      // Goes through all senders without stopping early, so when there are several video senders
      // the last one is kept.
      if (sender.track() != null && "video".equals(sender.track().kind())) localVideoSender = sender;
    }
  }

  public void createOffer() {
    whenPeerConnection(() -> {
      // The role is set before the create call so that onSetSuccess reads the right branch.
      isInitiator = true;
      peerConnection.createOffer(sdpObserver, sdpMediaConstraints);
    });
  }

  public void createAnswer() {
    whenPeerConnection(() -> {
      isInitiator = false;
      peerConnection.createAnswer(sdpObserver, sdpMediaConstraints);
    });
  }

  public void setRemoteDescription(final SessionDescription sdp) {
    whenPeerConnection(() -> peerConnection.setRemoteDescription(sdpObserver, sdp));
  }

  public void addRemoteIceCandidate(final IceCandidate candidate) {
    whenPeerConnection(() -> {
      // While the queue exists the candidate waits in it; once it has been drained, candidates go
      // straight to the connection.
      if (queuedRemoteCandidates != null) queuedRemoteCandidates.add(candidate);
      else peerConnection.addIceCandidate(candidate);
    });
  }

  public void removeRemoteIceCandidates(final IceCandidate[] candidates) {
    whenPeerConnection(() -> {
      // Queued candidates are added first, so the removal reaches them too.
      drainCandidates();
      peerConnection.removeIceCandidates(candidates);
    });
  }

  private void drainCandidates() {
    // Does nothing the second time, because the queue is set to null after it has been drained.
    if (queuedRemoteCandidates != null) {
      for (IceCandidate candidate : queuedRemoteCandidates) peerConnection.addIceCandidate(candidate);
      queuedRemoteCandidates = null;
    }
  }

  /** Stats (legacy StatsReport form) every periodMs while enabled. */
  public void enableStatsEvents(boolean enable, int periodMs) {
    // The timer fires on its own thread and only posts getStats, so the stats are read on the
    // client's thread; the first poll is immediate, and disabling cancels the timer for good, so a
    // later enable is logged and ignored.
    if (enable) {
      try {
        statsTimer.schedule(new TimerTask() {
          @Override
          public void run() {
            post(() -> getStats());
          }
        }, 0, periodMs);
      } catch (IllegalStateException e) {
        Log.e(TAG, "Can not schedule statistics timer", e);
      }
    } else {
      statsTimer.cancel();
    }
  }

  private void getStats() {
    if (peerConnection == null || isError) return;
    // A null track asks for stats on the whole connection; nothing is requested before creation or
    // after an error.
    peerConnection.getStats(reports -> events.onPeerConnectionStatsReady(reports), null);
  }

  public void setAudioEnabled(final boolean enable) {
    post(() -> {
      enableAudio = enable;
      if (localAudioTrack != null) localAudioTrack.setEnabled(enableAudio && audioFocus);
    });
  }

  /** Without audio focus the microphone track is off. */
  public void hasAudioFocus(final boolean hasFocus) {
    post(() -> {
      audioFocus = hasFocus;
      if (localAudioTrack != null) localAudioTrack.setEnabled(enableAudio && audioFocus);
    });
  }

  public void setVideoMaxBitrate(final Integer maxBitrateKbps) {
    post(() -> {
      if (peerConnection == null || localVideoSender == null || isError) return;
      RtpParameters parameters = localVideoSender.getParameters();
      if (parameters.encodings.isEmpty()) return;
      for (RtpParameters.Encoding encoding : parameters.encodings) {
        // For example, 800 kbps sets every encoding to 800,000 bps, and null removes the cap; a
        // sender with no encodings is left unchanged.
        encoding.maxBitrateBps = maxBitrateKbps == null ? null : maxBitrateKbps * BPS_IN_KBPS;
      }
      localVideoSender.setParameters(parameters);
    });
  }

  public void stopVideoSource() {
    post(() -> {
      if (videoCapturer != null && !videoCapturerStopped) {
        try {
          // If the wait is interrupted, the thread's interrupt flag is set again, and capture is
          // still marked as stopped.
          videoCapturer.stopCapture();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
        videoCapturerStopped = true;
      }
    });
  }

  public void startVideoSource() {
    post(() -> {
      if (videoCapturer != null && videoCapturerStopped) {
        // Restarts with the same resolved size and frame rate the call began with.
        videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
        videoCapturerStopped = false;
      }
    });
  }

  public void switchCamera() {
    post(() -> {
      // Only a camera capturer can switch; a null handler means nothing is told when the switch
      // completes.
      if (!isVideoCallEnabled() || isError || !(videoCapturer instanceof CameraVideoCapturer)) return;
      ((CameraVideoCapturer) videoCapturer).switchCamera(null);
    });
  }

  public void changeCaptureFormat(final int width, final int height, final int framerate) {
    post(() -> {
      if (!isVideoCallEnabled() || isError || videoSource == null) return;
      // Changes the format that the source puts out, not the capturer's own capture settings.
      videoSource.adaptOutputFormat(width, height, framerate);
    });
  }

  public void close() {
    // The teardown is posted before shutdown so that the executor still accepts it; tasks already
    // queued run first, and later posts are dropped and logged.
    post(this::closeInternal);
    executor.shutdown();
  }

  private void closeInternal() {
    // Set first so that anything parked is discarded, then everything is released with the data
    // channel and connection ahead of the sources and the factory last, and only after that is the
    // closed event sent.
    closed = true;
    waitingForPeerConnection.clear();
    statsTimer.cancel();
    if (dataChannel != null) {
      dataChannel.dispose();
      dataChannel = null;
    }
    if (rtcEventLog != null) {
      rtcEventLog.stop();
      rtcEventLog = null;
    }
    if (peerConnection != null) {
      peerConnection.dispose();
      peerConnection = null;
    }
    if (audioSource != null) {
      audioSource.dispose();
      audioSource = null;
    }
    if (videoCapturer != null) {
      try {
        videoCapturer.stopCapture();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      videoCapturerStopped = true;
      videoCapturer.dispose();
      videoCapturer = null;
    }
    if (videoSource != null) {
      videoSource.dispose();
      videoSource = null;
    }
    if (surfaceTextureHelper != null) {
      surfaceTextureHelper.dispose();
      surfaceTextureHelper = null;
    }
    localRender = null;
    localSinks = null;
    remoteSinks = null;
    if (factory != null) {
      factory.dispose();
      factory = null;
    }
    events.onPeerConnectionClosed();
  }

  private void reportError(final String errorMessage) {
    // Every error is logged, but only the first reaches the events, because the flag is never
    // cleared.
    Log.e(TAG, "Peerconnection error: " + errorMessage);
    if (!isError) {
      isError = true;
      events.onPeerConnectionError(errorMessage);
    }
  }

  // Runs on the client's thread; dropped after close.
  private void post(Runnable task) {
    // After close has shut down the executor, execute throws RejectedExecutionException, which is
    // caught here.
    try {
      executor.execute(task);
    } catch (RejectedExecutionException e) {
      Log.d(TAG, "Peer connection client closed, dropped a task");
    }
  }

  private void whenPeerConnection(Runnable task) {
    post(() -> {
      // The state is checked when the task runs, not when it is posted, so a call made just before
      // close is still dropped.
      if (closed || isError) return;
      if (peerConnection == null) waitingForPeerConnection.add(task);
      else task.run();
    });
  }

  private class PCObserver implements PeerConnection.Observer {
    @Override
    public void onIceCandidate(final IceCandidate candidate) {
      // WebRTC calls these methods on its own threads, so each event is handed to the client's
      // thread.
      post(() -> events.onIceCandidate(candidate));
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
      post(() -> events.onIceCandidatesRemoved(candidates));
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
      Log.d(TAG, "SignalingState: " + newState);
    }

    @Override
    public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
      // Only connected, disconnected and failed are acted on; a failed state becomes an error.
      post(() -> {
        if (newState == PeerConnection.IceConnectionState.CONNECTED) {
          events.onIceConnected();
        } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
          events.onIceDisconnected();
        } else if (newState == PeerConnection.IceConnectionState.FAILED) {
          reportError("ICE connection failed.");
        }
      });
    }

    public void onConnectionChange(final PeerConnection.PeerConnectionState newState) {
      // Tracks the DTLS-level connection state the same way as the ICE state, with its own events
      // and error text.
      post(() -> {
        if (newState == PeerConnection.PeerConnectionState.CONNECTED) {
          events.onConnected();
        } else if (newState == PeerConnection.PeerConnectionState.DISCONNECTED) {
          events.onDisconnected();
        } else if (newState == PeerConnection.PeerConnectionState.FAILED) {
          reportError("DTLS connection failed.");
        }
      });
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
      Log.d(TAG, "IceGatheringState: " + newState);
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
      Log.d(TAG, "IceConnectionReceiving changed to " + receiving);
    }

    @Override
    public void onAddStream(final MediaStream stream) {
    }

    @Override
    public void onRemoveStream(final MediaStream stream) {
    }

    @Override
    public void onDataChannel(final DataChannel dc) {
      // Only channels opened by the remote side arrive here, and they are observed only when
      // data-channel settings were given.
      if (peerConnectionParameters.dataChannelParameters == null) return;
      dc.registerObserver(new DataChannel.Observer() {
        @Override
        public void onBufferedAmountChange(long previousAmount) {
        }

        @Override
        public void onStateChange() {
          Log.d(TAG, "Data channel state changed");
        }

        @Override
        public void onMessage(final DataChannel.Buffer buffer) {
          // Binary messages are ignored; text messages are decoded as UTF-8 and handed straight to
          // the events.
          if (buffer.binary) return;
          ByteBuffer data = buffer.data;
          final byte[] bytes = new byte[data.capacity()];
          data.get(bytes);
          events.onMessageOverDataChannel(new String(bytes, StandardCharsets.UTF_8));
        }
      });
    }

    @Override
    public void onRenegotiationNeeded() {
    }

    public void onAddTrack(final RtpReceiver receiver, final MediaStream[] mediaStreams) {
    }
  }

  private class SDPObserver implements SdpObserver {
    @Override
    public void onCreateSuccess(final SessionDescription sdp) {
      post(() -> {
        // Only one local description is allowed per client; a second successful create is an error
        // and is not set.
        if (localDescription != null) {
          reportError("Multiple SDP create.");
          return;
        }
        localDescription = sdp;
        // Setting it leads back into onSetSuccess on this same observer.
        if (peerConnection != null && !isError) peerConnection.setLocalDescription(sdpObserver, sdp);
      });
    }

    @Override
    public void onSetSuccess() {
      post(() -> {
        // Called once for the local description and once for the remote one, and the role picks
        // which call sends the description and which releases the queued candidates.
        if (peerConnection == null || isError) return;
        if (isInitiator) {
          // The offer is set first and sent; the remote answer is set next.
          if (peerConnection.getRemoteDescription() == null) {
            sendLocalDescription();
          } else {
            drainCandidates();
          }
        } else {
          // The remote offer is set first; the answer is set next and sent.
          if (peerConnection.getLocalDescription() != null) {
            sendLocalDescription();
            drainCandidates();
          }
        }
      });
    }

    private void sendLocalDescription() {
      // When a custom cap is set, it is posted as a separate task and so runs after this one, once
      // the video sender is known.
      events.onLocalDescription(localDescription);
      if (peerConnectionParameters.videoMaxBitrateCustom > 0) {
        setVideoMaxBitrate(peerConnectionParameters.videoMaxBitrateCustom);
      }
    }

    @Override
    public void onCreateFailure(final String error) {
      // Failures in creating or setting a description are reported on the client's thread and
      // latch the error state.
      post(() -> reportError("createSDP error: " + error));
    }

    @Override
    public void onSetFailure(final String error) {
      post(() -> reportError("setSDP error: " + error));
    }
  }
}
