/*
 * Reports the result of LevelPlay init to RewardsSpinActivity. Success sets the static initialised
 * flag and calls loadRewardedLevelPlayAds again, which now loads a rewarded ad; failure clears the
 * flag, so the next call retries init.
 */
package tech.renrezo.livetalk;

import androidx.annotation.NonNull;

import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;

class RewardsSpinInitListener
        implements LevelPlayInitListener
{
    final RewardsSpinActivity activity;

    RewardsSpinInitListener ( RewardsSpinActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onInitSuccess ( LevelPlayConfiguration levelPlayConfiguration )
    {
        RewardsSpinActivity.ironSource_reward_ad_initialised = true;
        activity.loadRewardedLevelPlayAds ();
    }

    @Override
    public void onInitFailed ( @NonNull LevelPlayInitError levelPlayInitError )
    {
        RewardsSpinActivity.ironSource_reward_ad_initialised = false;
    }
}
