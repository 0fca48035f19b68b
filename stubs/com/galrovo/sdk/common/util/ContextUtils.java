// Stand-in for the third-party ad SDK's ContextUtils (not in the tree): the running Application.
package com.galrovo.sdk.common.util;

import android.app.ActivityThread;
import android.app.Application;

public final class ContextUtils {
    private ContextUtils() {
    }

    public static Application getApplication() {
        return ActivityThread.currentApplication();
    }
}
