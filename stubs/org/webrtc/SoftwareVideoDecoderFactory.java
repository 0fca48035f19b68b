// Stand-in for the WebRTC Android SDK (org.webrtc): the software decoder factory (no codecs here).
package org.webrtc;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {}
