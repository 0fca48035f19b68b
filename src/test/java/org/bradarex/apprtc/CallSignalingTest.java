/*
 * Robolectric tests that start a local backend, pair users "a" and "b" through its match endpoint,
 * and then drive WebSocketRTCClient instances against the returned relay URL. The recorder and
 * Peer helpers turn callbacks from other threads into queue entries or latch releases that the
 * test thread waits on with timeouts. Pairing runs before each test so every test has a fresh
 * wsUrl, and the server is stopped afterwards.
 */
package org.bradarex.apprtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.Camera1Enumerator;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoSink;

/** Signaling through the relay and peer connections that reach connected. */
@RunWith(RobolectricTestRunner.class)
public class CallSignalingTest {
  /**
   * Every connectToRoom call here gets these same parameters; the assertions look only at the
   * events that come back.
   */
  private static final AppRTCClient.RoomConnectionParameters ROOM =
      new AppRTCClient.RoomConnectionParameters(null, "dummy", false, null);
  private BackendServer server;
  private String wsUrl;

  @Before
  public void pairTwoUsers() throws Exception {
    // Port 0 is passed, and later requests go through rootUrl() rather than a fixed port.
    server = BackendServer.start(0);
    // Order matters: the first caller finds nobody waiting and gets WAIT, and the second is
    // matched and receives the wsUrl that both clients then share.
    assertEquals("WAIT", connect(server, "a").getString("result"));
    JSONObject match = connect(server, "b");
    assertEquals("SUCCESS", match.getString("result"));
    wsUrl = match.getString("wsUrl");
  }

  @After
  public void stopServer() {
    server.stop();
  }

  // The match request the home screen makes, with an unsigned ID token that expires in an hour.
  static JSONObject connect(BackendServer server, String id) throws Exception {
    // The exp claim is in seconds, so a clock at 1,700,000,000,000 ms gives 1,700,000,000 + 3600 =
    // 1,700,003,600.
    String claims = "{\"exp\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
    // The token has the three dot-separated JWT parts; only the middle claims part is real
    // base64url without padding, while "h" and "s" fill the header and signature slots.
    String token = "h." + Base64.getUrlEncoder().withoutPadding()
        .encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".s";
    HttpURLConnection http = (HttpURLConnection) new URL(server.rootUrl() + "echo/v1/connectft").openConnection();
    http.setRequestMethod("POST");
    http.setDoOutput(true);
    http.setRequestProperty("Content-Type", "application/json");
    try (OutputStream out = http.getOutputStream()) {
      out.write(new JSONObject().put("id", id).put("token", token).toString().getBytes(StandardCharsets.UTF_8));
    }
    // getInputStream throws on an HTTP error status, so a rejected request fails the test here
    // rather than returning JSON.
    return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
  }

  /** Records each signaling event as one line of text. */
  static class SignalingRecorder implements AppRTCClient.SignalingEvents {
    /**
     * A blocking queue is used because the client calls these callbacks on its own threads, and
     * next() waits up to 10 seconds before failing with "no signaling event".
     */
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    String next() throws InterruptedException {
      String event = events.poll(10, TimeUnit.SECONDS);
      assertNotNull("no signaling event", event);
      return event;
    }

    @Override public void onConnectedToRoom(AppRTCClient.SignalingParameters params) {
      events.add("joined initiator=" + params.initiator + " servers=" + params.iceServers.size());
    }
    @Override public void onRemoteDescription(SessionDescription sdp) {
      events.add(sdp.type + " " + sdp.description);
    }
    @Override public void onRemoteIceCandidate(IceCandidate c) {
      events.add("candidate " + c.sdpMid + " " + c.sdpMLineIndex + " " + c.sdp);
    }
    @Override public void onRemoteIceCandidatesRemoved(IceCandidate[] candidates) {
      // Only the first candidate's sdp and the array length are recorded, so a single removal
      // reads "removed candidate:b of 1".
      events.add("removed " + candidates[0].sdp + " of " + candidates.length);
    }
    @Override public void onChannelClose(boolean renegotiationRequested) {
      events.add("close " + renegotiationRequested);
    }
    @Override public void onChannelError(String description) {
      events.add("error " + description);
    }
    @Override public void onChatMsg(String msg) {
      events.add("chat " + msg);
    }
    @Override public void onIsTypingMsg(boolean isTyping) {
      events.add("typing " + isTyping);
    }
    @Override public void onFriendRequest() {
      events.add("friend request");
    }
    @Override public void onRemoteUserDetails(String userName, String location, String picture, Boolean friendsEnabled) {
      events.add("details " + userName + " " + location + " " + picture + " " + friendsEnabled);
    }
  }

  @Test
  public void signalingReachesTheOtherSideInOrder() throws Exception {
    SignalingRecorder a = new SignalingRecorder();
    SignalingRecorder b = new SignalingRecorder();
    // A gets one STUN server and B an empty list, which is why their join events report servers=1
    // and servers=0. The final false differs from the true used for media-player mode.
    WebSocketRTCClient clientA = new WebSocketRTCClient(a, true, wsUrl, "[{\"urls\":\"stun:127.0.0.1:3478\"}]", "a", "b", false);
    WebSocketRTCClient clientB = new WebSocketRTCClient(b, false, wsUrl, "[]", "b", "a", false);

    clientA.connectToRoom(ROOM);
    assertEquals("joined initiator=true servers=1", a.next());
    // b has not joined yet: the relay holds these for it.
    clientA.sendOfferSdp(new SessionDescription(SessionDescription.Type.OFFER, "offer sdp"));
    clientA.sendLocalIceCandidate(new IceCandidate("0", 0, "candidate:a"));
    clientB.connectToRoom(ROOM);
    assertEquals("joined initiator=false servers=0", b.next());
    assertEquals("OFFER offer sdp", b.next());
    assertEquals("candidate 0 0 candidate:a", b.next());

    clientB.sendAnswerSdp(new SessionDescription(SessionDescription.Type.ANSWER, "answer sdp"));
    clientB.sendLocalIceCandidateRemovals(new IceCandidate[] {new IceCandidate("1", 1, "candidate:b")});
    // The call screen's chat-channel texts.
    clientB.sendChatMsg("{\"msg\":{\"type\":\"chat\",\"chat-msg\":\"hello there\"}}");
    clientB.sendChatMsg("{\"msg\":{\"type\":\"typing\",\"is-typing\":true}}");
    clientB.sendChatMsg("{\"msg\":{\"type\":\"friend-request\"}}");
    // The ping sits between chat texts, and A's next event after the friend request is the user
    // details, so the ping produces no event on A's side.
    clientB.pingText();
    clientB.sendChatMsg("{\"msg\":{\"type\":\"user-details\",\"location\":\"Pune\",\"picture\":\"m7\",\"friends-feature-enabled\":false}}");
    assertEquals("ANSWER answer sdp", a.next());
    assertEquals("removed candidate:b of 1", a.next());
    assertEquals("chat hello there", a.next());
    assertEquals("typing true", a.next());
    assertEquals("friend request", a.next());
    // The user-details text has no name field, so userName reaches the callback as null.
    assertEquals("details null Pune m7 false", a.next());

    clientA.disconnectFromRoom();
    // A leaving shows up on B as a close with renegotiationRequested set to true.
    assertEquals("close true", b.next());
    clientB.disconnectFromRoom();
    // After B leaves, A must see no further event within 300 ms.
    assertNull(a.events.poll(300, TimeUnit.MILLISECONDS));
  }

  @Test
  public void mediaPlayerModeJoinsWithoutTheRelayAndBadUrlsFail() throws Exception {
    SignalingRecorder player = new SignalingRecorder();
    // Port 1 is not expected to be listening, so the join event still arriving shows media-player
    // mode never contacts the URL.
    new WebSocketRTCClient(player, false, "http://127.0.0.1:1/media/145.mp4", "[]", "a", "145", true)
        .connectToRoom(ROOM);
    assertEquals("joined initiator=false servers=0", player.next());

    SignalingRecorder refused = new SignalingRecorder();
    new WebSocketRTCClient(refused, true, "ws://127.0.0.1:1/ws", "[]", "a", "b", false).connectToRoom(ROOM);
    // A refused relay connection is reported through onChannelError rather than by an exception.
    assertTrue(refused.next().startsWith("error WebSocket error"));

    SignalingRecorder badServers = new SignalingRecorder();
    new WebSocketRTCClient(badServers, true, wsUrl, "not json", "a", "b", false).connectToRoom(ROOM);
    // Malformed ICE server JSON also ends in onChannelError instead of a join event.
    assertTrue(badServers.next().startsWith("error ICE servers parsing error"));
  }

  /** Joins one signaling client and one peer connection client the way the call screen does. */
  static class Peer implements AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents {
    /**
     * Each latch is released once by its callback; later calls do nothing more, and the test waits
     * on them with timeouts.
     */
    final CountDownLatch connected = new CountDownLatch(1);
    final CountDownLatch remoteOffer = new CountDownLatch(1);
    final CountDownLatch localFrame = new CountDownLatch(1);
    final CountDownLatch remoteFrame = new CountDownLatch(1);
    final CountDownLatch stats = new CountDownLatch(1);
    final List<String> errors = Collections.synchronizedList(new ArrayList<>());
    final WebSocketRTCClient signaling;
    final PeerConnectionClient client;
    /**
     * When true, the peer connection is built inside onConnectedToRoom; when false, the test calls
     * createPeerConnection itself.
     */
    final boolean createOnJoin;
    /**
     * Written on the signaling callback thread and read from the test thread and peer connection
     * callbacks, so it is volatile.
     */
    volatile AppRTCClient.SignalingParameters params;

    Peer(Context context, String wsUrl, boolean initiator, String id, String remoteId, boolean createOnJoin) {
      this.createOnJoin = createOnJoin;
      signaling = new WebSocketRTCClient(this, initiator, wsUrl, "[]", id, remoteId, false);
      client = new PeerConnectionClient(context, null, new PeerConnectionClient.PeerConnectionParameters(
          true, false, false, 640, 480, 15, 0, "VP8", true, false, 0, null, false, false, false, false,
          false, false, false, false, false, null, 0, 1000), this);
      // The factory is created in the constructor so that it exists before createPeerConnection
      // runs.
      client.createPeerConnectionFactory(new PeerConnectionFactory.Options());
    }

    void createPeerConnection() {
      Camera1Enumerator cameras = new Camera1Enumerator(false);
      VideoSink local = frame -> localFrame.countDown();
      VideoSink remote = frame -> remoteFrame.countDown();
      // Device name index 1 requires the enumerator to report at least two cameras. Every local
      // frame reaches the localFrame latch, and every frame from the remote sink reaches the
      // remoteFrame latch.
      client.createPeerConnection(local, new ArrayList<>(), Collections.singletonList(remote),
          cameras.createCapturer(cameras.getDeviceNames()[1], null), params);
      // Only the initiator makes an offer; the answerer answers from onRemoteDescription.
      if (params.initiator) client.createOffer();
    }

    @Override public void onConnectedToRoom(AppRTCClient.SignalingParameters p) {
      // params must be set before onRemoteDescription or onLocalDescription runs, since both read
      // params.initiator.
      params = p;
      if (createOnJoin) createPeerConnection();
    }
    @Override public void onRemoteDescription(SessionDescription sdp) {
      // For the answerer this can run before createPeerConnection, so the client must accept a
      // remote description it receives before its connection exists.
      client.setRemoteDescription(sdp);
      if (!params.initiator) client.createAnswer();
      remoteOffer.countDown();
    }
    @Override public void onRemoteIceCandidate(IceCandidate candidate) {
      client.addRemoteIceCandidate(candidate);
    }
    @Override public void onRemoteIceCandidatesRemoved(IceCandidate[] candidates) {
      client.removeRemoteIceCandidates(candidates);
    }
    @Override public void onChannelClose(boolean renegotiationRequested) {}
    @Override public void onChannelError(String description) {
      errors.add(description);
    }
    @Override public void onChatMsg(String msg) {}
    @Override public void onIsTypingMsg(boolean isTyping) {}
    @Override public void onFriendRequest() {}
    @Override public void onRemoteUserDetails(String n, String l, String p, Boolean f) {}

    @Override public void onLocalDescription(SessionDescription sdp) {
      // The initiator flag chooses between offer and answer, so each side forwards its own
      // description with the matching signaling call.
      if (params.initiator) signaling.sendOfferSdp(sdp);
      else signaling.sendAnswerSdp(sdp);
    }
    @Override public void onIceCandidate(IceCandidate candidate) {
      signaling.sendLocalIceCandidate(candidate);
    }
    @Override public void onIceCandidatesRemoved(IceCandidate[] candidates) {
      signaling.sendLocalIceCandidateRemovals(candidates);
    }
    @Override public void onIceConnected() {}
    @Override public void onIceDisconnected() {}
    @Override public void onConnected() {
      connected.countDown();
    }
    @Override public void onDisconnected() {}
    @Override public void onPeerConnectionClosed() {}
    @Override public void onPeerConnectionStatsReady(StatsReport[] reports) {
      // An empty report array does not count, so the latch shows that at least one real report
      // arrived.
      if (reports.length > 0) stats.countDown();
    }
    @Override public void onPeerConnectionError(String description) {
      errors.add(description);
    }
    @Override public void onMessageOverDataChannel(String msg) {}
  }

  @Test
  public void peerConnectionsConnectEvenWhenTheOfferComesFirst() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Peer caller = new Peer(context, wsUrl, true, "a", "b", true);
    // As on the call screen, the answerer's peer connection is made after its room join, on
    // another thread, so the remote offer can arrive before it exists.
    Peer answerer = new Peer(context, wsUrl, false, "b", "a", false);
    caller.signaling.connectToRoom(ROOM);
    answerer.signaling.connectToRoom(ROOM);
    // Waiting for the offer before creating the answerer's connection forces the offer-first order
    // this test covers.
    assertTrue(answerer.remoteOffer.await(10, TimeUnit.SECONDS));
    answerer.createPeerConnection();

    // Both sides must reach connected and pass frames each way; a peer that never connects times
    // out its first await.
    for (Peer peer : new Peer[] {caller, answerer}) {
      assertTrue(peer.connected.await(10, TimeUnit.SECONDS));
      assertTrue(peer.localFrame.await(10, TimeUnit.SECONDS));
      assertTrue(peer.remoteFrame.await(10, TimeUnit.SECONDS));
    }
    // Stats are requested every 100 ms and only for the caller, so one report within 10 seconds is
    // enough.
    caller.client.enableStatsEvents(true, 100);
    assertTrue(caller.stats.await(10, TimeUnit.SECONDS));
    // Errors from both signaling and the peer connection land in this list, so an empty list means
    // neither side reported a failure.
    assertEquals(Collections.emptyList(), caller.errors);
    assertEquals(Collections.emptyList(), answerer.errors);
    for (Peer peer : new Peer[] {caller, answerer}) {
      // Each peer's connection is closed before that peer leaves the room.
      peer.client.close();
      peer.signaling.disconnectFromRoom();
    }
  }
}
