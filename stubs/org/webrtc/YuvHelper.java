// Stand-in for the WebRTC Android SDK (org.webrtc): I420 rotation into one packed buffer, in Java.
package org.webrtc;

import java.nio.ByteBuffer;

public class YuvHelper {
  /** Writes the rotated image as packed I420: Y (w*h), then U and V ((w+1)/2 by (h+1)/2 each). */
  public static void I420Rotate(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
      ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int srcWidth, int srcHeight, int rotationMode) {
    int dstWidth = rotationMode % 180 == 0 ? srcWidth : srcHeight;
    int dstHeight = rotationMode % 180 == 0 ? srcHeight : srcWidth;
    int dstChromaWidth = (dstWidth + 1) / 2;
    int dstChromaHeight = (dstHeight + 1) / 2;
    int ySize = dstWidth * dstHeight;
    int uvSize = dstChromaWidth * dstChromaHeight;
    if (dst.capacity() < ySize + 2 * uvSize) {
      throw new IllegalArgumentException("Expected destination buffer capacity to be at least "
          + (ySize + 2 * uvSize) + " was " + dst.capacity());
    }
    // Plane offsets start at the buffer's position, which is left unchanged; the SDK writes from
    // index 0 whatever the position.
    int base = dst.position();
    rotatePlane(srcY, srcStrideY, srcWidth, srcHeight, dst, base, dstWidth, rotationMode);
    rotatePlane(srcU, srcStrideU, (srcWidth + 1) / 2, (srcHeight + 1) / 2, dst, base + ySize,
        dstChromaWidth, rotationMode);
    rotatePlane(srcV, srcStrideV, (srcWidth + 1) / 2, (srcHeight + 1) / 2, dst, base + ySize + uvSize,
        dstChromaWidth, rotationMode);
  }

  private static void rotatePlane(ByteBuffer src, int srcStride, int w, int h, ByteBuffer dst,
      int offset, int dstStride, int rotation) {
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        int dx, dy;
        switch (((rotation % 360) + 360) % 360) {
          case 90: dx = h - 1 - y; dy = x; break;
          case 180: dx = w - 1 - x; dy = h - 1 - y; break;
          case 270: dx = y; dy = w - 1 - x; break;
          default: dx = x; dy = y; break;
        }
        dst.put(offset + dy * dstStride + dx, src.get(src.position() + y * srcStride + x));
      }
    }
  }
}
