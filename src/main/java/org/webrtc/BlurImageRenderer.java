/*
 * Blurs frames from a WebRTC video track and delivers each result as a Bitmap to a
 * BlurImageRendererEvents callback. onFrame posts each retained frame to a render HandlerThread,
 * which converts it to I420 and places it in FrameProcessingRunnable's one-frame slot, replacing
 * any frame the worker has not yet taken. The worker rotates the I420 data, converts it to ABGR
 * and copies it into a bitmap from bitmapQueue: the whole frame for a local renderer, the centre
 * third for a remote one. It then blurs that bitmap and fires the callback. Buffers that depend on
 * frame size are kept in fields and rebuilt only when the rotated size changes, and release()
 * stops both threads.
 */
package org.webrtc;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.firebase.samples.apps.mlkit.FrameMetadata;

import io.github.crow_misia.libyuv.AbgrBuffer;
import io.github.crow_misia.libyuv.I420Buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

import org.bradarex.apprtc.BitmapQueue;
import org.bradarex.apprtc.BlurHelper;

public class BlurImageRenderer implements VideoSink {

    private static final String TAG = "BlurImageRenderer";
    /**
     * Held by the worker around bitmap generation, blurring and the callback; it is separate from
     * the runnable's lock so the render thread can hand over a new frame while one is still being
     * processed.
     */
    private final Object processorLock = new Object();
    /**
     * Recreated by generateBitmap whenever the output size changes, after release() is called on
     * the previous queue; it is sized to the full rotated frame for a local renderer and to the
     * cropped third for a remote one.
     */
    public BitmapQueue bitmapQueue;
    private BlurHelper blurHelper;
    private Thread processingThread;
    private FrameProcessingRunnable processingRunnable;
    /**
     * Conversion buffers reused from frame to frame while the rotated size stays the same; the
     * worker thread uses them and also frees them in FrameProcessingRunnable.release().
     */
    private AbgrBuffer abgrBuffer;
    private ByteBuffer abgrByteBuffer;
    /**
     * Full-size scratch bitmap for the remote path, from which the centre third is cropped.
     */
    private Bitmap bitmapBeforeCrop;
    private YuvConverter yuvConverter;
    /**
     * Thread that receives frames and hands them to the processing thread.
     */
    private final HandlerThread renderThread;
    private final Handler renderThreadHandler;
    private boolean enabled;
    private final boolean isLocal;
    /**
     * Row buffer for copying the cropped region; it is reallocated together with bitmapQueue, so
     * its length stays w * h.
     */
    private int[] pixels;
    private BlurImageRendererEvents events;

    /**
     * Starts the render thread and the worker, then creates the YuvConverter on the render thread;
     * invokeAtFrontUninterruptibly blocks until that task has run, so the converter exists before
     * the constructor returns.
     */
    public BlurImageRenderer(EglBase.Context sharedContext, BlurImageRendererEvents events, boolean isLocal) {

        processingRunnable = new FrameProcessingRunnable();
        blurHelper = new BlurHelper();
        this.isLocal = isLocal;

        // enable only if it's a remote renderer
        this.events = events;
        this.enabled = !isLocal;

        renderThread = new HandlerThread("BlurImageRenderer");

        renderThread.start();


        renderThreadHandler = new Handler(renderThread.getLooper());

        processingThread = new Thread(processingRunnable);
        // Marks the worker active before it starts; with active false, its first pass through run
        // would free the buffers and return.
        processingRunnable.setActive(true);
        processingThread.start();

        ThreadUtils.invokeAtFrontUninterruptibly(renderThreadHandler, new Runnable() {
            @Override
            public void run() {
                yuvConverter = new YuvConverter();
            }
        });
    }

    /**
     * Runs on the worker thread and consumes i420Buffer: it rotates the planes into a native
     * buffer, converts them to ABGR, then copies the pixels into a bitmap taken from bitmapQueue.
     */
    private Bitmap generateBitmap(VideoFrame.I420Buffer i420Buffer, FrameMetadata frameMetadata) {
        // An I420 image needs width * height bytes of Y plus a quarter of that for each of U and
        // V, hence * 3 / 2; for 640x480 that is 460800 bytes.
        ByteBuffer byteBuffer = JniCommon.nativeAllocateByteBuffer(
                frameMetadata.getWidth() * frameMetadata.getHeight() * 3 / 2);
        YuvHelper.I420Rotate(
                i420Buffer.getDataY(),
                i420Buffer.getStrideY(),
                i420Buffer.getDataU(),
                i420Buffer.getStrideU(),
                i420Buffer.getDataV(),
                i420Buffer.getStrideV(),
                byteBuffer,
                frameMetadata.getWidth(),
                frameMetadata.getHeight(),
                frameMetadata.getRotation());
        // The source planes are no longer needed once rotated into byteBuffer, so the reference
        // passed on from the render thread is dropped here.
        i420Buffer.release();
        byteBuffer.rewind();

        // A 90 or 270 degree rotation swaps the sides: a 640x480 frame rotated by 90 becomes 480
        // wide and 640 high.
        int rotatedWidth = frameMetadata.getRotation() % 180 == 0 ? frameMetadata.getWidth() : frameMetadata.getHeight();
        int rotatedHeight = frameMetadata.getRotation() % 180 == 0 ? frameMetadata.getHeight() : frameMetadata.getWidth();

        I420Buffer rotatedI420Buffer = I420Buffer.Factory.wrap(byteBuffer, rotatedWidth, rotatedHeight);

        // Reallocated only on a size change, so steady video reuses the same ABGR buffer.
        if (abgrBuffer == null || abgrBuffer.getWidth() != rotatedWidth || abgrBuffer.getHeight() != rotatedHeight) {
            abgrBuffer = AbgrBuffer.Factory.allocate(rotatedWidth, rotatedHeight);
        }
        rotatedI420Buffer.convertTo(abgrBuffer);

        // Four bytes per pixel, for example 1228800 bytes for 480x640.
        if (abgrByteBuffer == null || abgrByteBuffer.capacity() != rotatedWidth * rotatedHeight * 4) {
            abgrByteBuffer = ByteBuffer.allocateDirect(rotatedWidth * rotatedHeight * 4).order(ByteOrder.nativeOrder());
        }
        // clear resets the position before writing, and rewind afterwards lets
        // copyPixelsFromBuffer read from the start.
        abgrByteBuffer.clear();
        abgrBuffer.write(abgrByteBuffer);
        abgrByteBuffer.rewind();

        // The rotated pixels now live in abgrByteBuffer, so the buffer from
        // nativeAllocateByteBuffer is returned through its matching free call.
        JniCommon.nativeFreeByteBuffer(byteBuffer);
        rotatedI420Buffer.close();

        // Local frames keep the whole image; remote frames are cut down to the centre cell of a
        // 3x3 grid.
        if (isLocal) {
            // The previous queue is released before a queue of the new size replaces it.
            if (bitmapQueue == null || bitmapQueue.getWidth() != rotatedWidth || bitmapQueue.getHeight() != rotatedHeight) {
                if (bitmapQueue != null)
                    bitmapQueue.release();

                bitmapQueue = new BitmapQueue(rotatedWidth, rotatedHeight, isLocal);
            }

            Bitmap bitmap = bitmapQueue.getFromQueueOrCreateNew();
            bitmap.copyPixelsFromBuffer(abgrByteBuffer);

            return bitmap;
        } else {
            if (bitmapBeforeCrop == null || bitmapBeforeCrop.getWidth() != rotatedWidth || bitmapBeforeCrop.getHeight() != rotatedHeight) {
                bitmapBeforeCrop = Bitmap.createBitmap(rotatedWidth, rotatedHeight, Bitmap.Config.ARGB_8888);
            }

            bitmapBeforeCrop.copyPixelsFromBuffer(abgrByteBuffer);
            // Crop origin and crop size are both a third of each side: for 480x640 the crop starts
            // at (160, 213) and is 160x213.
            int w = rotatedWidth / 3;
            int h = rotatedHeight / 3;
            Bitmap croppedBitmap = Bitmap.createBitmap(bitmapBeforeCrop, w, h, w, h);

            if (bitmapQueue == null || bitmapQueue.getWidth() != w || bitmapQueue.getHeight() != h) {
                if (bitmapQueue != null)
                    bitmapQueue.release();

                bitmapQueue = new BitmapQueue(w, h, isLocal);
                pixels = new int[w * h];
            }

            Bitmap bitmap = bitmapQueue.getFromQueueOrCreateNew();
            // Copies through the pixels array into the queue's bitmap, then recycles the crop,
            // which is created anew for every frame.
            croppedBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            croppedBitmap.recycle();

            return bitmap;
        }
    }

    /**
     * Runs on the render thread. A disabled renderer drops the frame, releasing the reference that
     * onFrame retained.
     */
    private void renderFrameOnRenderThread(VideoFrame frame) {
        if (!enabled) {
            frame.release();
            return;
        }

        final VideoFrame.Buffer buffer = frame.getBuffer();
        // toI420 returns a buffer with its own reference, so the frame can be released right away;
        // the I420 buffer is released later by generateBitmap, or by setNextFrame if a newer frame
        // supersedes it.
        final VideoFrame.I420Buffer i420Buffer = buffer.toI420();

        frame.release();
        // A failed conversion drops the frame without waking the worker.
        if (i420Buffer == null) return;

        final int width = i420Buffer.getWidth();
        final int height = i420Buffer.getHeight();
        final int rotation = frame.getRotation();

        // Pass on the frame along with it's interpreted metadata
        processingRunnable.setNextFrame(i420Buffer, width, height, rotation);
    }

    /**
     * Returns at once: the work is posted to the render thread, where renderFrameOnRenderThread
     * takes over the retained reference.
     */
    @Override
    public void onFrame(VideoFrame frame) {
        // increase reference to prevent Frame being return to the pool too early
        frame.retain();
        renderThreadHandler.post(() -> renderFrameOnRenderThread(frame));
    }

    /**
     * Posted behind frames already queued on the render thread, and blocks the caller until that
     * task has run. The worker frees its own buffers and the blur helper after it wakes, which may
     * happen after this returns.
     */
    public void release() {
        final CountDownLatch cleanupBarrier = new CountDownLatch(1);
        // quit drops messages queued behind this one, and setActive(false) wakes the worker so
        // that it frees its resources and exits.
        renderThreadHandler.post(() -> {
            yuvConverter.release();
            renderThread.quit();
            processingRunnable.setActive(false);
            cleanupBarrier.countDown();
        });
        ThreadUtils.awaitUninterruptibly(cleanupBarrier);
    }

    /**
     * Checked per frame on the render thread; a local renderer starts disabled and produces no
     * bitmaps until it is set to true.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Callback for bitmap after retrieved from WebRTC {@link org.webrtc.VideoFrame}
     * and processed using {@link BlurHelper}.
     */
    public interface BlurImageRendererEvents {
        /**
         * Called on the worker thread with the blurred bitmap, which comes from bitmapQueue.
         */
        void onBlurImageCreated(Bitmap bitmap, boolean isLocal);
    }

    /**
     * Single-slot hand-off between the render thread and the worker: lock guards the pending
     * buffer, its metadata and the active flag.
     */
    private class FrameProcessingRunnable implements Runnable {
        private final Object lock = new Object();
        private VideoFrame.I420Buffer pendingFrameData;
        private boolean active = true;
        int width;
        int height;
        int rotation;

        FrameProcessingRunnable() {
        }

        /**
         * Called only on the worker thread after deactivation, so no frame is being converted
         * meanwhile. The blur helper is freed here too, as only this thread blurs with it.
         */
        void release() {
            // A frame still pending when deactivated is never processed.
            if (pendingFrameData != null) {
                pendingFrameData.release();
                pendingFrameData = null;
            }
            blurHelper.release();

            // The ABGR buffer is closed and the scratch fields are cleared on the worker thread,
            // the thread that uses them for conversion.
            if (abgrBuffer != null) {
                abgrBuffer.close();
                abgrBuffer = null;
            }

            abgrByteBuffer = null;
            bitmapBeforeCrop = null;

            if (bitmapQueue != null) {
                bitmapQueue.release();
                bitmapQueue = null;
            }
        }

        /**
         * Loops until deactivated or interrupted, taking one frame per pass; the wait loop
         * re-checks its condition, so spurious wakeups do no harm.
         */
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

                    // Deactivation wins over a pending frame, and release() runs while lock is
                    // held, so setNextFrame cannot add a buffer while resources are being freed.
                    if (!active) {
                        release();
                        // Nothing else to do for now.
                        return;
                    }
                    // Taking the buffer clears the slot, so the render thread can fill it again
                    // while this frame is processed.
                    frameData = pendingFrameData;
                    pendingFrameData = null;
                    // Read with the buffer, so a newer frame's metadata cannot describe it.
                    frameMetadata = new FrameMetadata.Builder()
                            .setWidth(width)
                            .setHeight(height)
                            .setRotation(rotation).build();
                }

                // Blurring the frame
                try {
                    // Generation, blur and callback run under processorLock but outside lock, so
                    // setNextFrame is not blocked meanwhile; any Throwable ends only the current
                    // frame, and the loop continues.
                    synchronized (processorLock) {
                        Bitmap bitmap = generateBitmap(frameData, frameMetadata);

                        blurHelper.blur(bitmap, 25);

                        // With no events listener, bitmaps are still produced and blurred but not
                        // delivered.
                        if(events != null){
                            events.onBlurImageCreated(bitmap, isLocal);
                        }
                    }
                } catch (Throwable t) {
                    // ignore error
                }
            }
        }

        /**
         * notifyAll wakes a worker waiting in run so it sees the new state; false makes it free
         * its resources and exit.
         */
        void setActive(boolean state) {
            synchronized (lock) {
                active = state;
                // Notify to release the resources
                lock.notifyAll();
            }
        }

        /**
         * Keeps only the newest frame: an older unprocessed buffer is released, so a slow worker
         * skips frames instead of queueing them. width, height and rotation are replaced under the
         * same lock as the buffer.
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
    }
}
