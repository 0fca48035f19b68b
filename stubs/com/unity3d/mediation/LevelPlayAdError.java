// Stand-in for Unity LevelPlay's LevelPlayAdError (mediation-sdk, no ad server here): why an ad could
// not be shown.
package com.unity3d.mediation;

import androidx.annotation.NonNull;

public class LevelPlayAdError {
    private final String errorMessage;

    public LevelPlayAdError(@NonNull String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @NonNull
    public String getErrorMessage() {
        return errorMessage;
    }
}
