// Stand-in for libyuv-android (io.github.crow_misia.libyuv), in plain Java: a RAW image (bytes R, G,
// B in memory). Short names as the app calls them, this stand-in's API: RawBuffer.h.d(width, height)
// allocates; h(dst) copies the pixels into dst at its position; close() lets go of them.
package io.github.crow_misia.libyuv;

import java.nio.ByteBuffer;

public class RawBuffer {
  public static final Factory h = new Factory();

  public static final class Factory {
    private Factory() {}

    public RawBuffer d(int width, int height) {
      return new RawBuffer(ByteBuffer.allocateDirect(width * height * 3), width, height);
    }
  }

  private ByteBuffer buffer;
  private final int width;
  private final int height;

  private RawBuffer(ByteBuffer buffer, int width, int height) {
    this.buffer = buffer;
    this.width = width;
    this.height = height;
  }

  ByteBuffer buffer() {
    if (buffer == null) {
      throw new IllegalStateException("closed");
    }
    return buffer;
  }

  int width() {
    return width;
  }

  int height() {
    return height;
  }

  public void h(ByteBuffer dst) {
    ByteBuffer src = buffer().duplicate();
    src.clear();
    dst.put(src);
  }

  public void close() {
    buffer = null;
  }
}
