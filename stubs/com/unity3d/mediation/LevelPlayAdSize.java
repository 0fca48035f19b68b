// Stand-in for Unity LevelPlay's LevelPlayAdSize (mediation-sdk, no ad server here): a banner size in dp.
package com.unity3d.mediation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LevelPlayAdSize {
    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize(320, 50);
    public static final LevelPlayAdSize MEDIUM_RECTANGLE = new LevelPlayAdSize(300, 250);

    private final int width;
    private final int height;

    private LevelPlayAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The screen's width, at the standard banner's height. */
    @Nullable
    public static LevelPlayAdSize createAdaptiveAdSize(@NonNull Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new LevelPlayAdSize(Math.round(metrics.widthPixels / metrics.density), BANNER.height);
    }
}
