/*
 * Feeds video frames to an NsfwImageProcessor on a worker thread. onFrame posts each retained
 * frame to a render HandlerThread, which converts it to I420 and places it in
 * FrameProcessingRunnable's one-frame slot, replacing any frame the worker has not yet taken. The
 * worker pairs the buffer with its width, height and rotation, passes both to the processor and
 * logs any failure. release() posts a stop task behind queued frames and waits for it; the worker
 * then releases the processor and any pending frame before exiting.
 */
package org.webrtc;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.firebase.samples.apps.mlkit.FrameMetadata;
import com.google.firebase.samples.apps.mlkit.NsfwImageProcessor;

import java.util.concurrent.CountDownLatch;

import org.bradarex.apprtc.NsfwFileUploadHelper;

public class NsfwRenderer implements VideoSink {

    private static final String TAG = "NsfwRenderer";

    /**
     * Assigned after the worker starts; the worker only uses it once a frame is handed over or it
     * is deactivated, and neither can happen before the constructor returns.
     */
    private NsfwImageProcessor frameProcessor;
    /**
     * Held by the worker around each process call; it is separate from the runnable's lock, so new
     * frames can be handed over during processing.
     */
    private final Object processorLock = new Object();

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
     * The detection settings go straight to NsfwImageProcessor; the YuvConverter is created on the
     * render thread, and invokeAtFrontUninterruptibly blocks until it exists.
     */
    public NsfwRenderer(
            EglBase.Context sharedContext,
            NsfwImageProcessor.NsfwImageEvents events,
            long fps,
            String modelFileName,
            boolean isLocal,
            float thresholdClass0, float thresholdClass1,
            boolean isGpuEnabled,
            NsfwFileUploadHelper fileUploadHelper) {

        processingRunnable = new FrameProcessingRunnable();
        renderThread = new HandlerThread("NsfwRenderer");
        renderThread.start();

        renderThreadHandler = new Handler(renderThread.getLooper());

        enabled = true;

        processingThread = new Thread(processingRunnable);
        processingRunnable.setActive(true);
        processingThread.start();

        frameProcessor = new NsfwImageProcessor(
                events,
                fps,
                modelFileName, isLocal,
                thresholdClass0, thresholdClass1,
                isGpuEnabled,
                fileUploadHelper);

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
        // toI420 yields a separately referenced buffer, so the frame is released at once and the
        // buffer travels on to the worker.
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
        // Runs behind frames already posted, so those reach the worker first; quit drops later
        // messages, and setActive(false) wakes the worker to clean up. The caller waits only for
        // this task, not for the worker's cleanup.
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

                    // Deactivation wins over a pending frame: the processor is released first,
                    // then release() drops the unprocessed buffer.
                    if (!active) {
                        frameProcessor.release();
                        release();
                        // Nothing else to do for now.
                        return;
                    }
                    // Clearing the slot lets the render thread deliver the next frame while this
                    // one is processed.
                    frameData = pendingFrameData;
                    pendingFrameData = null;
                    // Read with the buffer, so a newer frame's metadata cannot describe it.
                    frameMetadata = new FrameMetadata.Builder()
                            .setWidth(width)
                            .setHeight(height)
                            .setRotation(rotation).build();
                }

                // Detecting inappropriate content
                try {
                    // process receives the buffer, and this loop does not release it afterwards. A
                    // failure is logged, and the loop moves on to the next frame.
                    synchronized (processorLock) {
                        frameProcessor.process(frameData, frameMetadata);
                    }
                } catch (Throwable t) {
                    Logging.e(TAG, "Frame processing failed", t);
                }
            }
        }

        /**
         * notifyAll wakes a waiting worker so it sees the new state; false makes it release
         * everything and exit.
         */
        void setActive(boolean state) {
            synchronized (lock) {
                active = state;
                // Notify to release the resources
                lock.notifyAll();
            }
        }

        /**
         * Only the newest frame is kept: an untaken buffer is released before it is replaced, so a
         * slow processor skips frames rather than queueing them.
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
