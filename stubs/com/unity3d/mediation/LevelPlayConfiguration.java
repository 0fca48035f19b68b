// Stand-in for Unity LevelPlay's LevelPlayConfiguration (mediation-sdk, no ad server here): what a
// successful initialisation hands its listener; the app reads nothing from it.
package com.unity3d.mediation;

public class LevelPlayConfiguration {
}
