// Stand-in for the WebRTC Android SDK (org.webrtc): results of creating and setting descriptions.
package org.webrtc;

public interface SdpObserver {
  void onCreateSuccess(SessionDescription sdp);

  void onSetSuccess();

  void onCreateFailure(String error);

  void onSetFailure(String error);
}
