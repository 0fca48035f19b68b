/*
 * Wraps the User Messaging Platform consent information in a process-wide singleton. gatherConsent
 * refreshes the consent status and shows the consent form when one is required, reporting to the
 * listener with a FormError, or null when no error occurred. canShowAds and
 * isPrivacyOptionsRequired read the status as last updated, and showPrivacyOptions opens the
 * privacy options form.
 */
package tech.renrezo.livetalk;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/** Manages ad consent for the app. */
public class GoogleMobileAdsConsentManager {
    /**
     * Created by the first getInstance call; later calls ignore the context they pass.
     */
    private static GoogleMobileAdsConsentManager instance;

    private final ConsentInformation consentInformation;

    // Private constructor
    private GoogleMobileAdsConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }
        return instance;
    }

    /**
     * Reflects the status as of the last update, so it can be false before gatherConsent has run.
     */
    public boolean canShowAds() {
        return consentInformation.canRequestAds();
    }

    public interface OnConsentGatheringCompleteListener {
        void onConsentGathered(FormError error);
    }

    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity).build();

        // Requests are marked as not coming from users under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // A failed update goes straight to the listener; on success the form is loaded and shown
        // only if required, and the listener then gets that step's error.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            activity, listener::onConsentGathered);
                },
                listener::onConsentGathered);
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptions(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }
}
