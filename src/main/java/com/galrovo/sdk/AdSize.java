/*
 * Holds a banner size in dp, with negative sentinel values, and converts it to pixels for layout.
 * The constructor accepts only -1 or -3 as a negative width and only -2 or -4 as a negative
 * height. The pixel getters turn width -1 into the full display width and height -2 into
 * ScreenUtils' auto height. Width -3 and height -4 become -1, and every other value goes through
 * ScreenUtils.dip2px. resize changes only the shared SMART_BANNER instance, replacing its
 * sentinels with measured dp values.
 */
package com.galrovo.sdk;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.galrovo.sdk.common.util.ContextUtils;
import com.galrovo.sdk.common.util.ScreenUtils;
import com.galrovo.sdk.common.util.log.DevLog;

/*
 * banner ad size
 */
@Keep
public final class AdSize {

    //standard size
    @NonNull
    public static final AdSize BANNER = new AdSize(320, 50);
    @NonNull
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    @NonNull
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    @NonNull
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    @NonNull
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    @NonNull
    public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600);
    /**
     * Width -1 and height -2 are sentinels that are resolved when converting to pixels, until
     * resize replaces them with concrete dp values.
     */
    @NonNull
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    //Invalid AdSize
    @NonNull
    public static final AdSize INVALID = new AdSize(0, 0);

    /**
     * Not final, so resize can rewrite the SMART_BANNER instance that every caller holding the
     * constant shares.
     */
    private int width;
    private int height;

    /**
     * Create Ad Size
     *
     * @param width  广告宽
     * @param height 广告高
     */
    public AdSize(int width, int height) {
        // A negative width is accepted only as a sentinel; for example new AdSize(-2, 50) throws
        // here.
        if (width < 0 && width != -1 && width != -3) {
            throw new IllegalArgumentException("Invalid width for AdSize: " + width);
        }

        if (height < 0 && height != -2 && height != -4) {
            throw new IllegalArgumentException("Invalid height for AdSize: " + height);
        }
        this.width = width;
        this.height = height;
    }

    /**
     * 格式化Banner尺寸
     *
     * @return 尺寸格式化输出
     */
    public String format() {
        return width + "x" + height;
    }

    /**
     * 获取Banner 高 单位 dp
     *
     * @return height
     */
    public int getHeight() {
        return height;
    }

    /**
     * 获取Banner 高 单位px
     *
     * @return height
     */
    public int getHeightInPixels(@NonNull Context context) {
        if (height == -4 || height == -3) {
            return -1;
        }
        switch (height) {
            case -2: //auto height
                return ScreenUtils.getAutoHeightPixels(context);
            default:
                return ScreenUtils.dip2px(context, height);
        }
    }

    /**
     * 获取Banner 宽 单位 dp
     *
     * @return width
     */
    public int getWidth() {
        return width;
    }

    /**
     * 获取Banner 宽 单位 px
     *
     * @return width
     */
    public int getWidthInPixels(@NonNull Context context) {
        if (width == -3) {
            return -1;
        }
        switch (width) {
            case -1: //full screen width
                return context.getResources().getDisplayMetrics().widthPixels;
            default:
                return ScreenUtils.dip2px(context, width);
        }
    }

    /**
     * Resize AdSize.SMART_BANNER to the screen width and auto height in dp
     */
    public void resize() {
        if (this != SMART_BANNER) {
            return;
        }
        try {
            Context context = ContextUtils.getApplication();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            final int widthPixels = metrics.widthPixels;
            final int heightPixels = ScreenUtils.getAutoHeightPixels(context);
            // Both fields change only when both measurements are positive, so a failed measurement
            // leaves the -1 and -2 sentinels in place.
            if (widthPixels > 0 && heightPixels > 0) {
                // Converts pixels back to dp with rounding: 1080 px at density 3.0 gives 360 dp,
                // after which getWidthInPixels takes the dip2px branch instead of the full-width
                // one.
                this.width = Math.round(widthPixels / metrics.density);
                this.height = Math.round(heightPixels / metrics.density);
            }
        } catch (Throwable throwable) {
            // Any failure is only logged; the caller gets no error and the size stays as it was.
            DevLog.logW("AdSize resize failed: " + throwable.getMessage());
        }
    }

    @Override
    public String toString() {
        return format();
    }
}
