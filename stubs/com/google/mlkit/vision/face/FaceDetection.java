// Stand-in for ML Kit face detection (com.google.mlkit.vision.face). No model: the detector finds at
// most one "face", the box around the luma pixels that differ from the image's top-left pixel by
// more than 40, and reports it when its width is at least minFaceSize of the image width. A
// solid-colour image has no face. The result comes as a completed task.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceDetection {
  private FaceDetection() {}

  public static FaceDetector getClient() {
    return getClient(new FaceDetectorOptions.Builder().build());
  }

  public static FaceDetector getClient(FaceDetectorOptions options) {
    return new FaceDetector() {
      private volatile boolean closed;

      @Override
      public Task<List<Face>> process(InputImage image) {
        if (closed) {
          return Tasks.forException(new IllegalStateException("This detector is already closed!"));
        }
        return Tasks.forResult(detect(image, options.minFaceSize));
      }

      @Override
      public void close() {
        closed = true;
      }
    };
  }

  static List<Face> detect(InputImage image, float minFaceSize) {
    ByteBuffer luma = image.getByteBuffer();
    int w = image.getWidth();
    int h = Math.min(image.getHeight(), w == 0 ? 0 : luma.capacity() / w);
    if (w == 0 || h == 0) {
      return Collections.emptyList();
    }
    int background = luma.get(0) & 0xff;
    int left = w, top = h, right = -1, bottom = -1;
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        if (Math.abs((luma.get(y * w + x) & 0xff) - background) > 40) {
          left = Math.min(left, x);
          right = Math.max(right, x);
          top = Math.min(top, y);
          bottom = Math.max(bottom, y);
        }
      }
    }
    List<Face> faces = new ArrayList<>();
    if (right >= 0 && right - left + 1 >= minFaceSize * w) {
      faces.add(new Face(new Rect(left, top, right + 1, bottom + 1)));
    }
    return faces;
  }
}
