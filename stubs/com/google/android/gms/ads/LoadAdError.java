// Stand-in for Google Mobile Ads' LoadAdError (play-services-ads, not served); the stand-in's loads
// succeed, so nothing makes one here.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public class LoadAdError extends AdError {
    LoadAdError(int code, @NonNull String message) {
        super(code, message);
    }
}
