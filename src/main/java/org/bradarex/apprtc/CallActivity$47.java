package org.bradarex.apprtc;

import android.view.View;

class CallActivity$47 implements MediaPlayerHelper.Callbacks {
    final CallActivity activity;

    CallActivity$47(CallActivity activity) {
        this.activity = activity;
    }

    /**
     * Marks the call connected and starts the timer, unless disconnect already happened; the check
     * runs on the UI thread.
     */
    @Override
    public void onMediaPlayerStarted() {
        this.activity.runOnUiThread(() -> {
            AnrTracker.getInstance().logActivity(35);
            if (CallActivity$47.this.activity.disconnected) {
                AnrTracker.getInstance().logActivity(36);
                return;
            }
            else {
                CallActivity$47.this.activity.connected = true;
                CallActivity$47.this.activity.setSwappedFeeds(false);
                CallActivity$47.this.activity.findViewById(R.id.O).setVisibility(View.INVISIBLE);
                CallActivity$47.this.activity.remoteRenderer.setVisibility(View.VISIBLE);
                CallActivity$47.this.activity.startCallTimer();
                return;
            }
        });
    }
    
    @Override
    public void onMediaPlayerCompletion() {
        AnrTracker.getInstance().logActivity(37);
        // Playback ending always ends the call, with the disconnect done on the UI thread.
        this.activity.runOnUiThread(() -> CallActivity$47.this.activity.disconnect());
    }
}
