// Stand-in for the WebRTC Android SDK (org.webrtc): an audio source (no audio here).
package org.webrtc;

public class AudioSource extends MediaSource {
  AudioSource() {}
}
