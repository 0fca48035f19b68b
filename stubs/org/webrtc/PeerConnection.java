// Stand-in for the WebRTC Android SDK (org.webrtc): a peer connection with no network. Offers and
// answers are plain SDP text with an audio and a video section; setting the local description
// gathers one host candidate; once both descriptions are set the connection reports ICE and
// connection state CONNECTED, opens its data channels and plays a solid-colour remote video feed
// on the receiving video track. Observer and SdpObserver callbacks come on the connection's own
// signaling thread, as in the SDK.
package org.webrtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnection {
  public enum IceGatheringState { NEW, GATHERING, COMPLETE }

  public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

  public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

  public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

  public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

  public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

  public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

  public enum TcpCandidatePolicy { ENABLED, DISABLED }

  public enum CandidateNetworkPolicy { ALL, LOW_COST }

  public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

  public enum KeyType { RSA, ECDSA }

  public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

  public interface Observer {
    void onSignalingChange(SignalingState newState);

    void onIceConnectionChange(IceConnectionState newState);

    default void onStandardizedIceConnectionChange(IceConnectionState newState) {}

    default void onConnectionChange(PeerConnectionState newState) {}

    void onIceConnectionReceivingChange(boolean receiving);

    void onIceGatheringChange(IceGatheringState newState);

    void onIceCandidate(IceCandidate candidate);

    void onIceCandidatesRemoved(IceCandidate[] candidates);

    void onAddStream(MediaStream stream);

    void onRemoveStream(MediaStream stream);

    void onDataChannel(DataChannel dataChannel);

    void onRenegotiationNeeded();

    default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}

    default void onTrack(RtpTransceiver transceiver) {}
  }

  public static class IceServer {
    @Deprecated public final String uri;
    public final List<String> urls;
    public final String username;
    public final String password;

    public IceServer(String uri) {
      this(uri, "", "");
    }

    public IceServer(String uri, String username, String password) {
      this(Collections.singletonList(uri), username, password);
    }

    private IceServer(List<String> urls, String username, String password) {
      if (urls == null || urls.isEmpty()) {
        throw new IllegalArgumentException("uri == null || uri.isEmpty()");
      }
      this.uri = urls.get(0);
      this.urls = urls;
      this.username = username;
      this.password = password;
    }

    public static Builder builder(String uri) {
      return new Builder(Collections.singletonList(uri));
    }

    public static Builder builder(List<String> urls) {
      return new Builder(urls);
    }

    @Override
    public String toString() {
      return urls + " [" + username + ":" + password + "]";
    }

    public static class Builder {
      private final List<String> urls;
      private String username = "";
      private String password = "";

      private Builder(List<String> urls) {
        this.urls = urls;
      }

      public Builder setUsername(String username) {
        this.username = username;
        return this;
      }

      public Builder setPassword(String password) {
        this.password = password;
        return this;
      }

      public IceServer createIceServer() {
        return new IceServer(urls, username, password);
      }
    }
  }

  public static class RTCConfiguration {
    public IceTransportsType iceTransportsType = IceTransportsType.ALL;
    public List<IceServer> iceServers;
    public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
    public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
    public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
    public CandidateNetworkPolicy candidateNetworkPolicy = CandidateNetworkPolicy.ALL;
    public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
    public KeyType keyType = KeyType.ECDSA;
    public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
    public Boolean enableDtlsSrtp;
    public boolean enableCpuOveruseDetection = true;

    public RTCConfiguration(List<IceServer> iceServers) {
      this.iceServers = iceServers;
    }
  }

  private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

  private final Observer observer;
  private final ExecutorService signalingThread;
  private final int id = NEXT_ID.getAndIncrement();
  private final List<RtpTransceiver> transceivers = new CopyOnWriteArrayList<>();
  private final List<DataChannel> dataChannels = new CopyOnWriteArrayList<>();
  private final List<MediaStream> localStreams = new CopyOnWriteArrayList<>();
  private volatile SessionDescription localDescription;
  private volatile SessionDescription remoteDescription;
  private volatile SignalingState signalingState = SignalingState.STABLE;
  private volatile IceConnectionState iceConnectionState = IceConnectionState.NEW;
  private volatile PeerConnectionState connectionState = PeerConnectionState.NEW;
  private volatile IceGatheringState iceGatheringState = IceGatheringState.NEW;
  private volatile boolean remoteStreamAnnounced;
  private SolidColorCapturer remoteFeed;

  PeerConnection(Observer observer) {
    this.observer = observer;
    signalingThread = Executors.newSingleThreadExecutor(r -> {
      Thread t = new Thread(r, "signaling_thread");
      t.setDaemon(true);
      return t;
    });
  }

  private void post(Runnable task) {
    try {
      signalingThread.execute(task);
    } catch (RejectedExecutionException e) {
      // Disposed: nothing more is reported.
    }
  }

  public SessionDescription getLocalDescription() {
    return localDescription;
  }

  public SessionDescription getRemoteDescription() {
    return remoteDescription;
  }

  public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
    post(() -> {
      if (signalingState == SignalingState.CLOSED) {
        sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
        return;
      }
      // The offer is the same fixed audio-and-video text whatever tracks were added or constraints
      // given, where the SDK builds it from the transceivers.
      sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp()));
    });
  }

  public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
    post(() -> {
      if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
        sdpObserver.onCreateFailure("CreateAnswer: no remote offer to answer.");
        return;
      }
      sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp()));
    });
  }

  public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
    post(() -> {
      SignalingState next = nextState(sdp.type, true);
      if (next == null) {
        sdpObserver.onSetFailure("Failed to set local " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + signalingState);
        return;
      }
      localDescription = sdp;
      changeSignalingState(next);
      sdpObserver.onSetSuccess();
      post(this::gatherCandidates);
    });
  }

  public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
    post(() -> {
      SignalingState next = nextState(sdp.type, false);
      if (next == null) {
        sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + signalingState);
        return;
      }
      remoteDescription = sdp;
      if (sdp.description.contains("m=audio")) {
        transceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO);
      }
      if (sdp.description.contains("m=video")) {
        transceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO);
      }
      changeSignalingState(next);
      announceRemoteStream();
      sdpObserver.onSetSuccess();
      maybeConnect();
    });
  }

  /**
   * Only an offer from STABLE and an answer to the other side's offer pass. A pranswer goes
   * straight to STABLE here, where the SDK enters the matching PRANSWER state. The SDK also
   * accepts a new offer while one of its own or of the remote side is pending.
   */
  private SignalingState nextState(SessionDescription.Type type, boolean local) {
    switch (type) {
      case OFFER:
        if (signalingState != SignalingState.STABLE) return null;
        return local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
      case ANSWER:
      case PRANSWER:
        SignalingState expected = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
        if (signalingState != expected) return null;
        return SignalingState.STABLE;
      default:
        return null;
    }
  }

  private void changeSignalingState(SignalingState next) {
    if (signalingState != next) {
      signalingState = next;
      observer.onSignalingChange(next);
    }
  }

  private void gatherCandidates() {
    if (iceGatheringState != IceGatheringState.NEW || signalingState == SignalingState.CLOSED) {
      maybeConnect();
      return;
    }
    iceGatheringState = IceGatheringState.GATHERING;
    observer.onIceGatheringChange(IceGatheringState.GATHERING);
    // One loopback host candidate whatever the ICE servers or transport policy, where the SDK
    // gathers candidates from the device's networks.
    observer.onIceCandidate(new IceCandidate("0", 0,
        "candidate:" + id + " 1 udp 2122260223 127.0.0.1 " + (50000 + id) + " typ host generation 0"));
    iceGatheringState = IceGatheringState.COMPLETE;
    observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    maybeConnect();
  }

  private void maybeConnect() {
    if (localDescription == null || remoteDescription == null
        || iceGatheringState != IceGatheringState.COMPLETE
        || iceConnectionState != IceConnectionState.NEW || signalingState == SignalingState.CLOSED) {
      return;
    }
    iceConnectionState = IceConnectionState.CHECKING;
    observer.onIceConnectionChange(IceConnectionState.CHECKING);
    observer.onStandardizedIceConnectionChange(IceConnectionState.CHECKING);
    connectionState = PeerConnectionState.CONNECTING;
    observer.onConnectionChange(PeerConnectionState.CONNECTING);
    observer.onIceConnectionReceivingChange(true);
    iceConnectionState = IceConnectionState.CONNECTED;
    observer.onIceConnectionChange(IceConnectionState.CONNECTED);
    observer.onStandardizedIceConnectionChange(IceConnectionState.CONNECTED);
    connectionState = PeerConnectionState.CONNECTED;
    observer.onConnectionChange(PeerConnectionState.CONNECTED);
    for (DataChannel channel : dataChannels) {
      channel.setState(DataChannel.State.OPEN);
    }
    startRemoteFeed();
  }

  private void announceRemoteStream() {
    if (remoteStreamAnnounced) {
      return;
    }
    remoteStreamAnnounced = true;
    MediaStream stream = new MediaStream("remote-stream-" + id);
    for (RtpTransceiver t : transceivers) {
      MediaStreamTrack track = t.getReceiver().track();
      if (track instanceof VideoTrack) stream.addTrack((VideoTrack) track);
      else stream.addTrack((AudioTrack) track);
    }
    for (RtpTransceiver t : transceivers) {
      observer.onAddTrack(t.getReceiver(), new MediaStream[] {stream});
      observer.onTrack(t);
    }
    observer.onAddStream(stream);
  }

  private synchronized void startRemoteFeed() {
    for (RtpTransceiver t : transceivers) {
      if (t.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO && remoteFeed == null) {
        VideoTrack remoteTrack = (VideoTrack) t.getReceiver().track();
        remoteFeed = new SolidColorCapturer() {
          @Override
          int[] yuv() {
            return new int[] {100, 200, 150};
          }
        };
        remoteFeed.initialize(null, null, new CapturerObserver() {
          @Override public void onCapturerStarted(boolean success) {}
          @Override public void onCapturerStopped() {}
          @Override public void onFrameCaptured(VideoFrame frame) {
            remoteTrack.deliver(frame);
          }
        });
        remoteFeed.startCapture(640, 480, 10);
      }
    }
  }

  /** The SDP text: one audio and one video section, with the codecs the SDK usually offers. */
  private String sdp() {
    String session = Integer.toString(1000 + id);
    return String.join("\r\n", Arrays.asList(
        "v=0",
        "o=- " + session + " 2 IN IP4 127.0.0.1",
        "s=-",
        "t=0 0",
        "a=group:BUNDLE 0 1",
        "m=audio 9 UDP/TLS/RTP/SAVPF 111 103",
        "c=IN IP4 0.0.0.0",
        "a=ice-ufrag:u" + session,
        "a=ice-pwd:p" + session + "standinpassword",
        "a=mid:0",
        "a=sendrecv",
        "a=rtpmap:111 opus/48000/2",
        "a=fmtp:111 minptime=10;useinbandfec=1",
        "a=rtpmap:103 ISAC/16000",
        "m=video 9 UDP/TLS/RTP/SAVPF 96 98 102",
        "c=IN IP4 0.0.0.0",
        "a=mid:1",
        "a=sendrecv",
        "a=rtpmap:96 VP8/90000",
        "a=rtpmap:98 VP9/90000",
        "a=rtpmap:102 H264/90000",
        "a=fmtp:102 level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f",
        ""));
  }

  /**
   * The candidate is never applied and the result depends only on state, where the SDK hands it to
   * its ICE agent and reports that outcome.
   */
  public boolean addIceCandidate(IceCandidate candidate) {
    return remoteDescription != null && signalingState != SignalingState.CLOSED;
  }

  public boolean removeIceCandidates(IceCandidate[] candidates) {
    return signalingState != SignalingState.CLOSED;
  }

  private RtpTransceiver transceiver(MediaStreamTrack.MediaType type) {
    for (RtpTransceiver t : transceivers) {
      if (t.getMediaType() == type) return t;
    }
    boolean video = type == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO;
    String mid = video ? "1" : "0";
    MediaStreamTrack remoteTrack = video ? new VideoTrack("remote-video-" + id, null) : new AudioTrack("remote-audio-" + id);
    RtpTransceiver t = new RtpTransceiver(mid, type, new RtpSender("sender-" + mid, null),
        new RtpReceiver("receiver-" + mid, remoteTrack));
    transceivers.add(t);
    return t;
  }

  public RtpSender addTrack(MediaStreamTrack track) {
    return addTrack(track, Collections.emptyList());
  }

  /**
   * The stream ids are ignored and onRenegotiationNeeded is never called. A second track of one
   * kind replaces the first on that kind's single sender, where the SDK reports renegotiation and
   * gives the track another transceiver.
   */
  public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
    if (track == null) {
      throw new NullPointerException("No MediaStreamTrack specified in addTrack.");
    }
    RtpSender sender = transceiver(track instanceof VideoTrack
        ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO).getSender();
    sender.setTrack(track, false);
    return sender;
  }

  public boolean addStream(MediaStream stream) {
    for (AudioTrack t : stream.audioTracks) addTrack(t);
    for (VideoTrack t : stream.videoTracks) addTrack(t);
    localStreams.add(stream);
    return true;
  }

  public void removeStream(MediaStream stream) {
    localStreams.remove(stream);
  }

  public List<RtpSender> getSenders() {
    List<RtpSender> senders = new ArrayList<>();
    for (RtpTransceiver t : transceivers) {
      if (t.getSender().track() != null) senders.add(t.getSender());
    }
    return senders;
  }

  public List<RtpReceiver> getReceivers() {
    List<RtpReceiver> receivers = new ArrayList<>();
    for (RtpTransceiver t : transceivers) receivers.add(t.getReceiver());
    return receivers;
  }

  public List<RtpTransceiver> getTransceivers() {
    return new ArrayList<>(transceivers);
  }

  public DataChannel createDataChannel(String label, DataChannel.Init init) {
    DataChannel channel = new DataChannel(label, init);
    dataChannels.add(channel);
    if (connectionState == PeerConnectionState.CONNECTED) {
      post(() -> channel.setState(DataChannel.State.OPEN));
    }
    return channel;
  }

  /** Legacy stats: the active candidate pair and the video bandwidth estimate. */
  public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
    // Fixed loopback values whatever the track, where the SDK reports measured stats for the given
    // track or for all of them.
    post(() -> {
      double now = System.currentTimeMillis();
      boolean connected = connectionState == PeerConnectionState.CONNECTED;
      statsObserver.onComplete(new StatsReport[] {
          new StatsReport("Conn-audio-1-0", "googCandidatePair", now, new StatsReport.Value[] {
              new StatsReport.Value("googActiveConnection", Boolean.toString(connected)),
              new StatsReport.Value("googLocalCandidateType", "local"),
              new StatsReport.Value("googRemoteCandidateType", "local"),
              new StatsReport.Value("googTransportType", "udp")}),
          new StatsReport("bweforvideo", "VideoBwe", now, new StatsReport.Value[] {
              new StatsReport.Value("googAvailableSendBandwidth", connected ? "1000000" : "0"),
              new StatsReport.Value("googAvailableReceiveBandwidth", connected ? "1000000" : "0")})});
    });
    return true;
  }

  /**
   * Empty here; in the SDK this turns audio playout on or off.
   */
  public void setAudioPlayout(boolean playout) {}

  /**
   * Empty here; in the SDK this turns audio recording on or off.
   */
  public void setAudioRecording(boolean recording) {}

  /**
   * Always true and changes nothing, where the SDK passes the limits to its bandwidth estimator.
   */
  public boolean setBitrate(Integer min, Integer current, Integer max) {
    return true;
  }

  /**
   * Writes no log, where the SDK starts an event log on the file descriptor.
   */
  public boolean startRtcEventLog(int fileDescriptor, int maxSizeBytes) {
    return signalingState != SignalingState.CLOSED;
  }

  public void stopRtcEventLog() {}

  public SignalingState signalingState() {
    return signalingState;
  }

  public IceConnectionState iceConnectionState() {
    return iceConnectionState;
  }

  public PeerConnectionState connectionState() {
    return connectionState;
  }

  public IceGatheringState iceGatheringState() {
    return iceGatheringState;
  }

  /** Stops the remote feed and marks everything closed; reports no further state changes. */
  public void close() {
    SolidColorCapturer feed;
    synchronized (this) {
      feed = remoteFeed;
      remoteFeed = null;
    }
    if (feed != null) {
      feed.dispose();
    }
    signalingState = SignalingState.CLOSED;
    iceConnectionState = IceConnectionState.CLOSED;
    connectionState = PeerConnectionState.CLOSED;
    for (DataChannel channel : dataChannels) {
      channel.dispose();
    }
  }

  public void dispose() {
    close();
    signalingThread.shutdown();
    for (RtpTransceiver t : transceivers) {
      t.getReceiver().dispose();
    }
    localStreams.clear();
  }
}
