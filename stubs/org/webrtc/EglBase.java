// Stand-in for the WebRTC Android SDK (org.webrtc): an EGL context holder. No GL on the JVM: the
// context is a plain token that renderers and codecs can share.
package org.webrtc;

public interface EglBase {
  int[] CONFIG_PLAIN = new int[0];

  interface Context {
    long getNativeEglContext();
  }

  static EglBase create() {
    return new Plain();
  }

  static EglBase create(Context sharedContext, int[] configAttributes) {
    return new Plain();
  }

  Context getEglBaseContext();

  void release();

  final class Plain implements EglBase {
    private final Context context = () -> 0L;

    @Override
    public Context getEglBaseContext() {
      return context;
    }

    @Override
    public void release() {}
  }
}
