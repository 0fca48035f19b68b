// Stand-in for Google Mobile Ads' AdapterStatus (play-services-ads, not served); only a type here.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
}
