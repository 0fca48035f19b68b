package org.bradarex.apprtc;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Signaling channel of a call: reaches the remote client, carries the session descriptions, ICE
 * candidates and the chat-channel messages, and reports what arrives through SignalingEvents.
 */
public interface AppRTCClient {

  /**
   * Parameters of the room to join. The room URL and id are informational; the signaling URL and
   * the two client ids are given to the client itself.
   */
  class RoomConnectionParameters {
    public final String roomUrl;
    public final String roomId;
    public final boolean loopback;
    public final String urlParameters;

    public RoomConnectionParameters(String roomUrl, String roomId, boolean loopback, String urlParameters) {
      this.roomUrl = roomUrl;
      this.roomId = roomId;
      this.loopback = loopback;
      this.urlParameters = urlParameters;
    }
  }

  /** What is known once the room is joined: ICE servers, role and the signaling URL. */
  class SignalingParameters {
    public final List<PeerConnection.IceServer> iceServers;
    public final boolean initiator;
    public final String clientId;
    public final String wssUrl;

    public SignalingParameters(List<PeerConnection.IceServer> iceServers, boolean initiator,
        String clientId, String wssUrl) {
      this.iceServers = iceServers;
      this.initiator = initiator;
      this.clientId = clientId;
      this.wssUrl = wssUrl;
    }
  }

  /** Joins the room; onConnectedToRoom or onChannelError follows. */
  void connectToRoom(RoomConnectionParameters connectionParameters);

  void sendOfferSdp(final SessionDescription sdp);

  void sendAnswerSdp(final SessionDescription sdp);

  void sendLocalIceCandidate(final IceCandidate candidate);

  void sendLocalIceCandidateRemovals(final IceCandidate[] candidates);

  /** Sends a chat-channel message: a JSON text {"msg":{"type":...}} built by the call screen. */
  void sendChatMsg(String json);

  /** Keeps the signaling connection alive. */
  void pingText();

  /** Tells the remote side and leaves the room. */
  void disconnectFromRoom();

  /**
   * Callbacks of the signaling channel. They arrive on the client's signaling thread, not the UI
   * thread.
   */
  interface SignalingEvents {
    void onConnectedToRoom(final SignalingParameters params);

    void onRemoteDescription(final SessionDescription sdp);

    void onRemoteIceCandidate(final IceCandidate candidate);

    void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates);

    void onChannelClose(final boolean renegotiationRequested);

    void onChannelError(final String description);

    void onChatMsg(final String msg);

    void onIsTypingMsg(boolean isTyping);

    void onFriendRequest();

    void onRemoteUserDetails(String userName, String location, String picture, Boolean friendsEnabled);
  }
}
