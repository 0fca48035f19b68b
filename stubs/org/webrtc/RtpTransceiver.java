// Stand-in for the WebRTC Android SDK (org.webrtc): a sender and receiver pair for one media kind.
package org.webrtc;

public class RtpTransceiver {
  private final MediaStreamTrack.MediaType mediaType;
  private final RtpSender sender;
  private final RtpReceiver receiver;
  private final String mid;

  RtpTransceiver(String mid, MediaStreamTrack.MediaType mediaType, RtpSender sender, RtpReceiver receiver) {
    this.mid = mid;
    this.mediaType = mediaType;
    this.sender = sender;
    this.receiver = receiver;
  }

  public MediaStreamTrack.MediaType getMediaType() {
    return mediaType;
  }

  public String getMid() {
    return mid;
  }

  public RtpSender getSender() {
    return sender;
  }

  public RtpReceiver getReceiver() {
    return receiver;
  }
}
