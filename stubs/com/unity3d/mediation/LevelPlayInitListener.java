// Stand-in for Unity LevelPlay's LevelPlayInitListener (mediation-sdk, no ad server here).
package com.unity3d.mediation;

import androidx.annotation.NonNull;

public interface LevelPlayInitListener {
    void onInitSuccess(@NonNull LevelPlayConfiguration configuration);

    void onInitFailed(@NonNull LevelPlayInitError error);
}
