// Stand-in for libyuv-android (io.github.crow_misia.libyuv), in plain Java: an I420 image over one
// packed buffer (Y, then U, then V). The members the app calls, under the library's names:
// I420Buffer.Factory.wrap(buffer, width, height) wraps a buffer; convertTo(AbgrBuffer) and
// convertTo(RawBuffer) convert into the given image (BT.601 limited range, as libyuv's I420ToABGR and
// I420ToRAW); close() lets go of the buffer.
package io.github.crow_misia.libyuv;

import java.nio.ByteBuffer;

public class I420Buffer {
  public static final Factory Factory = new Factory();

  public static final class Factory {
    private Factory() {}

    /** Wraps packed I420 data: strides width and (width + 1) / 2. */
    public I420Buffer wrap(ByteBuffer buffer, int width, int height) {
      int chroma = ((width + 1) / 2) * ((height + 1) / 2);
      if (buffer.capacity() < width * height + 2 * chroma) {
        throw new IllegalArgumentException("buffer too small for " + width + "x" + height);
      }
      return new I420Buffer(buffer, width, height);
    }
  }

  private ByteBuffer buffer;
  private final int width;
  private final int height;

  private I420Buffer(ByteBuffer buffer, int width, int height) {
    this.buffer = buffer;
    this.width = width;
    this.height = height;
  }

  /** Converts into dst, over the area both images cover. */
  public void convertTo(AbgrBuffer dst) {
    convert(dst.buffer(), dst.getWidth(), dst.getHeight(), 4);
  }

  /** Converts into dst, over the area both images cover. */
  public void convertTo(RawBuffer dst) {
    convert(dst.buffer(), dst.getWidth(), dst.getHeight(), 3);
  }

  /** Writes R, G, B (and A = 255 when bytesPerPixel is 4) for each pixel, in memory order. */
  private void convert(ByteBuffer dst, int dstWidth, int dstHeight, int bytesPerPixel) {
    if (buffer == null) {
      throw new IllegalStateException("closed");
    }
    int w = Math.min(width, dstWidth);
    int h = Math.min(height, dstHeight);
    int chromaStride = (width + 1) / 2;
    int uBase = width * height;
    int vBase = uBase + chromaStride * ((height + 1) / 2);
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        int c = (buffer.get(y * width + x) & 0xff) - 16;
        int chroma = (y / 2) * chromaStride + x / 2;
        int d = (buffer.get(uBase + chroma) & 0xff) - 128;
        int e = (buffer.get(vBase + chroma) & 0xff) - 128;
        int o = (y * dstWidth + x) * bytesPerPixel;
        dst.put(o, clamp((298 * c + 409 * e + 128) >> 8));
        dst.put(o + 1, clamp((298 * c - 100 * d - 208 * e + 128) >> 8));
        dst.put(o + 2, clamp((298 * c + 516 * d + 128) >> 8));
        if (bytesPerPixel == 4) {
          dst.put(o + 3, (byte) 0xff);
        }
      }
    }
  }

  private static byte clamp(int v) {
    return (byte) (v < 0 ? 0 : Math.min(v, 255));
  }

  public void close() {
    buffer = null;
  }
}
