// Stand-in for the User Messaging Platform's ConsentDebugSettings (user-messaging-platform, not served).
package com.google.android.ump;

import android.content.Context;

import androidx.annotation.NonNull;

public class ConsentDebugSettings {
    private ConsentDebugSettings() {
    }

    public static class Builder {
        public Builder(@NonNull Context context) {
        }

        @NonNull
        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
