/*
 * Runs face detection on video frames on a worker thread through a FaceDetectionProcessor. onFrame
 * posts each retained frame to a render HandlerThread, which converts it to I420 and places it in
 * FrameProcessingRunnable's one-frame slot, replacing any frame not yet taken. The worker pairs
 * the buffer with its width, height and rotation, hands both to the processor and logs failures.
 * release() posts a stop task behind queued frames and waits for it; the worker then stops the
 * processor, drops any pending frame and exits.
 */
package org.webrtc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.firebase.samples.apps.mlkit.FrameMetadata;
import com.google.firebase.samples.apps.mlkit.VisionImageProcessor;
import com.google.firebase.samples.apps.mlkit.facedetection.FaceDetectionProcessor;

import java.util.concurrent.CountDownLatch;

public class VisionRenderer implements VideoSink {

    private static final String TAG = "VisionRenderer";

    /**
     * Held by the worker around each process call; it is separate from the runnable's lock, so
     * frames can still be handed over while detection runs.
     */
    private final Object processorLock = new Object();
    private VisionImageProcessor frameProcessor;

    private Thread processingThread;
    private FrameProcessingRunnable processingRunnable;

    private YuvConverter yuvConverter;
    private final HandlerThread renderThread;

    /**
     * Handler that receives frames and hands them to the processing thread.
     */
    private final Handler renderThreadHandler;
    private boolean enabled;

    /**
     * events and maxFps go to FaceDetectionProcessor; the YuvConverter is created on the render
     * thread, and invokeAtFrontUninterruptibly blocks until it exists.
     */
    public VisionRenderer(EglBase.Context sharedContext, FaceDetectionProcessor.FaceDetectionEvents events, long maxFps, Context context) {

        processingRunnable = new FrameProcessingRunnable();

        renderThread = new HandlerThread("VisionRenderer");

        renderThread.start();


        renderThreadHandler = new Handler(renderThread.getLooper());

        enabled = true;

        processingThread = new Thread(processingRunnable);
        processingRunnable.setActive(true);
        processingThread.start();

        frameProcessor = new FaceDetectionProcessor(events, maxFps, context);
        ThreadUtils.invokeAtFrontUninterruptibly(renderThreadHandler, new Runnable() {
            @Override
            public void run() {
                yuvConverter = new YuvConverter();
            }
        });
    }

    /**
     * Runs on the render thread; a disabled renderer releases the frame and stops there.
     */
    private void renderFrameOnRenderThread(VideoFrame frame) {
        if (!enabled) {
            frame.release();
            return;
        }

        final VideoFrame.Buffer buffer = frame.getBuffer();
        // toI420 yields a separately referenced buffer, so the frame is released at once and only
        // the buffer reaches the worker.
        final VideoFrame.I420Buffer i420Buffer = buffer.toI420();

        frame.release();
        if (i420Buffer == null) return;

        final int width = i420Buffer.getWidth();
        final int height = i420Buffer.getHeight();
        final int rotation = frame.getRotation();

        // Pass on the frame along with it's interpreted metadata
        processingRunnable.setNextFrame(i420Buffer, width, height, rotation);
    }

    /**
     * Returns at once; the retained frame is released later on the render thread.
     */
    @Override
    public void onFrame(VideoFrame frame) {
        // increase reference to prevent Frame being return to the pool too early
        frame.retain();
        renderThreadHandler.post(() -> renderFrameOnRenderThread(frame));
    }

    public void release() {
        final CountDownLatch cleanupBarrier = new CountDownLatch(1);
        // Runs behind frames already posted; quit drops later messages, and setActive(false) wakes
        // the worker to stop the processor. The caller waits only for this task, not for the
        // worker.
        renderThreadHandler.post(() -> {
            yuvConverter.release();
            renderThread.quit();
            processingRunnable.setActive(false);
            cleanupBarrier.countDown();
        });
        ThreadUtils.awaitUninterruptibly(cleanupBarrier);
    }

    /**
     * Read per frame on the render thread; a new renderer starts enabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private class FrameProcessingRunnable implements Runnable {
        private final Object lock = new Object();
        private VideoFrame.I420Buffer pendingFrameData;
        private boolean active = true;
        int width;
        int height;
        int rotation;

        FrameProcessingRunnable() {
        }

        @Override
        @SuppressLint("InlinedApi")
        public void run() {
            while (true) {
                VideoFrame.I420Buffer frameData;
                FrameMetadata frameMetadata;

                synchronized (lock) {
                    while (active && pendingFrameData == null) {
                        try {
                            // Wait for next frame
                            lock.wait();
                        } catch (InterruptedException e) {
                            // Interrupted: stop processing.
                            return;
                        }
                    }

                    // Deactivation wins over a pending frame: the processor is stopped, then
                    // release() drops the unprocessed buffer.
                    if (!active) {
                        frameProcessor.stop();
                        release();
                        // Nothing else to do for now.
                        return;
                    }
                    // Clearing the slot lets the render thread deliver the next frame during
                    // detection.
                    frameData = pendingFrameData;
                    pendingFrameData = null;
                    // Read with the buffer, so a newer frame's metadata cannot describe it.
                    frameMetadata = new FrameMetadata.Builder()
                            .setWidth(width)
                            .setHeight(height)
                            .setRotation(rotation).build();
                }

                // Detecting face
                try {
                    // process receives the buffer, and this loop does not release it afterwards; a
                    // failure is logged, and the loop continues.
                    synchronized (processorLock) {
                        frameProcessor.process(frameData, frameMetadata);
                    }
                } catch (Throwable t) {
                    Logging.e(TAG, "Frame processing failed", t);
                }
            }
        }

        /**
         * notifyAll wakes a waiting worker so it sees the new state.
         */
        void setActive(boolean state) {
            synchronized (lock) {
                active = state;
                // Notify to release the resources
                lock.notifyAll();
            }
        }

        /**
         * Only the newest frame is kept: an untaken buffer is released before it is replaced, so
         * slow detection skips frames instead of queueing them.
         */
        void setNextFrame(VideoFrame.I420Buffer frameData, int width, int height, int rotation) {
            synchronized (lock) {
                if (pendingFrameData != null) {
                    pendingFrameData.release();
                    pendingFrameData = null;
                }
                pendingFrameData = frameData;

                // Save the image metadata
                this.width = width;
                this.height = height;
                this.rotation = rotation;

                // Notify we have a new frame to process
                lock.notifyAll();
            }
        }

        /**
         * Releases a frame still pending when deactivated, which is never processed.
         */
        void release() {
            if (pendingFrameData != null) {
                pendingFrameData.release();
                pendingFrameData = null;
            }
        }
    }
}
