// Stand-in for the WebRTC Android SDK (org.webrtc): the default decoder factory (no codecs here).
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
  public DefaultVideoDecoderFactory(EglBase.Context eglContext) {}
}
