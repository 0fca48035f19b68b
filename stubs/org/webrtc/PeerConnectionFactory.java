// Stand-in for the WebRTC Android SDK (org.webrtc): makes peer connections, sources and tracks.
// Nothing native: see PeerConnection for what a connection does here.
package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;

public class PeerConnectionFactory {
  private static volatile boolean initialized;

  public static class InitializationOptions {
    final Context applicationContext;
    final String fieldTrials;

    private InitializationOptions(Context applicationContext, String fieldTrials) {
      this.applicationContext = applicationContext;
      this.fieldTrials = fieldTrials;
    }

    public static Builder builder(Context applicationContext) {
      return new Builder(applicationContext);
    }

    public static class Builder {
      private final Context applicationContext;
      private String fieldTrials = "";

      Builder(Context applicationContext) {
        this.applicationContext = applicationContext;
      }

      public Builder setFieldTrials(String fieldTrials) {
        this.fieldTrials = fieldTrials;
        return this;
      }

      public Builder setEnableInternalTracer(boolean enableInternalTracer) {
        return this;
      }

      public InitializationOptions createInitializationOptions() {
        return new InitializationOptions(applicationContext, fieldTrials);
      }
    }
  }

  public static class Options {
    static final int ADAPTER_TYPE_UNKNOWN = 0;
    static final int ADAPTER_TYPE_ETHERNET = 1 << 0;
    static final int ADAPTER_TYPE_WIFI = 1 << 1;
    static final int ADAPTER_TYPE_CELLULAR = 1 << 2;
    static final int ADAPTER_TYPE_VPN = 1 << 3;
    static final int ADAPTER_TYPE_LOOPBACK = 1 << 4;
    static final int ADAPTER_TYPE_ANY = 1 << 5;

    public int networkIgnoreMask;
    public boolean disableEncryption;
    public boolean disableNetworkMonitor;
  }

  public static class Builder {
    private Options options;

    private Builder() {}

    public Builder setOptions(Options options) {
      this.options = options;
      return this;
    }

    /**
     * The audio module and codec factories are ignored, so nothing is played, encoded or decoded.
     */
    public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
      return this;
    }

    public Builder setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) {
      return this;
    }

    public Builder setVideoDecoderFactory(VideoDecoderFactory videoDecoderFactory) {
      return this;
    }

    public PeerConnectionFactory createPeerConnectionFactory() {
      if (!initialized) {
        throw new IllegalStateException(
            "PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
      }
      return new PeerConnectionFactory(options);
    }
  }

  private final Options options;
  private volatile boolean disposed;

  private PeerConnectionFactory(Options options) {
    this.options = options;
  }

  /**
   * Only sets a flag, where the SDK loads its native library and applies the field trials.
   */
  public static void initialize(InitializationOptions options) {
    initialized = true;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Always false and writes no trace.
   */
  public static boolean startInternalTracingCapture(String tracingFilename) {
    return false;
  }

  public static void stopInternalTracingCapture() {}

  public static void shutdownInternalTracer() {}

  private void checkNotDisposed() {
    if (disposed) {
      throw new IllegalStateException("PeerConnectionFactory has been disposed.");
    }
  }

  /**
   * The configuration is dropped, so every connection behaves alike whatever ICE servers or
   * policies it names.
   */
  public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
      PeerConnection.Observer observer) {
    checkNotDisposed();
    return new PeerConnection(observer);
  }

  public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
      MediaConstraints constraints, PeerConnection.Observer observer) {
    return createPeerConnection(rtcConfig, observer);
  }

  public MediaStream createLocalMediaStream(String label) {
    checkNotDisposed();
    return new MediaStream(label);
  }

  public VideoSource createVideoSource(boolean isScreencast) {
    checkNotDisposed();
    return new VideoSource(isScreencast);
  }

  public VideoTrack createVideoTrack(String id, VideoSource source) {
    checkNotDisposed();
    return new VideoTrack(id, source);
  }

  public AudioSource createAudioSource(MediaConstraints constraints) {
    checkNotDisposed();
    return new AudioSource();
  }

  /**
   * The source is dropped, where the SDK's track carries that source's audio.
   */
  public AudioTrack createAudioTrack(String id, AudioSource source) {
    checkNotDisposed();
    return new AudioTrack(id);
  }

  /**
   * Always false and writes nothing, where the SDK starts an echo-canceller dump.
   */
  public boolean startAecDump(int fileDescriptor, int fileSizeLimitBytes) {
    return false;
  }

  public void stopAecDump() {}

  public void dispose() {
    disposed = true;
  }
}
