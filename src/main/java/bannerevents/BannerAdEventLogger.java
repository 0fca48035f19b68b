package bannerevents;

import android.util.Log;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

/**
 * Logs the banner ad events the banner listeners pass on; the first argument is the listener
 * that received the event.
 */
public class BannerAdEventLogger {
    static final String TAG = "BannerAdEvent";

    static void log(Object listener, String event, LevelPlayAdInfo adInfo, LevelPlayAdError adError) {
        log(TAG, listener, event, adInfo, adError);
    }

    /** One log line for an ad event; the interstitial logger writes its events through it too. */
    public static void log(String tag, Object listener, String event, LevelPlayAdInfo adInfo, LevelPlayAdError adError) {
        Log.d(tag, event + " " + listener.getClass().getName()
                + (adInfo != null ? " network=" + adInfo.getAdNetwork() + " instance=" + adInfo.getInstanceName() : "")
                + (adError != null ? " error=" + adError.getErrorMessage() : ""));
    }

    public static void onAdClicked(Object listener, LevelPlayAdInfo adInfo) {
        log(listener, "clicked", adInfo, null);
    }

    public static void onAdDisplayed(Object listener, LevelPlayAdInfo adInfo) {
        log(listener, "displayed", adInfo, null);
    }

    public static void onAdDisplayFailed(Object listener, LevelPlayAdInfo adInfo, LevelPlayAdError adError) {
        log(listener, "displayFailed", adInfo, adError);
    }

    public static void onAdCollapsed(Object listener, LevelPlayAdInfo adInfo) {
        log(listener, "collapsed", adInfo, null);
    }

    public static void onAdLeftApplication(Object listener, LevelPlayAdInfo adInfo) {
        log(listener, "leftApplication", adInfo, null);
    }

    public static void onAdExpanded(Object listener, LevelPlayAdInfo adInfo) {
        log(listener, "expanded", adInfo, null);
    }
}
