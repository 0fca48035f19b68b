// Stand-in for the WebRTC Android SDK (org.webrtc): receives what a capturer produces.
package org.webrtc;

public interface CapturerObserver {
  void onCapturerStarted(boolean success);

  void onCapturerStopped();

  void onFrameCaptured(VideoFrame frame);
}
