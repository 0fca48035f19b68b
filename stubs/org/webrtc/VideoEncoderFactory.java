// Stand-in for the WebRTC Android SDK (org.webrtc): a video encoder factory (no codecs here).
package org.webrtc;

public interface VideoEncoderFactory {}
