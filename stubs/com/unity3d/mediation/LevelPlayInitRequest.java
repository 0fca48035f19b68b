// Stand-in for Unity LevelPlay's LevelPlayInitRequest (mediation-sdk, no ad server here): the app key
// and user id the app passes to LevelPlay.init.
package com.unity3d.mediation;

import androidx.annotation.NonNull;

public class LevelPlayInitRequest {
    private final String appKey;
    private final String userId;

    private LevelPlayInitRequest(String appKey, String userId) {
        this.appKey = appKey;
        this.userId = userId;
    }

    public static class Builder {
        private final String appKey;
        private String userId;

        public Builder(@NonNull String appKey) {
            this.appKey = appKey;
        }

        @NonNull
        public Builder withUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(appKey, userId);
        }
    }
}
