// Stand-in for libyuv-android (io.github.crow_misia.libyuv), in plain Java: a RAW image (bytes R, G,
// B in memory). The members the app calls, under the library's names: RawBuffer.Factory.allocate(width,
// height) allocates; write(dst) copies the pixels into dst at its position; close() lets go of them.
package io.github.crow_misia.libyuv;

import java.nio.ByteBuffer;

public class RawBuffer {
  public static final Factory Factory = new Factory();

  public static final class Factory {
    private Factory() {}

    public RawBuffer allocate(int width, int height) {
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

  public void close() {
    buffer = null;
  }
}
