// Stand-in for the WebRTC Android SDK (org.webrtc): the software encoder factory (no codecs here).
package org.webrtc;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {}
