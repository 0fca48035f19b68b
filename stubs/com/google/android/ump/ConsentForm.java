// Stand-in for the User Messaging Platform's ConsentForm (user-messaging-platform, not served); only
// its dismiss listener is used.
package com.google.android.ump;

import androidx.annotation.Nullable;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(@Nullable FormError error);
    }
}
