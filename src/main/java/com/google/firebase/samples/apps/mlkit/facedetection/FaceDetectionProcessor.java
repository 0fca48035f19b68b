/*
 * Turns each accepted WebRTC I420 frame into a packed YV12 copy, hands it to an ML Kit fast-mode
 * face detector and reports the face count or the error message to FaceDetectionEvents. A frame is
 * dropped, with its buffer released at once, while a detection is still running or when it arrives
 * sooner than the minimum gap after the last accepted frame. The busy flag is set before detection
 * starts and cleared in both the success and the failure listener, so one frame is in flight at a
 * time.
 */
package com.google.firebase.samples.apps.mlkit.facedetection;

import android.content.Context;
import android.graphics.ImageFormat;

import com.google.firebase.samples.apps.mlkit.FrameMetadata;
import com.google.firebase.samples.apps.mlkit.VisionImageProcessor;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.VideoFrame;

/**
 * Counts the faces in video frames with ML Kit face detection, at most maxFps frames a second and
 * one frame at a time; the count (or the failure) goes to the events.
 */
public class FaceDetectionProcessor implements VisionImageProcessor {

    public interface FaceDetectionEvents {
        void onSuccess(int faceCount);

        void onFailure(String message);
    }

    private final FaceDetectionEvents events;
    // Minimum gap between accepted frames in milliseconds; 0 means no limit.
    private final long timeBetweenFrames;
    private final FaceDetector detector;
    private final AtomicBoolean busy = new AtomicBoolean(false);
    private long lastFrameTime;

    public FaceDetectionProcessor(FaceDetectionEvents events, long maxFps, Context context) {
        this.events = events;
        // Integer division: maxFps 5 gives 200 ms, maxFps 3 gives 333 ms.
        timeBetweenFrames = maxFps != 0 ? 1000 / maxFps : 0;
        detector = FaceDetection.getClient(new FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .build());
    }

    @Override
    public void process(VideoFrame.I420Buffer i420Buffer, FrameMetadata frameMetadata) {
        final long now = System.currentTimeMillis();
        // A rejected frame still has its buffer released, because process owns it.
        if (busy.get() || now < lastFrameTime + timeBetweenFrames) {
            i420Buffer.release();
            return;
        }
        lastFrameTime = now;

        // YV12 holds the Y plane, then V, then U, each packed without row padding.
        final int width = i420Buffer.getWidth();
        final int height = i420Buffer.getHeight();
        // Rounds odd sizes up: a 641x480 frame has 321x240 chroma planes, so the buffer holds
        // 307680 + 2 * 77040 = 461760 bytes.
        final int chromaWidth = (width + 1) / 2;
        final int chromaHeight = (height + 1) / 2;
        ByteBuffer yv12 = ByteBuffer.allocateDirect(width * height + 2 * chromaWidth * chromaHeight);
        copyPlane(i420Buffer.getDataY(), i420Buffer.getStrideY(), width, height, yv12);
        copyPlane(i420Buffer.getDataV(), i420Buffer.getStrideV(), chromaWidth, chromaHeight, yv12);
        copyPlane(i420Buffer.getDataU(), i420Buffer.getStrideU(), chromaWidth, chromaHeight, yv12);
        // Released once copied, so the WebRTC buffer is free before detection starts.
        i420Buffer.release();
        // Resets the position that the three copies advanced, so ML Kit reads from byte 0.
        yv12.rewind();

        InputImage image = InputImage.fromByteBuffer(yv12, width, height,
                frameMetadata.getRotation(), ImageFormat.YV12);
        busy.set(true);
        detector.process(image)
                .addOnSuccessListener(faces -> {
                    busy.set(false);
                    events.onSuccess(faces.size());
                })
                .addOnFailureListener(e -> {
                    busy.set(false);
                    events.onFailure(e.getMessage());
                });
    }

    /**
     * Reads by absolute index row * stride + col, skipping the stride padding, and writes with
     * relative puts that advance dst, so successive calls append their planes one after another.
     */
    private static void copyPlane(ByteBuffer src, int stride, int width, int height, ByteBuffer dst) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                dst.put(src.get(row * stride + col));
            }
        }
    }

    @Override
    public void stop() {
        detector.close();
    }
}
