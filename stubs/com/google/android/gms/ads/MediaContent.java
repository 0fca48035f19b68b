// Stand-in for Google Mobile Ads' MediaContent (play-services-ads, not served); the stand-in's native
// ads carry no media, so it is only a type here.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public interface MediaContent {
    boolean hasVideoContent();

    @NonNull
    VideoController getVideoController();
}
