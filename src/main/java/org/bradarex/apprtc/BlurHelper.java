/*
 * Blurs bitmaps in place with the RenderScript intrinsic blur. init must run before any blur call,
 * since the script and allocations are built on the shared static context. Each helper then keeps
 * its blur script and an output allocation sized to the last bitmap until release.
 */
package org.bradarex.apprtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSInvalidStateException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurHelper {

    private static RenderScript renderScript;

    private ScriptIntrinsicBlur blurScript;
    private Allocation outputAllocation;
    private int cachedWidth = -1;
    private int cachedHeight = -1;

    public static void init(Context context) {
        if (renderScript == null) {
            renderScript = RenderScript.create(context.getApplicationContext());
        }
    }

    /**
     * Copies the bitmap into a fresh input allocation, blurs into the cached output and writes the
     * result back into the same bitmap. ScriptIntrinsicBlur accepts radii above 0 up to 25, and
     * setRadius throws outside that range.
     */
    public void blur(Bitmap bitmap, int radius) {
        if (blurScript == null) {
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        }
        Allocation inputAllocation = Allocation.createFromBitmap(renderScript, bitmap);
        // A bitmap of different dimensions replaces the cached output, for example 640×480 after
        // 320×240; calls with the same size reuse it.
        if (!(bitmap.getWidth() == cachedWidth && bitmap.getHeight() == cachedHeight)) {
            if (outputAllocation != null) {
                try {
                    outputAllocation.destroy();
                } catch (RSInvalidStateException e) {
                    // no op
                }
                outputAllocation = null;
            }
        }
        if (outputAllocation == null) {
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
            cachedWidth = bitmap.getWidth();
            cachedHeight = bitmap.getHeight();
        }

        blurScript.setRadius(radius);
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);

        // Any exception from the copy is swallowed, so blur returns normally either way and the
        // input allocation is still destroyed.
        try {
            outputAllocation.copyTo(bitmap);
        } catch (Exception e) {
            //no op
        }

        try {
            inputAllocation.destroy();
        } catch (RSInvalidStateException e) {
            // no op
        }

    }

    /**
     * Frees only the output allocation; the blur script and the shared context remain, and the
     * next blur builds a new output.
     */
    public void release() {
        if (outputAllocation != null) {
            try {
                outputAllocation.destroy();
            } catch (RSInvalidStateException e) {
                // no op
            }
            outputAllocation = null;
        }
    }
}
