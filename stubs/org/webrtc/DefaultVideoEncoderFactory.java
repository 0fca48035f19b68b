// Stand-in for the WebRTC Android SDK (org.webrtc): the default encoder factory (no codecs here).
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
  public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
      boolean enableH264HighProfile) {}
}
