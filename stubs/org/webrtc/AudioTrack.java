// Stand-in for the WebRTC Android SDK (org.webrtc): an audio track (no audio here).
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
  private volatile double volume = 1.0;

  AudioTrack(String id) {
    super(id, AUDIO_TRACK_KIND);
  }

  public void setVolume(double volume) {
    this.volume = volume;
  }
}
