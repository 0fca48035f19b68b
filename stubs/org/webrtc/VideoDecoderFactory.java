// Stand-in for the WebRTC Android SDK (org.webrtc): a video decoder factory (no codecs here).
package org.webrtc;

public interface VideoDecoderFactory {}
