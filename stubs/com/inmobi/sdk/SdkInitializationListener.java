// Stand-in for the InMobi SDK's SdkInitializationListener (inmobi-ads, not served).
package com.inmobi.sdk;

import androidx.annotation.Nullable;

public interface SdkInitializationListener {
    void onInitializationComplete(@Nullable Error error);
}
