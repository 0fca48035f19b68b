// Stand-in for the third-party ad SDK's DevLog (not in the tree): writes to the Android log.
package com.galrovo.sdk.common.util.log;

import android.util.Log;

public final class DevLog {
    private static final String TAG = "GalroVo";

    private DevLog() {
    }

    public static void logD(String msg) {
        Log.d(TAG, msg);
    }

    public static void logW(String msg) {
        Log.w(TAG, msg);
    }
}
