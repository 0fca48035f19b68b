// Stand-in for the WebRTC Android SDK (org.webrtc): an I420 buffer in JVM memory, reference counted,
// with a working crop-and-scale (nearest neighbour).
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class JavaI420Buffer implements VideoFrame.I420Buffer {
  private final int width;
  private final int height;
  private final ByteBuffer dataY;
  private final ByteBuffer dataU;
  private final ByteBuffer dataV;
  private final int strideY;
  private final int strideU;
  private final int strideV;
  private final Runnable releaseCallback;
  private final AtomicInteger refCount = new AtomicInteger(1);

  private JavaI420Buffer(int width, int height, ByteBuffer dataY, int strideY, ByteBuffer dataU,
      int strideU, ByteBuffer dataV, int strideV, Runnable releaseCallback) {
    this.width = width;
    this.height = height;
    this.dataY = dataY;
    this.dataU = dataU;
    this.dataV = dataV;
    this.strideY = strideY;
    this.strideU = strideU;
    this.strideV = strideV;
    this.releaseCallback = releaseCallback;
  }

  public static JavaI420Buffer wrap(int width, int height, ByteBuffer dataY, int strideY,
      ByteBuffer dataU, int strideU, ByteBuffer dataV, int strideV, Runnable releaseCallback) {
    // The SDK also requires direct buffers large enough for their stride and height, and throws
    // otherwise; here only nulls are caught.
    if (dataY == null || dataU == null || dataV == null) {
      throw new IllegalArgumentException("Data buffers cannot be null.");
    }
    return new JavaI420Buffer(width, height, dataY.slice(), strideY, dataU.slice(), strideU,
        dataV.slice(), strideV, releaseCallback);
  }

  public static JavaI420Buffer allocate(int width, int height) {
    int chromaHeight = (height + 1) / 2;
    int strideUV = (width + 1) / 2;
    int yPos = 0;
    int uPos = yPos + width * height;
    int vPos = uPos + strideUV * chromaHeight;
    ByteBuffer buffer = JniCommon.nativeAllocateByteBuffer(width * height + 2 * strideUV * chromaHeight);
    // No release callback is set here, while the SDK frees this block when the count reaches zero.
    return new JavaI420Buffer(width, height, slice(buffer, yPos, width * height), width,
        slice(buffer, uPos, strideUV * chromaHeight), strideUV,
        slice(buffer, vPos, strideUV * chromaHeight), strideUV, null);
  }

  private static ByteBuffer slice(ByteBuffer buffer, int offset, int length) {
    ByteBuffer dup = buffer.duplicate();
    dup.position(offset);
    dup.limit(offset + length);
    return dup.slice();
  }

  @Override public int getWidth() { return width; }
  @Override public int getHeight() { return height; }
  // Each call gets its own position, as the SDK hands out slices.
  @Override public ByteBuffer getDataY() { return dataY.slice(); }
  @Override public ByteBuffer getDataU() { return dataU.slice(); }
  @Override public ByteBuffer getDataV() { return dataV.slice(); }
  @Override public int getStrideY() { return strideY; }
  @Override public int getStrideU() { return strideU; }
  @Override public int getStrideV() { return strideV; }

  @Override
  public VideoFrame.I420Buffer toI420() {
    retain();
    return this;
  }

  @Override
  public void retain() {
    refCount.incrementAndGet();
  }

  @Override
  public void release() {
    // The SDK throws when the count drops below zero; here extra releases pass silently.
    if (refCount.decrementAndGet() == 0 && releaseCallback != null) {
      releaseCallback.run();
    }
  }

  @Override
  public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight,
      int scaleWidth, int scaleHeight) {
    return cropAndScaleI420(this, cropX, cropY, cropWidth, cropHeight, scaleWidth, scaleHeight);
  }

  /**
   * This always makes a nearest-neighbour copy, while the SDK filters when scaling and returns a
   * retained view when the crop and scale sizes match.
   */
  public static VideoFrame.Buffer cropAndScaleI420(VideoFrame.I420Buffer buffer, int cropX, int cropY,
      int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
    JavaI420Buffer out = allocate(scaleWidth, scaleHeight);
    scalePlane(buffer.getDataY(), buffer.getStrideY(), cropX, cropY, cropWidth, cropHeight,
        out.dataY, out.strideY, scaleWidth, scaleHeight);
    int cw = (scaleWidth + 1) / 2;
    int ch = (scaleHeight + 1) / 2;
    int ccw = Math.max(1, (cropWidth + 1) / 2);
    int cch = Math.max(1, (cropHeight + 1) / 2);
    scalePlane(buffer.getDataU(), buffer.getStrideU(), cropX / 2, cropY / 2, ccw, cch, out.dataU, out.strideU, cw, ch);
    scalePlane(buffer.getDataV(), buffer.getStrideV(), cropX / 2, cropY / 2, ccw, cch, out.dataV, out.strideV, cw, ch);
    return out;
  }

  private static void scalePlane(ByteBuffer src, int srcStride, int x0, int y0, int srcW, int srcH,
      ByteBuffer dst, int dstStride, int dstW, int dstH) {
    for (int y = 0; y < dstH; y++) {
      int sy = y0 + (int) ((long) y * srcH / dstH);
      for (int x = 0; x < dstW; x++) {
        int sx = x0 + (int) ((long) x * srcW / dstW);
        dst.put(y * dstStride + x, src.get(sy * srcStride + sx));
      }
    }
  }
}
