// Stand-in for the WebRTC Android SDK (org.webrtc): a video source. Frames given to its capturer
// observer go to the enabled video tracks made from it.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource extends MediaSource {
  private final boolean isScreencast;
  private final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
  private volatile boolean capturerRunning;
  private int adaptedWidth;
  private int adaptedHeight;
  private int adaptedFps;

  private final CapturerObserver capturerObserver = new CapturerObserver() {
    @Override
    public void onCapturerStarted(boolean success) {
      capturerRunning = success;
    }

    @Override
    public void onCapturerStopped() {
      capturerRunning = false;
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
      for (VideoTrack track : tracks) {
        track.deliver(frame);
      }
    }
  };

  VideoSource(boolean isScreencast) {
    this.isScreencast = isScreencast;
  }

  public CapturerObserver getCapturerObserver() {
    return capturerObserver;
  }

  public boolean isScreencast() {
    return isScreencast;
  }

  /** Kept as the requested output format; frames pass unchanged. */
  public synchronized void adaptOutputFormat(int width, int height, int fps) {
    adaptedWidth = width;
    adaptedHeight = height;
    adaptedFps = fps;
  }

  void addTrack(VideoTrack track) {
    tracks.add(track);
  }

  void removeTrack(VideoTrack track) {
    tracks.remove(track);
  }

  @Override
  public void dispose() {
    tracks.clear();
    super.dispose();
  }
}
