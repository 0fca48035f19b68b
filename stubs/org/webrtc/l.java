// Stand-in for a WebRTC-side helper the call screen reaches under the short name l: b() answers one
// EglBase shared by the whole process, made on first use.
package org.webrtc;

public class l {
  private static EglBase shared;

  public static synchronized EglBase b() {
    if (shared == null) {
      shared = EglBase.create();
    }
    return shared;
  }
}
