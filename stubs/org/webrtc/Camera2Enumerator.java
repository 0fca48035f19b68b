// Stand-in for the WebRTC Android SDK (org.webrtc): the Camera2 enumerator (see StandInCameras).
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator extends StandInCameras {
  public Camera2Enumerator(Context context) {}

  public static boolean isSupported(Context context) {
    return true;
  }
}
