// Stand-in for the WebRTC Android SDK (org.webrtc): the Camera1 enumerator (see StandInCameras).
package org.webrtc;

public class Camera1Enumerator extends StandInCameras {
  public Camera1Enumerator() {
    this(true);
  }

  public Camera1Enumerator(boolean captureToTexture) {}
}
