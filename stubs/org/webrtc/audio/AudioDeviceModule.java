// Stand-in for the WebRTC Android SDK (org.webrtc.audio): the audio device module.
package org.webrtc.audio;

public interface AudioDeviceModule {
  void release();

  void setSpeakerMute(boolean mute);

  void setMicrophoneMute(boolean mute);
}
