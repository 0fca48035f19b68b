/*
 * Adds one to the call's seconds on each tick of a Timer and, while the call screen is visible,
 * updates the shown call time on the UI thread, sends the periodic signaling ping, and shows the
 * status text once the call passes faceDetectionBlurRemoveSeconds.
 */
package org.bradarex.apprtc;

import android.view.View;

import java.util.TimerTask;

class CallDurationTimerTask extends TimerTask {
    final CallActivity activity;

    CallDurationTimerTask(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Counted even when the screen is hidden, so the time shown on return includes the hidden
        // seconds.
        ++this.activity.callDurationSeconds;
        if (this.activity.activityVisible) {
            this.activity.runOnUiThread(() -> {
                // Checked again because visibility can change before the posted code runs.
                if (activity.activityVisible) {
                    activity.callFragment.setCallTime(activity.formatCallTime(activity.callDurationSeconds));
                    // A ping goes out every pingIntervalSeconds; that value must not be zero or
                    // the modulo throws.
                    if (activity.callDurationSeconds % activity.pingIntervalSeconds == 0) {
                        activity.signalingClient.pingText();
                    }
                    // A null premiumFeaturesAllowed counts as false; once nsfwBlurActive is true
                    // this block is skipped, so it runs at most once per call: with
                    // faceDetectionBlurRemoveSeconds 10, the tick reaching 11 fires it.
                    if (!activity.nsfwBlurActive && (activity.faceDetectionStopAfterCalls || activity.faceDetectionStopAfterDays || (CallActivity.premiumFeaturesAllowed != null && CallActivity.premiumFeaturesAllowed))) {
                        if (activity.callDurationSeconds > activity.faceDetectionBlurRemoveSeconds) {
                            activity.nsfwBlurActive = true;
                            activity.callStatusText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }
}
