// Stand-in for the User Messaging Platform's ConsentRequestParameters (user-messaging-platform, not served).
package com.google.android.ump;

import androidx.annotation.NonNull;

public class ConsentRequestParameters {
    /**
     * Never read, since this stub's ConsentInformation ignores the parameters it is given.
     */
    private final boolean tagForUnderAgeOfConsent;

    private ConsentRequestParameters(boolean tagForUnderAgeOfConsent) {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    public static final class Builder {
        private boolean tagForUnderAgeOfConsent;

        @NonNull
        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            tagForUnderAgeOfConsent = tag;
            return this;
        }

        @NonNull
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(tagForUnderAgeOfConsent);
        }
    }
}
