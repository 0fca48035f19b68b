// Stand-in for the WebRTC Android SDK (org.webrtc.audio): the Java audio device module. No audio
// device here: it keeps the callbacks and mute flags and records nothing.
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule implements AudioDeviceModule {
  public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

  public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

  public interface AudioRecordErrorCallback {
    void onWebRtcAudioRecordInitError(String errorMessage);

    void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

    void onWebRtcAudioRecordError(String errorMessage);
  }

  public interface AudioTrackErrorCallback {
    void onWebRtcAudioTrackInitError(String errorMessage);

    void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

    void onWebRtcAudioTrackError(String errorMessage);
  }

  public interface AudioRecordStateCallback {
    void onWebRtcAudioRecordStart();

    void onWebRtcAudioRecordStop();
  }

  public interface AudioTrackStateCallback {
    void onWebRtcAudioTrackStart();

    void onWebRtcAudioTrackStop();
  }

  public static class AudioSamples {
    private final int audioFormat;
    private final int channelCount;
    private final int sampleRate;
    private final byte[] data;

    public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
      this.audioFormat = audioFormat;
      this.channelCount = channelCount;
      this.sampleRate = sampleRate;
      this.data = data;
    }

    public int getAudioFormat() { return audioFormat; }
    public int getChannelCount() { return channelCount; }
    public int getSampleRate() { return sampleRate; }
    public byte[] getData() { return data; }
  }

  public interface SamplesReadyCallback {
    void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
  }

  public static class Builder {
    private Builder() {}

    /**
     * Every setter here ignores its argument, so no callback is ever called; the SDK's builder
     * passes them to the module it creates.
     */
    public Builder setSamplesReadyCallback(SamplesReadyCallback callback) { return this; }
    public Builder setUseHardwareAcousticEchoCanceler(boolean use) { return this; }
    public Builder setUseHardwareNoiseSuppressor(boolean use) { return this; }
    public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) { return this; }
    public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) { return this; }
    public Builder setAudioRecordStateCallback(AudioRecordStateCallback callback) { return this; }
    public Builder setAudioTrackStateCallback(AudioTrackStateCallback callback) { return this; }

    public AudioDeviceModule createAudioDeviceModule() {
      return new JavaAudioDeviceModule();
    }
  }

  private volatile boolean speakerMute;
  private volatile boolean microphoneMute;

  private JavaAudioDeviceModule() {}

  public static Builder builder(Context context) {
    return new Builder();
  }

  /**
   * Always false here; the SDK reports whether the device has a built-in echo canceler.
   */
  public static boolean isBuiltInAcousticEchoCancelerSupported() {
    return false;
  }

  /**
   * Always false here; the SDK checks the device for a built-in noise suppressor.
   */
  public static boolean isBuiltInNoiseSuppressorSupported() {
    return false;
  }

  @Override
  public void release() {}

  @Override
  public void setSpeakerMute(boolean mute) {
    speakerMute = mute;
  }

  @Override
  public void setMicrophoneMute(boolean mute) {
    microphoneMute = mute;
  }
}
