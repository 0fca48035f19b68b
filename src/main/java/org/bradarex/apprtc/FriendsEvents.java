package org.bradarex.apprtc;

/**
 * Receives the friends-related events of a call: friend requests, chat messages and the call
 * history entry written when a call ends. Set with CallActivity.setFriendsEventsCallback.
 */
public interface FriendsEvents {
  void OnFriendReq(String remoteUserId, String name, String picture, int type);

  void OnChatMessage(String remoteUserId, String msg, int msgType);

  void OnNewCallHistory(String remoteUserId, String name, String picture, String location,
      long timeBackend, int callTimeSeconds, int typeOfCall, boolean friendsEnabled);
}
