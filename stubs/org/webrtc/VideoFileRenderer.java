// Stand-in for the WebRTC Android SDK (org.webrtc): writes the frames it receives to a .y4m file,
// scaled to the output size, in plain Java.
package org.webrtc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class VideoFileRenderer implements VideoSink {
  private final FileOutputStream out;
  private final int outputFileWidth;
  private final int outputFileHeight;
  private boolean released;

  public VideoFileRenderer(String outputFile, int outputFileWidth, int outputFileHeight,
      EglBase.Context sharedContext) throws IOException {
    if ((outputFileWidth % 2) == 1 || (outputFileHeight % 2) == 1) {
      throw new IllegalArgumentException("Does not support uneven width or height");
    }
    this.outputFileWidth = outputFileWidth;
    this.outputFileHeight = outputFileHeight;
    out = new FileOutputStream(outputFile);
    out.write(("YUV4MPEG2 C420 W" + outputFileWidth + " H" + outputFileHeight + " Ip F30:1 A1:1\n")
        .getBytes(StandardCharsets.US_ASCII));
  }

  @Override
  public synchronized void onFrame(VideoFrame frame) {
    if (released) {
      return;
    }
    // Scales the whole frame without an aspect-preserving crop, ignores its rotation and writes on
    // the caller's thread; the SDK crops to the file's aspect ratio and applies the frame rotation
    // before writing, on its own thread.
    VideoFrame.Buffer scaled = frame.getBuffer().cropAndScale(0, 0, frame.getBuffer().getWidth(),
        frame.getBuffer().getHeight(), outputFileWidth, outputFileHeight);
    VideoFrame.I420Buffer i420 = scaled.toI420();
    scaled.release();
    try {
      out.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
      writePlane(i420.getDataY(), i420.getStrideY(), outputFileWidth, outputFileHeight);
      writePlane(i420.getDataU(), i420.getStrideU(), outputFileWidth / 2, outputFileHeight / 2);
      writePlane(i420.getDataV(), i420.getStrideV(), outputFileWidth / 2, outputFileHeight / 2);
    } catch (IOException e) {
      throw new RuntimeException("Error writing video to disk", e);
    } finally {
      i420.release();
    }
  }

  private void writePlane(ByteBuffer plane, int stride, int width, int height) throws IOException {
    byte[] row = new byte[width];
    for (int y = 0; y < height; y++) {
      ByteBuffer r = plane.duplicate();
      r.position(y * stride);
      r.get(row);
      out.write(row);
    }
  }

  public synchronized void release() {
    if (released) {
      return;
    }
    released = true;
    try {
      out.close();
    } catch (IOException e) {
      throw new RuntimeException("Error closing output file", e);
    }
  }
}
