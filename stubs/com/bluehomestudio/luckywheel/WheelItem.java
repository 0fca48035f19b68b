// Stand-in for the LuckyWheel library's WheelItem (com.bluehomestudio:luckywheel, not served): one
// slice of the wheel. The code reads the item's id under the short name "a".
package com.bluehomestudio.luckywheel;

import android.graphics.Bitmap;

public class WheelItem {
    public final int a;
    final int color;
    final Bitmap bitmap;
    final String text;

    public WheelItem(int id, int color, Bitmap bitmap, String text) {
        this.a = id;
        this.color = color;
        this.bitmap = bitmap;
        this.text = text;
    }
}
