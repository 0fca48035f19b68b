// Stand-in for Google Mobile Ads' ResponseInfo (play-services-ads, not served): every stand-in ad is
// served by the SDK's own network adapter.
package com.google.android.gms.ads;

import androidx.annotation.Nullable;

public class ResponseInfo {
    public ResponseInfo() {
    }

    @Nullable
    public String getMediationAdapterClassName() {
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }
}
