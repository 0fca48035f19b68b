// Stand-in for the WebRTC Android SDK (org.webrtc): camera capture formats.
package org.webrtc;

public class CameraEnumerationAndroid {
  /**
   * Unlike the SDK's class, this one has no equals or hashCode, so two formats compare by
   * identity.
   */
  public static class CaptureFormat {
    public static class FramerateRange {
      public int min;
      public int max;

      public FramerateRange(int min, int max) {
        this.min = min;
        this.max = max;
      }
    }

    public final int width;
    public final int height;
    public final FramerateRange framerate;

    public CaptureFormat(int width, int height, int minFramerate, int maxFramerate) {
      this(width, height, new FramerateRange(minFramerate, maxFramerate));
    }

    public CaptureFormat(int width, int height, FramerateRange framerate) {
      this.width = width;
      this.height = height;
      this.framerate = framerate;
    }

    @Override
    public String toString() {
      return width + "x" + height + "@[" + framerate.min + ":" + framerate.max + "]";
    }
  }
}
