// Stand-in for AVLoadingIndicatorView (com.wang.avi:library, not served): a loading indicator of three
// pulsing dots. Every indicator name gives this one animation.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private static final long PERIOD_MILLIS = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String indicatorName = "BallPulseIndicator";

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    /**
     * The attrs are ignored, so an indicator name or colour set in XML has no effect, unlike in
     * the library.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(String indicatorName) {
        this.indicatorName = indicatorName;
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / 3f;
        float maxRadius = Math.min(cell, getHeight()) / 2f * 0.8f;
        long now = SystemClock.uptimeMillis();
        paint.setColor(Color.WHITE);
        for (int i = 0; i < 3; i++) {
            double phase = ((now + i * PERIOD_MILLIS / 3) % PERIOD_MILLIS) / (double) PERIOD_MILLIS;
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * phase));
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, maxRadius * scale, paint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
