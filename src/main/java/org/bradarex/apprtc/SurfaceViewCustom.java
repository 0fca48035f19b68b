/*
 * Sizes a SurfaceView from the parent's measure specs, then resizes one side to follow the static
 * video size in CallActivity.
 */
package org.bradarex.apprtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

public class SurfaceViewCustom extends SurfaceView {

    public SurfaceViewCustom(Context context) {
        super(context);
    }

    public SurfaceViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.getDefaultSize(Integer.MAX_VALUE, widthMeasureSpec);
        int height = View.getDefaultSize(Integer.MAX_VALUE, heightMeasureSpec);

        double aspectRatio = (double) CallActivity.videoWidth / CallActivity.videoHeight;
        double viewRatio = (double) height / width;

        // adjust one side to the video aspect ratio:
        if(widthMeasureSpec>0 && heightMeasureSpec>0) {
            if (aspectRatio > viewRatio) {
                // derive height from width:
                height = (int) (width * aspectRatio);
            } else if (aspectRatio < viewRatio) {
                // derive width from height:
                width = (int) (height / aspectRatio);
            }
        }

        setMeasuredDimension(width, height);
    }
}
