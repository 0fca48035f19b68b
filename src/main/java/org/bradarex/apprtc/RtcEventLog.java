/*
 * Wraps a PeerConnection's event logging in a three-state guard, so that start and stop calls that
 * come twice or in the wrong order do nothing.
 */
package org.bradarex.apprtc;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import org.webrtc.PeerConnection;

public class RtcEventLog {
    private final PeerConnection peerConnection;
    private RtcEventLogState state = RtcEventLogState.INACTIVE;

    enum RtcEventLogState {
        INACTIVE, STARTED, STOPPED
    }

    public RtcEventLog(PeerConnection peerConnection) {
        if (peerConnection == null) {
            throw new NullPointerException("The peer connection is null.");
        }
        this.peerConnection = peerConnection;
    }

    public void start(final File rtcEventLogOutputFile) {
        // A STOPPED log can be started again, and MODE_TRUNCATE then empties the same file.
        if (state == RtcEventLogState.STARTED) {
            return;
        }
        // Passing maxSizeInBytes ensures that the log won't grow infinitely.
        final int maxSizeInBytes = 10 * 1000 * 1000;
        final ParcelFileDescriptor fileDescriptor;
        try {
            fileDescriptor = ParcelFileDescriptor.open(rtcEventLogOutputFile,
                    ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE);
        } catch (IOException e) {
            return;
        }
        // detachFd hands the raw descriptor to the native log. If the open or the start fails, the
        // state stays unchanged, so a later stop() does nothing.
        final boolean success = peerConnection.startRtcEventLog(fileDescriptor.detachFd(), maxSizeInBytes);
        if (!success) {
            return;
        }
        state = RtcEventLogState.STARTED;
    }

    public void stop() {
        if (state != RtcEventLogState.STARTED) {
            return;
        }
        peerConnection.stopRtcEventLog();
        state = RtcEventLogState.STOPPED;
    }
}
