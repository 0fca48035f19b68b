/*
 * Relays WebRTC signaling for one call through a WebSocket server. connectToRoom builds the
 * SignalingParameters from the ICE server JSON, opens the socket and registers the client id. The
 * send methods wrap each JSON message in a relay "send" envelope addressed to the remote id, and
 * incoming texts are parsed back into SignalingEvents callbacks. The public methods and the socket
 * library's callbacks all post their work to one executor thread, so ConnectionState is only
 * touched there and messages keep their order. The state goes from NEW to CONNECTED, then to
 * CLOSED or ERROR, and only CONNECTED lets messages out or in.
 */
package org.bradarex.apprtc;

import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Signaling over the WebSocket relay at wsUrl. After the socket opens the client registers under
 * its own id; every message goes to the remote id, and the relay hands over what the remote side
 * sent, in order. Messages between two clients are JSON texts:
 * {"type":"offer"|"answer","sdp":...}, {"type":"candidate","label":..,"id":..,"candidate":..},
 * {"type":"remove-candidates","candidates":[...]}, {"type":"bye"}, {"type":"ping"}, and the call
 * screen's chat-channel texts {"msg":{"type":"chat"|"typing"|"friend-request"|"user-details",...}}.
 * A bye means the remote side has left: the call cannot go on without a new negotiation, so it
 * is reported as onChannelClose(true); a socket that closes by itself gives onChannelClose(false).
 * In media-player mode wsUrl names a video file: there is no relay, the room counts as joined at
 * once and nothing is sent.
 * All work and all SignalingEvents run on one signaling thread.
 */
public class WebSocketRTCClient implements AppRTCClient {
  private static final String TAG = "WSRTCClient";

  private enum ConnectionState { NEW, CONNECTED, CLOSED, ERROR }

  /**
   * One daemon thread runs the tasks in the order they were submitted, and it does not hold the
   * JVM open once nothing else runs.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "WebSocketRTCClient");
    thread.setDaemon(true);
    return thread;
  });
  private final SignalingEvents events;
  private final boolean initiator;
  private final String wsUrl;
  private final String iceServers;
  private final String clientId;
  private final String remoteClientId;
  private final boolean mediaPlayerMode;
  private WebSocketClient ws;
  /**
   * Read and written only by tasks on the executor thread.
   */
  private ConnectionState state = ConnectionState.NEW;

  public WebSocketRTCClient(SignalingEvents events, boolean initiator, String wsUrl, String iceServers,
      String clientId, String remoteClientId, boolean mediaPlayerMode) {
    this.events = events;
    this.initiator = initiator;
    this.wsUrl = wsUrl;
    this.iceServers = iceServers;
    this.clientId = clientId;
    this.remoteClientId = remoteClientId;
    this.mediaPlayerMode = mediaPlayerMode;
  }

  @Override
  public void connectToRoom(RoomConnectionParameters connectionParameters) {
    // The parameters argument is not read; everything comes from the constructor fields.
    post(this::connectToRoomInternal);
  }

  private void connectToRoomInternal() {
    final SignalingParameters params;
    try {
      // A malformed iceServers string ends the attempt here, before any socket exists, and
      // reportError moves the state to ERROR.
      params = new SignalingParameters(parseIceServers(iceServers), initiator, clientId, wsUrl);
    } catch (JSONException e) {
      reportError("ICE servers parsing error: " + e.getMessage());
      return;
    }
    // In media-player mode ws stays null, which makes sendMessage and disconnectFromRoom skip
    // sending.
    if (mediaPlayerMode) {
      state = ConnectionState.CONNECTED;
      events.onConnectedToRoom(params);
      return;
    }
    try {
      // URI.create throws IllegalArgumentException on a malformed wsUrl, which is caught below.
      ws = new WebSocketClient(URI.create(wsUrl)) {
        @Override
        public void onOpen(ServerHandshake handshake) {
          post(() -> {
            // If disconnectFromRoom or an error ran before the socket opened, the state is no
            // longer NEW, and the late open neither registers nor reports a connection.
            if (state != ConnectionState.NEW) return;
            try {
              // Registration is sent before onConnectedToRoom, so anything the caller sends from
              // that callback is queued on the executor behind the register command.
              ws.send(new JSONObject().put("cmd", "register").put("clientid", clientId).toString());
            } catch (JSONException e) {
              reportError(e.getMessage());
              return;
            }
            state = ConnectionState.CONNECTED;
            events.onConnectedToRoom(params);
          });
        }

        @Override
        public void onMessage(String message) {
          post(() -> onRelayMessage(message));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
          post(() -> {
            // Each call gets at most one close or error report: a bye, disconnectFromRoom or
            // reportError has already set the state, and this later close then reports nothing.
            if (state == ConnectionState.CLOSED || state == ConnectionState.ERROR) return;
            state = ConnectionState.CLOSED;
            events.onChannelClose(false);
          });
        }

        @Override
        public void onError(Exception ex) {
          post(() -> reportError("WebSocket error: " + ex));
        }
      };
      // connect() returns at once; the handshake runs on the library's own thread and ends in
      // onOpen or onError.
      ws.connect();
    } catch (IllegalArgumentException e) {
      reportError("WebSocket URL error: " + e.getMessage());
    }
  }

  // A candidate is {"label":sdpMLineIndex,"id":sdpMid,"candidate":sdp}.
  private static JSONObject toJson(IceCandidate candidate) throws JSONException {
    return new JSONObject().put("label", candidate.sdpMLineIndex).put("id", candidate.sdpMid)
        .put("candidate", candidate.sdp);
  }

  /**
   * Reverses toJson. A missing key or a non-integer label throws JSONException, which the callers
   * report as a parsing error.
   */
  private static IceCandidate toCandidate(JSONObject json) throws JSONException {
    return new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
  }

  // ICE servers come as a JSON array of {"urls": url or [urls], "username", "credential"}.
  private static List<PeerConnection.IceServer> parseIceServers(String text) throws JSONException {
    List<PeerConnection.IceServer> servers = new ArrayList<>();
    // A null or empty text means no ICE servers, not an error.
    if (text == null || text.isEmpty()) return servers;
    JSONArray array = new JSONArray(text);
    for (int i = 0; i < array.length(); i++) {
      JSONObject server = array.getJSONObject(i);
      List<String> urls = new ArrayList<>();
      // "urls" may be an array or a single string. An entry with a two-element array gives one
      // IceServer holding both URLs, and a plain string gives one with a single URL. An entry
      // without "urls" throws.
      JSONArray urlArray = server.optJSONArray("urls");
      if (urlArray != null) {
        for (int j = 0; j < urlArray.length(); j++) urls.add(urlArray.getString(j));
      } else {
        urls.add(server.getString("urls"));
      }
      // A missing username or credential becomes an empty string.
      servers.add(PeerConnection.IceServer.builder(urls)
          .setUsername(server.optString("username", ""))
          .setPassword(server.optString("credential", ""))
          .createIceServer());
    }
    return servers;
  }

  @Override
  public void sendOfferSdp(final SessionDescription sdp) {
    // The builder runs later on the executor, so sdp.description is read at send time and any JSON
    // failure reaches reportError there.
    sendMessage(() -> new JSONObject().put("type", "offer").put("sdp", sdp.description));
  }

  @Override
  public void sendAnswerSdp(final SessionDescription sdp) {
    sendMessage(() -> new JSONObject().put("type", "answer").put("sdp", sdp.description));
  }

  @Override
  public void sendLocalIceCandidate(final IceCandidate candidate) {
    // "type" is added to the same object that toJson built.
    sendMessage(() -> toJson(candidate).put("type", "candidate"));
  }

  @Override
  public void sendLocalIceCandidateRemovals(final IceCandidate[] candidates) {
    sendMessage(() -> {
      JSONArray array = new JSONArray();
      // Each removed candidate is encoded as in toJson, in the order given.
      for (IceCandidate candidate : candidates) array.put(toJson(candidate));
      return new JSONObject().put("type", "remove-candidates").put("candidates", array);
    });
  }

  @Override
  public void sendChatMsg(String json) {
    // The caller's text is parsed on the executor, so text that is not a JSON object raises a
    // channel error instead of throwing here. Its "msg" object is what makes the receiving
    // onRelayMessage route it to onChatChannelMessage.
    sendMessage(() -> new JSONObject(json));
  }

  @Override
  public void pingText() {
    // The receiving onRelayMessage accepts pings and does nothing with them.
    sendMessage(() -> new JSONObject().put("type", "ping"));
  }

  @Override
  public void disconnectFromRoom() {
    post(() -> {
      // A bye goes out only from a registered connection; in media-player mode ws is null and
      // nothing is sent.
      if (state == ConnectionState.CONNECTED && ws != null) {
        try {
          send(new JSONObject().put("type", "bye"));
        } catch (JSONException e) {
          Log.e(TAG, "Bye message JSON error: " + e.getMessage());
        }
      }
      // CLOSED is set before the socket closes, so the resulting onClose, if it still runs,
      // reports nothing.
      state = ConnectionState.CLOSED;
      if (ws != null) ws.close();
    });
    // shutdown still lets the task just posted run, but it rejects every later post, which post()
    // then drops. The client cannot be reconnected after this.
    executor.shutdown();
  }

  private interface MessageBuilder {
    JSONObject build() throws JSONException;
  }

  private void sendMessage(MessageBuilder builder) {
    post(() -> {
      // Messages before registration, or after a close, a bye or an error, are dropped without
      // notice.
      if (state != ConnectionState.CONNECTED || ws == null) return;
      try {
        send(builder.build());
      } catch (JSONException e) {
        reportError("Signaling message JSON error: " + e.getMessage());
      }
    });
  }

  private void send(JSONObject message) {
    try {
      // The message travels as a string under "msg": an offer becomes
      // {"cmd":"send","to":remoteClientId,"msg":"{\"type\":\"offer\",...}"}.
      ws.send(new JSONObject().put("cmd", "send").put("to", remoteClientId)
          .put("msg", message.toString()).toString());
    } catch (JSONException | RuntimeException e) {
      reportError("WebSocket send error: " + e.getMessage());
    }
  }

  private void onRelayMessage(String text) {
    // After a bye, a close or an error, incoming messages are ignored.
    if (state != ConnectionState.CONNECTED) return;
    try {
      JSONObject json = new JSONObject(text);
      // A message with a "msg" object is a chat-channel message, and it is routed as one even if
      // it also has a "type".
      JSONObject chat = json.optJSONObject("msg");
      if (chat != null) {
        onChatChannelMessage(chat);
        return;
      }
      // optString gives "" when "type" is missing, which falls to the default case and is only
      // logged.
      String type = json.optString("type");
      switch (type) {
        case "offer":
        case "answer":
          // fromCanonicalForm maps "offer" and "answer" to the matching SessionDescription types.
          events.onRemoteDescription(new SessionDescription(
              SessionDescription.Type.fromCanonicalForm(type), json.getString("sdp")));
          break;
        case "candidate":
          events.onRemoteIceCandidate(toCandidate(json));
          break;
        case "remove-candidates":
          JSONArray array = json.getJSONArray("candidates");
          IceCandidate[] candidates = new IceCandidate[array.length()];
          for (int i = 0; i < array.length(); i++) candidates[i] = toCandidate(array.getJSONObject(i));
          events.onRemoteIceCandidatesRemoved(candidates);
          break;
        case "bye":
          // The state is set before the callback, so anything sent from the callback is dropped
          // and a later socket close reports nothing more.
          state = ConnectionState.CLOSED;
          events.onChannelClose(true);
          break;
        case "ping":
          break;
        // Unknown types are only logged, so the call goes on.
        default:
          Log.w(TAG, "Unexpected signaling message: " + text);
      }
    } catch (JSONException e) {
      reportError("Signaling message JSON parsing error: " + e.getMessage());
    }
  }

  private void onChatChannelMessage(JSONObject msg) throws JSONException {
    switch (msg.optString("type")) {
      case "chat":
        // getString and getBoolean throw JSONException when the field is missing, and
        // onRelayMessage turns that into a channel error.
        events.onChatMsg(msg.getString("chat-msg"));
        break;
      case "typing":
        events.onIsTypingMsg(msg.getBoolean("is-typing"));
        break;
      case "friend-request":
        events.onFriendRequest();
        break;
      case "user-details":
        // A missing name, location or picture comes through as null, and a missing friends flag as
        // a null Boolean, so the receiver can tell "not sent" from false.
        events.onRemoteUserDetails(msg.optString("name", null), msg.optString("location", null),
            msg.optString("picture", null),
            msg.has("friends-feature-enabled") ? msg.getBoolean("friends-feature-enabled") : null);
        break;
      default:
        Log.w(TAG, "Unexpected chat message: " + msg);
    }
  }

  private void reportError(final String description) {
    Log.e(TAG, description);
    // Only the first failure reaches the events, and none does after a close; later failures are
    // only logged.
    if (state == ConnectionState.ERROR || state == ConnectionState.CLOSED) return;
    state = ConnectionState.ERROR;
    events.onChannelError(description);
  }

  // Work that arrives after disconnectFromRoom is dropped.
  private void post(Runnable task) {
    try {
      executor.execute(task);
    } catch (RejectedExecutionException e) {
      Log.d(TAG, "Signaling closed, dropped a task");
    }
  }
}
