// Stand-in for Google Mobile Ads' VideoController (play-services-ads, not served).
package com.google.android.gms.ads;

import androidx.annotation.Nullable;

public final class VideoController {
    private VideoLifecycleCallbacks callbacks;

    public void setVideoLifecycleCallbacks(@Nullable VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
