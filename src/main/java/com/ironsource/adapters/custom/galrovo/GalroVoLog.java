package com.ironsource.adapters.custom.galrovo;

import androidx.annotation.Keep;

import com.galrovo.sdk.common.util.log.DevLog;

@Keep
public class GalroVoLog {
    private static final String TAG = "ironSource.GalroVo";

    public static void logD(String msg) {
        // The tag is joined with no separator, e.g. "ironSource.GalroVoLoading banner ad...".
        DevLog.logD(TAG + msg);
    }

    public static void logW(String msg) {
        DevLog.logW(TAG + msg);
    }
}
