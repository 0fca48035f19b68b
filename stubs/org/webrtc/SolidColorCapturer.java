// Part of the stand-in for the WebRTC Android SDK (org.webrtc): the capturers (camera, file, screen)
// have no device here; each delivers frames of one solid colour to its CapturerObserver from a
// background thread, at most 10 frames a second, between startCapture and stopCapture.
package org.webrtc;

import android.content.Context;

import java.nio.ByteBuffer;

abstract class SolidColorCapturer implements VideoCapturer {
  private static final int MAX_FPS = 10;
  private CapturerObserver observer;
  private Thread thread;
  private volatile boolean running;
  private volatile int width;
  private volatile int height;
  private volatile int fps;

  /** The colour of the frames as Y, U, V. */
  abstract int[] yuv();

  /**
   * The helper is ignored and frames come from a thread of the capturer's own, whereas the SDK's
   * camera and screen capturers deliver frames on the helper's thread.
   */
  @Override
  public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
      CapturerObserver capturerObserver) {
    observer = capturerObserver;
  }

  @Override
  public synchronized void startCapture(int width, int height, int framerate) {
    if (observer == null) {
      throw new IllegalStateException("Capturer not initialized");
    }
    if (running) {
      return;
    }
    setFormat(width, height, framerate);
    running = true;
    thread = new Thread(this::deliverFrames, getClass().getSimpleName());
    thread.setDaemon(true);
    thread.start();
    observer.onCapturerStarted(true);
  }

  private void setFormat(int width, int height, int framerate) {
    this.width = width > 0 ? width : 640;
    this.height = height > 0 ? height : 480;
    // Requests above 10 frames a second are capped here, which the SDK's capturers don't do.
    this.fps = Math.max(1, Math.min(MAX_FPS, framerate > 0 ? framerate : MAX_FPS));
  }

  private void deliverFrames() {
    JavaI420Buffer image = null;
    while (running) {
      int w = width;
      int h = height;
      if (image == null || image.getWidth() != w || image.getHeight() != h) {
        image = fill(JavaI420Buffer.allocate(w, h), yuv());
      }
      // Every frame shares the filled planes; consumers only read them.
      JavaI420Buffer frameBuffer = JavaI420Buffer.wrap(w, h, image.getDataY(), image.getStrideY(),
          image.getDataU(), image.getStrideU(), image.getDataV(), image.getStrideV(), null);
      VideoFrame frame = new VideoFrame(frameBuffer, 0, System.nanoTime());
      observer.onFrameCaptured(frame);
      frame.release();
      try {
        Thread.sleep(1000L / fps);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  private static JavaI420Buffer fill(JavaI420Buffer b, int[] yuv) {
    fillPlane(b.getDataY(), yuv[0]);
    fillPlane(b.getDataU(), yuv[1]);
    fillPlane(b.getDataV(), yuv[2]);
    return b;
  }

  private static void fillPlane(ByteBuffer plane, int value) {
    while (plane.hasRemaining()) {
      plane.put((byte) value);
    }
  }

  @Override
  public void stopCapture() throws InterruptedException {
    Thread t;
    synchronized (this) {
      if (!running) {
        return;
      }
      running = false;
      t = thread;
      thread = null;
    }
    t.interrupt();
    if (t != Thread.currentThread()) {
      t.join();
    }
    observer.onCapturerStopped();
  }

  @Override
  public void changeCaptureFormat(int width, int height, int framerate) {
    setFormat(width, height, framerate);
  }

  @Override
  public void dispose() {
    try {
      stopCapture();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public boolean isScreencast() {
    return false;
  }
}
