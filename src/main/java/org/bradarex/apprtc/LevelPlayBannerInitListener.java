/*
 * On successful LevelPlay initialization, marks the shared ironSourceInitialised flag and loads a
 * banner for the stored activity. On failure it does nothing.
 */
package org.bradarex.apprtc;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;

class LevelPlayBannerInitListener implements LevelPlayInitListener {
    final Activity activity;

    LevelPlayBannerInitListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitSuccess(final LevelPlayConfiguration levelPlayConfiguration) {
        CallActivity.ironSourceInitialised = true;
        CallActivity.loadLevelPlayBanner(this.activity);
    }

    /**
     * Failure leaves the flag unchanged, and no banner is loaded.
     */
    @Override
    public void onInitFailed(@NonNull final LevelPlayInitError levelPlayInitError) {
    }
}
