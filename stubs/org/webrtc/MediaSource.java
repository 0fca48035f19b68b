// Stand-in for the WebRTC Android SDK (org.webrtc): base of audio and video sources.
package org.webrtc;

public class MediaSource {
  public enum State { INITIALIZING, LIVE, ENDED, MUTED }

  private volatile State state = State.LIVE;

  public State state() {
    return state;
  }

  public void dispose() {
    state = State.ENDED;
  }
}
