// Stand-in for the WebRTC Android SDK (org.webrtc): screen capture through MediaProjection. No
// projection here: it sends solid green frames.
package org.webrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid extends SolidColorCapturer {
  public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData,
      MediaProjection.Callback mediaProjectionCallback) {}

  @Override
  int[] yuv() {
    return new int[] {145, 54, 34};
  }

  @Override
  public boolean isScreencast() {
    return true;
  }
}
