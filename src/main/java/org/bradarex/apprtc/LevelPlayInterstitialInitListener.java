/*
 * On successful LevelPlay initialization, marks the shared ironSourceInitialised flag and loads an
 * interstitial for the stored activity. On failure it does nothing.
 */
package org.bradarex.apprtc;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;

class LevelPlayInterstitialInitListener implements LevelPlayInitListener {
    final Activity activity;

    LevelPlayInterstitialInitListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitSuccess(final LevelPlayConfiguration levelPlayConfiguration) {
        CallActivity.ironSourceInitialised = true;
        CallActivity.loadLevelPlayInterstitial(this.activity);
    }

    /**
     * Failure leaves the flag unchanged, and no interstitial is loaded.
     */
    @Override
    public void onInitFailed(@NonNull final LevelPlayInitError levelPlayInitError) {
    }
}
