// Stand-in for the WebRTC Android SDK (org.webrtc): plays a video file as the camera. No decoder
// here: it checks that the file can be opened, then sends solid grey frames.
package org.webrtc;

import java.io.FileInputStream;
import java.io.IOException;

public class FileVideoCapturer extends SolidColorCapturer {
  public FileVideoCapturer(String inputFile) throws IOException {
    new FileInputStream(inputFile).close();
  }

  @Override
  int[] yuv() {
    return new int[] {128, 128, 128};
  }
}
