/*
 * Static fields hold values for the whole process, shared by every screen that reads them.
 * SharedPreference wraps the default preferences of the application context and lazily caches a
 * few values in those static fields: a null field means not yet read, the first getter call fills
 * it, and later calls return the cached value without reading the preferences again. Only
 * disableFaceDetection writes through both the cache and the preferences; a value another writer
 * changes in the preferences is not seen while its cached field is non-null.
 */
package org.bradarex.apprtc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

/**
 * Process-wide settings: remote config values the home screen applies, flags shared by the home and
 * call screens, and caches of a few session preferences. The preferences are the default
 * SharedPreferences, the same file Utils and MyFcmListenerService write.
 */
public class Global {
    public static long lastLiveTalkTime = -1;
    public static long lastAdsLoadedTime;
    public static long loadedAdsBufferTime;
    public static boolean forceLogin;
    /**
     * Starts true; AppRTCAudioManager.start reads it to pick the loudspeaker route.
     */
    public static boolean useSpeakerPhone = true;
    public static String audioCodec;
    public static String identityProvider;
    public static String liveTalkUserId;
    public static String reportedUser;

    // Ads
    public static boolean showAdmobAds;
    public static boolean admob_ads_initialised;
    /**
     * Boxed: null until enableOtherMediation loads it.
     */
    public static Boolean enableOtherAdsNetwork;
    public static String bannerAdFormat;
    public static String backupNormalBannerAdmobAdUnit;
    public static List<String> testDevicesIdsAds;
    public static String ironSourceAPIKey = "";
    public static boolean ironsource_banner_enabled;
    public static String ironsource_banner_adunit_id;
    public static boolean ironsource_interstitial_enabled;
    public static String ironsource_interstitial_adunit_id;
    public static int randomMaxEndCallToContinue;
    public static int videoBitrateStart;
    public static int videoBitrateMax;

    // Face detection and blur
    public static Boolean faceDetectionEnabled;
    public static boolean faceDetectionFeatureEnabled;
    public static boolean faceDetectionFeatureEnabled_withNSFW;
    public static boolean faceDetectionStopAfterSomeCalls;
    public static boolean faceDetectionStopAfterSomeDays;
    public static int faceDetectionBlurRemoveEnableAfterSeconds;
    public static int faceDetectionMaxFps;
    public static float minFaceSize;
    public static float minFaceSize_withNSFW;
    public static float blurTransparency;

    // NSFW detection
    public static String nsfwModelPath;
    /**
     * Boxed: null until isNsfwRemoteDetectionEnabled loads it, defaulting to false.
     */
    public static Boolean nsfwRemoteDetectionEnabled;
    public static boolean nsfwLocalDetectionEnabled;
    public static float nsfwThresholdRemoteClass0;
    public static float nsfwThresholdRemoteClass1;
    public static float nsfwThresholdLocalClass0;
    public static float nsfwThresholdLocalClass1;
    public static float nsfwThresholdConfYOLO;
    public static float nsfwThresholdIOUYOLO;
    public static float nsfwThresholdOpenYahoo;
    public static float nsfwThresholdOpenYahoo_ReportUser;
    public static int cutOffCountedFrameDetectedPerCall_ReportUser;
    public static float nsfwBlurThresholdForAllModel;
    public static float nsfwBlurThresholdForAllModelInstant;
    public static boolean nsfwBlurLeakyBucketEnable;
    public static int nsfwMaxFpsRemote;
    public static int nsfwMaxFpsLocal;
    public static long nsfwMaxBlurTime;
    public static boolean nsfwFileUploadEnabled;
    public static long nsfwFileUploadInterval;
    public static int nsfwFileUploadCompressionQuality;
    public static float nsfwFileUploadMinScore;
    public static float nsfwFileUploadMaxScore;

    /**
     * Creates a new wrapper on each call; the cached values live in the static fields, so every
     * wrapper shares them.
     */
    public static SharedPreference getSharedPreference(Context context) {
        return new SharedPreference(context);
    }

    public static class SharedPreference {
        public final SharedPreferences preferences;

        SharedPreference(Context context) {
            // Uses the application context, so the wrapper keeps no reference to an activity.
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }

        public String getLiveTalkUserId() {
            if (liveTalkUserId == null) {
                // A missing key leaves the field null, so the preferences are read again on each
                // call until a value exists.
                liveTalkUserId = preferences.getString("LIVETALK_USER_ID", null);
            }
            return liveTalkUserId;
        }

        public String getUserId() {
            // Not cached: read from the preferences on every call.
            return preferences.getString("USER_ID", null);
        }

        public String getIdentityProvider() {
            if (identityProvider == null) {
                identityProvider = preferences.getString("IDENTITY_PROVIDER", null);
            }
            return identityProvider;
        }

        public String getNsfwModelPath() {
            if (nsfwModelPath == null) {
                nsfwModelPath = preferences.getString("nsfw_model_path", null);
            }
            return nsfwModelPath;
        }

        public boolean isFaceDetectionEnabled() {
            if (faceDetectionEnabled == null) {
                // Defaults to true when the key was never written.
                faceDetectionEnabled = preferences.getBoolean("faceDetection", true);
            }
            // Unboxes the cached Boolean, which is non-null here after the load above.
            return faceDetectionEnabled;
        }

        public void disableFaceDetection() {
            // Updates the cache first so readers see the change at once; apply writes the
            // preferences asynchronously.
            faceDetectionEnabled = false;
            preferences.edit().putBoolean("faceDetection", false).apply();
        }

        public boolean isNsfwRemoteDetectionEnabled() {
            if (nsfwRemoteDetectionEnabled == null) {
                nsfwRemoteDetectionEnabled = preferences.getBoolean("nsfw_remote_detection_enabled", false);
            }
            return nsfwRemoteDetectionEnabled;
        }

        public boolean enableOtherMediation() {
            if (enableOtherAdsNetwork == null) {
                // Defaults to false when the key is absent.
                enableOtherAdsNetwork = preferences.getBoolean("enable_other_ads_network", false);
            }
            return enableOtherAdsNetwork;
        }
    }
}
