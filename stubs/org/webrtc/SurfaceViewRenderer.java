// Stand-in for the WebRTC Android SDK (org.webrtc): the video view. No GL here: it takes frames as a
// VideoSink, reports first frame and size changes to its RendererEvents, and paints the colour at the
// centre of the last frame so the view shows what it receives.
package org.webrtc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
  private RendererCommon.RendererEvents rendererEvents;
  private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
  private boolean mirror;
  private boolean enableHardwareScaler;
  private boolean initialized;
  private boolean firstFrameRendered;
  private int frameWidth;
  private int frameHeight;
  private int frameRotation;
  private volatile int lastColor = Color.BLACK;
  private volatile boolean hasImage;
  private long framesReceived;

  public SurfaceViewRenderer(Context context) {
    super(context);
    setWillNotDraw(false);
  }

  public SurfaceViewRenderer(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
  }

  public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, null);
  }

  public synchronized void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents,
      int[] configAttributes, RendererCommon.GlDrawer drawer) {
    this.rendererEvents = rendererEvents;
    initialized = true;
    firstFrameRendered = false;
    frameWidth = 0;
    frameHeight = 0;
    frameRotation = 0;
  }

  public synchronized void release() {
    initialized = false;
    rendererEvents = null;
  }

  /**
   * Only stored: frames are not mirrored here, unlike the SDK, which flips the image horizontally.
   */
  public void setMirror(boolean mirror) {
    this.mirror = mirror;
  }

  public boolean isMirror() {
    return mirror;
  }

  public void setScalingType(RendererCommon.ScalingType scalingType) {
    this.scalingType = scalingType;
    requestLayout();
  }

  /**
   * mismatchOrientation is ignored; the SDK uses it when the frame and view orientations differ.
   */
  public void setScalingType(RendererCommon.ScalingType matchOrientation, RendererCommon.ScalingType mismatchOrientation) {
    setScalingType(matchOrientation);
  }

  public RendererCommon.ScalingType getScalingType() {
    return scalingType;
  }

  /**
   * Only stored; the SDK sets a fixed surface size matching the frame when this is on.
   */
  public void setEnableHardwareScaler(boolean enabled) {
    enableHardwareScaler = enabled;
  }

  /**
   * Does nothing here, while the SDK limits the render rate to the given fps.
   */
  public void setFpsReduction(float fps) {}

  public void disableFpsReduction() {}

  /**
   * Does nothing here, while the SDK stops rendering incoming frames.
   */
  public void pauseVideo() {}

  public void clearImage() {
    hasImage = false;
    postInvalidate();
  }

  public synchronized long getFramesReceived() {
    return framesReceived;
  }

  @Override
  public void onFrame(VideoFrame frame) {
    RendererCommon.RendererEvents events;
    boolean first;
    boolean sizeChanged;
    synchronized (this) {
      if (!initialized) {
        return;
      }
      framesReceived++;
      events = rendererEvents;
      first = !firstFrameRendered;
      firstFrameRendered = true;
      int w = frame.getBuffer().getWidth();
      int h = frame.getBuffer().getHeight();
      sizeChanged = w != frameWidth || h != frameHeight || frame.getRotation() != frameRotation;
      frameWidth = w;
      frameHeight = h;
      frameRotation = frame.getRotation();
    }
    VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
    if (i420 != null) {
      lastColor = centreColor(i420);
      i420.release();
      hasImage = true;
      postInvalidate();
    }
    if (events != null) {
      if (first) {
        events.onFirstFrameRendered();
      }
      if (sizeChanged) {
        events.onFrameResolutionChanged(frameWidth, frameHeight, frameRotation);
      }
    }
  }

  private static int centreColor(VideoFrame.I420Buffer b) {
    int x = b.getWidth() / 2;
    int y = b.getHeight() / 2;
    ByteBuffer dy = b.getDataY();
    ByteBuffer du = b.getDataU();
    ByteBuffer dv = b.getDataV();
    int yy = dy.get(y * b.getStrideY() + x) & 0xff;
    int u = du.get(y / 2 * b.getStrideU() + x / 2) & 0xff;
    int v = dv.get(y / 2 * b.getStrideV() + x / 2) & 0xff;
    double c = 1.164 * (yy - 16);
    int r = clamp(c + 1.596 * (v - 128));
    int g = clamp(c - 0.391 * (u - 128) - 0.813 * (v - 128));
    int bl = clamp(c + 2.018 * (u - 128));
    return Color.rgb(r, g, bl);
  }

  private static int clamp(double v) {
    return (int) Math.max(0, Math.min(255, Math.round(v)));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawColor(hasImage ? lastColor : Color.BLACK);
  }
}
