/*
 * Relays media player events to the call activity on its UI thread. When playback starts, the call
 * is marked connected, feeds are unswapped, view O is hidden, the remote renderer is shown and the
 * call timer starts, unless the call was already disconnected. When playback completes, the call
 * is disconnected.
 */
package org.bradarex.apprtc;

import android.view.View;

class CallMediaPlayerCallbacks implements MediaPlayerHelper.Callbacks {
    final CallActivity activity;

    CallMediaPlayerCallbacks(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMediaPlayerStarted() {
        this.activity.runOnUiThread(() -> {
            AnrTracker.getInstance().logActivity(35);
            if (activity.disconnected) {
                AnrTracker.getInstance().logActivity(36);
                return;
            }
            else {
                activity.connected = true;
                activity.setSwappedFeeds(false);
                activity.findViewById(R.id.O).setVisibility(View.INVISIBLE);
                activity.remoteRenderer.setVisibility(View.VISIBLE);
                activity.startCallTimer();
                return;
            }
        });
    }
    
    @Override
    public void onMediaPlayerCompletion() {
        AnrTracker.getInstance().logActivity(37);
        this.activity.runOnUiThread(() -> activity.disconnect());
    }
}
