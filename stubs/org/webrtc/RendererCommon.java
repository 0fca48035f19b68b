// Stand-in for the WebRTC Android SDK (org.webrtc): renderer types shared by the views.
package org.webrtc;

public class RendererCommon {
  public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

  public interface RendererEvents {
    void onFirstFrameRendered();

    void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
  }

  /** Draws frames with GL in the SDK; nothing to draw with here. */
  public interface GlDrawer {
    void release();
  }
}
