/*
 * Draws a count badge: a red filled circle with the number in white bold text, placed near the
 * top-right of the drawable's bounds. setCount stores the text and visibility and requests a
 * redraw, and draw works out the circle from the current bounds each time, drawing nothing while
 * the badge is hidden.
 */
package tech.renrezo.livetalk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BadgeDrawable extends Drawable {

    private Paint circlePaint;
    private Paint textPaint;
    private Rect textBounds = new Rect();
    private float textSize;

    private String text = "";
    private boolean visible = false;

    public BadgeDrawable(Context context) {
        super();
        final Resources resources = context.getResources();
        textSize = resources.getDimension(R.dimen.a);
        circlePaint = new Paint();
        circlePaint.setColor(Color.RED);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    public void setCount(int count) {
        text = Integer.toString(count);

        // Zero or a negative count hides the badge, though the text is still updated.
        visible = count > 0;

        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (!visible) {
            return;
        }

        final Rect bounds = getBounds();
        final float width = bounds.right - bounds.left;
        final float height = bounds.bottom - bounds.top;
        // For 40x40 bounds: min / 2 = 20, (2 + 20) / 2 = 11, so the radius is 2 + 11 = 13.
        float radius = 2 + ((2 + (Math.min(width, height) / 2)) / 2);
        // The centre sits one radius in from the right edge, then shifts 8 right and 8 up, so the
        // circle overhangs the top-right corner: width 40 gives centerX 35, centerY 5.
        float centerX = width - radius + 8;
        float centerY = radius - 8;
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float textHeight = textBounds.bottom - textBounds.top;
        // The baseline sits half the measured text height below the centre to centre the digits
        // vertically; Align.CENTER handles the horizontal centring.
        float textY = centerY + (textHeight / 2);
        canvas.drawText(text, centerX, textY, textPaint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
