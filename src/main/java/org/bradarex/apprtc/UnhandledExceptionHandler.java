package org.bradarex.apprtc;

import android.util.Log;

/**
 * Handler for exceptions nothing caught while a call screen runs: it opens the end-of-call screen
 * marked as started by this handler (so that screen restarts the app when left), closes the call
 * screen and passes the exception on to the handler that was installed before.
 */
public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {
  private static final String TAG = "AppRTCMobileActivity";
  private final CallActivity activity;
  private final Thread.UncaughtExceptionHandler previousHandler;

  public UnhandledExceptionHandler(final CallActivity activity) {
    this.activity = activity;
    this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
  }

  @Override
  public void uncaughtException(Thread thread, Throwable e) {
    Log.e(TAG, "Uncaught exception in " + thread.getName(), e);
    try {
      activity.startCallEndAlertActivity(true);
      activity.finish();
    } catch (RuntimeException inner) {
      Log.e(TAG, "Could not open the end screen", inner);
    }
    if (previousHandler != null) previousHandler.uncaughtException(thread, e);
  }
}
