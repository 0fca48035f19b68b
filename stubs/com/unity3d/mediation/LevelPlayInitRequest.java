// Stand-in for Unity LevelPlay's LevelPlayInitRequest (mediation-sdk, no ad server here): the stand-in's
// initialisation reaches no server, so the app key and user id the app passes go nowhere.
package com.unity3d.mediation;

import androidx.annotation.NonNull;

public class LevelPlayInitRequest {
    private LevelPlayInitRequest() {
    }

    public static class Builder {
        public Builder(@NonNull String appKey) {
        }

        @NonNull
        public Builder withUserId(@NonNull String userId) {
            return this;
        }

        @NonNull
        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest();
        }
    }
}
