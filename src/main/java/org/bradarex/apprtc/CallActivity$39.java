package org.bradarex.apprtc;

import android.view.View;

import java.util.TimerTask;

class CallActivity$39 extends TimerTask {
    final CallActivity activity;

    CallActivity$39(CallActivity activity) {
        this.activity = activity;
    }

    /**
     * The counter increments on every run, even while hidden, so the shown time is still right
     * when the activity becomes visible again.
     */
    @Override
    public void run() {
        ++this.activity.callDurationSeconds;
        if (this.activity.activityVisible) {
            this.activity.runOnUiThread(() -> {
                // Visibility is checked again because it can change before the posted block runs.
                if (CallActivity$39.this.activity.activityVisible) {
                    CallActivity$39.this.activity.callFragment.setCallTime(CallActivity$39.this.activity.formatCallTime(CallActivity$39.this.activity.callDurationSeconds));
                    // A ping goes out every preCallPauseSeconds; that value must not be zero or
                    // the modulo throws.
                    if (CallActivity$39.this.activity.callDurationSeconds % CallActivity$39.this.activity.preCallPauseSeconds == 0) {
                        CallActivity$39.this.activity.signalingClient.pingText();
                    }
                    if (!CallActivity$39.this.activity.nsfwBlurActive && (CallActivity$39.this.activity.faceDetectionStopAfterCalls || CallActivity$39.this.activity.faceDetectionStopAfterDays || (CallActivity.premiumFeaturesAllowed != null && CallActivity.premiumFeaturesAllowed))) {
                        if (CallActivity$39.this.activity.callDurationSeconds > CallActivity$39.this.activity.faceDetectionBlurRemoveSeconds) {
                            // Setting the flag makes this branch run once per call.
                            CallActivity$39.this.activity.nsfwBlurActive = true;
                            CallActivity$39.this.activity.callStatusText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }
}
