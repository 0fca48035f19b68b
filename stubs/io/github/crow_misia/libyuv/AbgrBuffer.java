// Stand-in for libyuv-android (io.github.crow_misia.libyuv), in plain Java: an ABGR image (bytes R,
// G, B, A in memory, the layout of an ARGB_8888 bitmap's pixel buffer). The members the app
// calls, under the library's names: AbgrBuffer.Factory.allocate(width, height) allocates; getWidth()
// and getHeight(); write(dst) copies the pixels into dst at its position; asBuffer() gives the pixels
// as a buffer from position 0; close() lets go of them.
package io.github.crow_misia.libyuv;

import java.nio.ByteBuffer;

public class AbgrBuffer {
  public static final Factory Factory = new Factory();

  public static final class Factory {
    private Factory() {}

    public AbgrBuffer allocate(int width, int height) {
      return new AbgrBuffer(ByteBuffer.allocateDirect(width * height * 4), width, height);
    }
  }

  private ByteBuffer buffer;
  private final int width;
  private final int height;

  private AbgrBuffer(ByteBuffer buffer, int width, int height) {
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

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public void write(ByteBuffer dst) {
    ByteBuffer src = buffer().duplicate();
    src.clear();
    dst.put(src);
  }

  public ByteBuffer asBuffer() {
    ByteBuffer b = buffer().duplicate();
    b.clear();
    return b;
  }

  public void close() {
    buffer = null;
  }
}
