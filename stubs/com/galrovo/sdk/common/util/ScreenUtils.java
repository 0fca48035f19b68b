// Stand-in for the third-party ad SDK's ScreenUtils (not in the tree): dp to pixels, and the height of
// a banner that fits the screen.
package com.galrovo.sdk.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 32 dp on screens up to 400 dp tall, 50 dp up to 720 dp, 90 dp above. */
    public static int getAutoHeightPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenHeightDp = metrics.heightPixels / metrics.density;
        int heightDp = screenHeightDp <= 400 ? 32 : screenHeightDp <= 720 ? 50 : 90;
        return dip2px(context, heightDp);
    }
}
