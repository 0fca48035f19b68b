/*
 * Creates the video capturer on a background thread, only when video is enabled, so it may be
 * null. It then continues on the UI thread: unless the call is disconnected, it adds the remote
 * sink to the local sinks and creates the peer connection. If this side is the initiator, it also
 * starts an offer.
 */
package org.bradarex.apprtc;

import org.webrtc.VideoCapturer;

class CallVideoCapturerThread extends Thread {
    final CallActivity activity;

    CallVideoCapturerThread(CallActivity activity, String name) {
        super(name);
        this.activity = activity;
    }

    @Override
    public void run() {
        VideoCapturer videoCapturer = null;
        if (this.activity.peerConnectionParams.videoCallEnabled) {
            videoCapturer = this.activity.createVideoCapturer();
        }
        final VideoCapturer capturer = videoCapturer;
        this.activity.runOnUiThread(() -> {
            if (activity.disconnected) {
                return;
            }
            else {
                activity.localVideoSinks.add(activity.remoteSink);
                // The peer connection must exist before createOffer is called below.
                activity.peerConnectionClient.createPeerConnection(activity.localVideoSinks, activity.videoSinks, capturer, activity.signalingParameters, activity.audioFocus);
                if (activity.signalingParameters.initiator) {
                    activity.logCallEvent("Creating OFFER...");
                    activity.peerConnectionClient.createOffer();
                }
                return;
            }
        });
    }
}
