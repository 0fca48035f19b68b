// Stand-in for the WebRTC Android SDK (org.webrtc): blocking helpers around Handler and latches.
package org.webrtc;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class ThreadUtils {
  public static void awaitUninterruptibly(CountDownLatch latch) {
    boolean wasInterrupted = false;
    while (true) {
      try {
        latch.await();
        break;
      } catch (InterruptedException e) {
        wasInterrupted = true;
      }
    }
    if (wasInterrupted) {
      Thread.currentThread().interrupt();
    }
  }

  /** Runs the task at the front of the handler's queue and waits for it. */
  public static void invokeAtFrontUninterruptibly(Handler handler, Runnable runner) {
    if (handler.getLooper().getThread() == Thread.currentThread()) {
      runner.run();
      return;
    }
    final RuntimeException[] failure = new RuntimeException[1];
    final CountDownLatch barrier = new CountDownLatch(1);
    handler.postAtFrontOfQueue(() -> {
      try {
        runner.run();
      } catch (RuntimeException e) {
        failure[0] = e;
      }
      barrier.countDown();
    });
    awaitUninterruptibly(barrier);
    if (failure[0] != null) {
      throw new RuntimeException(failure[0]);
    }
  }

  public static void checkIsOnMainThread() {
    if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
      throw new IllegalStateException("Not on main thread!");
    }
  }
}
