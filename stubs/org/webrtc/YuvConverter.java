// Stand-in for the WebRTC Android SDK (org.webrtc): converts GL texture frames to I420. Frames here
// are always I420 already, so it holds nothing.
package org.webrtc;

public class YuvConverter {
  public YuvConverter() {}

  public void release() {}
}
