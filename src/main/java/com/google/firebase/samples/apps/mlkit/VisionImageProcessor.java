package com.google.firebase.samples.apps.mlkit;

import org.webrtc.VideoFrame;

/**
 * A detector fed with video frames; process takes ownership of the buffer and releases it.
 */
public interface VisionImageProcessor {
    void process(VideoFrame.I420Buffer i420Buffer, FrameMetadata frameMetadata);

    void stop();
}
