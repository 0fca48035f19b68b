// Stand-in for the LuckyWheel library's wheel view (com.bluehomestudio:luckywheel, not served): draws
// the items as slices under a pointer at the top; rotateWheelTo(n) spins until item n (1-based) is
// under the pointer and then hands that item to the listener.
package com.bluehomestudio.luckywheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class LuckyWheel extends View {
    private static final int FULL_TURNS = 5;
    private static final long SPIN_MILLIS = 4000;

    private final List<WheelItem> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final RectF iconRect = new RectF();
    private final Path pointer = new Path();
    private OnLuckyWheelReachTheTarget listener;
    private int target = 1;
    private float wheelRotation;

    public LuckyWheel(Context context) {
        super(context);
    }

    public LuckyWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addWheelItems(List<WheelItem> wheelItems) {
        items.addAll(wheelItems);
        invalidate();
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setLuckyWheelReachTheTarget(OnLuckyWheelReachTheTarget listener) {
        this.listener = listener;
    }

    public void rotateWheelTo(int number) {
        target = number;
        float sweep = 360f / items.size();
        float from = wheelRotation % 360f;
        float offset = ((-(number - 1) * sweep - from) % 360f + 360f) % 360f;
        ValueAnimator animator = ValueAnimator.ofFloat(from, from + FULL_TURNS * 360f + offset);
        animator.setDuration(SPIN_MILLIS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> {
            wheelRotation = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.a(items.get(target - 1));
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        float sweep = 360f / items.size();
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 7f);

        canvas.save();
        canvas.rotate(wheelRotation, cx, cy);
        for (int i = 0; i < items.size(); i++) {
            WheelItem item = items.get(i);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(item.color);
            canvas.drawArc(oval, -90f - sweep / 2f + i * sweep, sweep, true, paint);

            // Slice i is drawn upright at the top, then turned to its place.
            canvas.save();
            canvas.rotate(i * sweep, cx, cy);
            if (item.bitmap != null) {
                float half = radius / 8f;
                iconRect.set(cx - half, cy - radius * 0.55f - half, cx + half, cy - radius * 0.55f + half);
                canvas.drawBitmap(item.bitmap, null, iconRect, paint);
            }
            if (item.text != null) {
                paint.setColor(Color.WHITE);
                canvas.drawText(item.text, cx, cy - radius * 0.8f, paint);
            }
            canvas.restore();
        }
        canvas.restore();

        paint.setColor(Color.DKGRAY);
        pointer.reset();
        pointer.moveTo(cx - radius / 10f, cy - radius - radius / 10f);
        pointer.lineTo(cx + radius / 10f, cy - radius - radius / 10f);
        pointer.lineTo(cx, cy - radius + radius / 10f);
        pointer.close();
        canvas.drawPath(pointer, paint);
    }
}
