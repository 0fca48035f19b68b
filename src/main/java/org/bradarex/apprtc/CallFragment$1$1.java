package org.bradarex.apprtc;

import java.util.TimerTask;

class CallFragment$1$1 extends TimerTask {
    final CallFragment$1 clickListener;

    CallFragment$1$1(CallFragment$1 clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Re-enables the speaker button after the toggle delay. View changes are posted to the UI
     * thread and skipped once the call is disconnected.
     */
    @Override
    public void run() {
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
