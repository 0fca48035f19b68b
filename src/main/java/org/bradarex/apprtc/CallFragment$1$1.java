package org.bradarex.apprtc;

import java.util.Timer;
import java.util.TimerTask;

class CallFragment$1$1 extends TimerTask {
    final CallFragment$1 clickListener;
    final Timer timer;

    CallFragment$1$1(CallFragment$1 clickListener, Timer timer) {
        this.clickListener = clickListener;
        this.timer = timer;
    }

    /**
     * Re-enables the speaker button after the toggle delay. View changes are posted to the UI
     * thread and skipped once the call is disconnected. The one-shot timer ends with this task.
     */
    @Override
    public void run() {
        timer.cancel();
        if (this.clickListener.this$0.activity != null) {
            this.clickListener.this$0.activity.runOnUiThread(() -> {
                if (this.clickListener.this$0.activity == null || this.clickListener.this$0.activity.disconnected) {
                    return;
                }
                else {
                    if (this.clickListener.this$0.speakerButton != null) {
                        this.clickListener.this$0.speakerButton.setEnabled(true);
                        this.clickListener.this$0.speakerButton.setAlpha(1.0f);
                    }
                    return;
                }
            });
        }
    }
}
