// Stand-in for ML Kit (com.google.mlkit.vision.common): an image given to a detector, here a YUV
// byte buffer whose first width*height bytes are the luma plane.
package com.google.mlkit.vision.common;

import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

/**
 * Any multiple of 90, such as 360 or -90, passes as rotation here, where ML Kit allows only 0, 90,
 * 180 and 270.
 */
public class InputImage {
  private final ByteBuffer byteBuffer;
  private final int width;
  private final int height;
  private final int rotationDegrees;
  private final int format;

  private InputImage(ByteBuffer byteBuffer, int width, int height, int rotationDegrees, int format) {
    this.byteBuffer = byteBuffer;
    this.width = width;
    this.height = height;
    this.rotationDegrees = rotationDegrees;
    this.format = format;
  }

  public static InputImage fromByteBuffer(ByteBuffer byteBuffer, int width, int height,
      int rotationDegrees, int format) {
    if (format != ImageFormat.NV21 && format != ImageFormat.YV12) {
      throw new IllegalArgumentException("Only NV21 and YV12 are supported");
    }
    if (rotationDegrees % 90 != 0) {
      throw new IllegalArgumentException("Invalid rotation: " + rotationDegrees);
    }
    return new InputImage(byteBuffer, width, height, rotationDegrees, format);
  }

  public ByteBuffer getByteBuffer() {
    return byteBuffer;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int getRotationDegrees() {
    return rotationDegrees;
  }

  public int getFormat() {
    return format;
  }
}
