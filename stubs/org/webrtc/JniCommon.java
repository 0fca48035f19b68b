// Stand-in for the WebRTC Android SDK (org.webrtc): native byte buffers become direct JVM buffers.
package org.webrtc;

import java.nio.ByteBuffer;

public class JniCommon {
  public static ByteBuffer nativeAllocateByteBuffer(int size) {
    return ByteBuffer.allocateDirect(size);
  }

  public static void nativeFreeByteBuffer(ByteBuffer buffer) {
    // The garbage collector frees direct buffers.
  }
}
