package org.bradarex.apprtc;

import java.util.TimerTask;

class CallActivity$37 extends TimerTask {
    final CallActivity activity;

    CallActivity$37(CallActivity activity) {
        this.activity = activity;
    }

    /**
     * If no connection exists when this fires, the call is disconnected on the UI thread.
     */
    @Override
    public void run() {
        if (!this.activity.connected) {
            this.activity.runOnUiThread(() -> CallActivity$37.this.activity.disconnect());
        }
    }
}
