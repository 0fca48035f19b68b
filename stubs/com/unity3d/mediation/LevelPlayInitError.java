// Stand-in for Unity LevelPlay's LevelPlayInitError (mediation-sdk, no ad server here); the stand-in's
// initialisation does not fail.
package com.unity3d.mediation;

import androidx.annotation.NonNull;

public class LevelPlayInitError {
    private final String errorMessage;

    public LevelPlayInitError(@NonNull String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @NonNull
    public String getErrorMessage() {
        return errorMessage;
    }
}
