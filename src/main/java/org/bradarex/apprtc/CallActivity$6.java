package org.bradarex.apprtc;

import org.webrtc.VideoCapturer;

class CallActivity$6 extends Thread {
    final CallActivity activity;

    CallActivity$6(CallActivity activity, String name) {
        super(name);
        this.activity = activity;
    }

    /**
     * The capturer is created on this thread; the peer connection is then built on the UI thread.
     * Audio-only calls pass a null capturer.
     */
    @Override
    public void run() {
        VideoCapturer videoCapturer = null;
        if (this.activity.peerConnectionParams.videoCallEnabled) {
            videoCapturer = this.activity.createVideoCapturer();
        }
        final VideoCapturer capturer = videoCapturer;
        this.activity.runOnUiThread(() -> {
            // Skips setup if the call ended while the capturer was being created.
            if (CallActivity$6.this.activity.disconnected) {
                return;
            }
            else {
                CallActivity$6.this.activity.localVideoSinks.add(CallActivity$6.this.activity.remoteSink);
                CallActivity$6.this.activity.peerConnectionClient.createPeerConnection(CallActivity$6.this.activity.localVideoSinks, CallActivity$6.this.activity.videoSinks, capturer, CallActivity$6.this.activity.signalingParameters, CallActivity$6.this.activity.audioFocus);
                // Only the initiator creates the offer.
                if (CallActivity$6.this.activity.signalingParameters.initiator) {
                    CallActivity$6.this.activity.logCallEvent("Creating OFFER...");
                    CallActivity$6.this.activity.peerConnectionClient.createOffer();
                }
                return;
            }
        });
    }
}
