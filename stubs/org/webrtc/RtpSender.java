// Stand-in for the WebRTC Android SDK (org.webrtc): sends one local track.
package org.webrtc;

public class RtpSender {
  private final String id;
  private volatile MediaStreamTrack track;
  private RtpParameters parameters = new RtpParameters("0");

  RtpSender(String id, MediaStreamTrack track) {
    this.id = id;
    this.track = track;
  }

  public String id() {
    return id;
  }

  public MediaStreamTrack track() {
    return track;
  }

  /**
   * takeOwnership is ignored here; the SDK disposes an owned track when the sender is disposed.
   */
  public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
    this.track = track;
    return true;
  }

  public synchronized RtpParameters getParameters() {
    return parameters;
  }

  public synchronized boolean setParameters(RtpParameters parameters) {
    this.parameters = parameters;
    return true;
  }

  public void dispose() {}
}
