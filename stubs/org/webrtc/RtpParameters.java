// Stand-in for the WebRTC Android SDK (org.webrtc): sender parameters (encodings and their bitrates).
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {
  public static class Encoding {
    public boolean active = true;
    public Integer maxBitrateBps;
    public Integer minBitrateBps;
    public Integer maxFramerate;
    public Double scaleResolutionDownBy;
  }

  public final String transactionId;
  public final List<Encoding> encodings = new ArrayList<>();

  RtpParameters(String transactionId) {
    this.transactionId = transactionId;
    encodings.add(new Encoding());
  }
}
