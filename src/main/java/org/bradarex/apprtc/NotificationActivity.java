package org.bradarex.apprtc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the ongoing-call notification: brings the call screen back to the front, as the
 * call screen's own notification does, and closes.
 */
public class NotificationActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = new Intent(this, CallActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    intent.putExtra("startedFromNotification", true);
    startActivity(intent);
    finish();
  }
}
