// Stand-in for the User Messaging Platform's ConsentInformation (user-messaging-platform, not
// served): consent and privacy options are not required; an update succeeds on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class ConsentInformation {
    ConsentInformation() {
    }

    /**
     * Always true here, whereas the SDK returns true only once consent is obtained or not
     * required.
     */
    public boolean canRequestAds() {
        return true;
    }

    public void requestConsentInfoUpdate(@NonNull Activity activity, @NonNull ConsentRequestParameters params,
                                         @NonNull OnConsentInfoUpdateSuccessListener successListener,
                                         @NonNull OnConsentInfoUpdateFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(successListener::onConsentInfoUpdateSuccess);
    }

    @NonNull
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    public enum PrivacyOptionsRequirementStatus {
        NOT_REQUIRED,
        REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(@NonNull FormError error);
    }
}
