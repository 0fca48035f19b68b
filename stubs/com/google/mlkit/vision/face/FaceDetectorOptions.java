// Stand-in for ML Kit face detection (com.google.mlkit.vision.face): detector options.
package com.google.mlkit.vision.face;

/**
 * The performance mode is kept but has no effect on this stub's detection; minFaceSize defaults to
 * 0.1.
 */
public class FaceDetectorOptions {
  public static final int PERFORMANCE_MODE_FAST = 1;
  public static final int PERFORMANCE_MODE_ACCURATE = 2;

  final int performanceMode;
  final float minFaceSize;

  private FaceDetectorOptions(int performanceMode, float minFaceSize) {
    this.performanceMode = performanceMode;
    this.minFaceSize = minFaceSize;
  }

  public static class Builder {
    private int performanceMode = PERFORMANCE_MODE_FAST;
    private float minFaceSize = 0.1f;

    public Builder setPerformanceMode(int performanceMode) {
      this.performanceMode = performanceMode;
      return this;
    }

    public Builder setMinFaceSize(float minFaceSize) {
      this.minFaceSize = minFaceSize;
      return this;
    }

    public FaceDetectorOptions build() {
      return new FaceDetectorOptions(performanceMode, minFaceSize);
    }
  }
}
