/*
 * Recycles bitmaps of one fixed size: callers return them with addToQueue and take them back with
 * getFromQueueOrCreateNew, which allocates a new ARGB_8888 bitmap of width by height when the
 * queue holds one or none.
 */
package org.bradarex.apprtc;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentLinkedQueue;

public class BitmapQueue {

    private final ConcurrentLinkedQueue<Bitmap> queue = new ConcurrentLinkedQueue<>();
    private final int width;
    private final int height;
    private final boolean recyclable;

    public BitmapQueue(int width, int height, boolean recyclable) {
        this.width = width;
        this.height = height;
        this.recyclable = recyclable;
    }

    public void addToQueue(Bitmap bitmap) {
        queue.add(bitmap);
    }

    public Bitmap getFromQueueOrCreateNew() {
        queue.size();
        // Takes from the queue only when it holds more than one bitmap, so one stays queued;
        // release likewise recycles all but that last one.
        if (queue.size() > 1) {
            return queue.remove();
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void release() {
        while (queue.size() > 1) {
            queue.remove().recycle();
        }
    }
}
