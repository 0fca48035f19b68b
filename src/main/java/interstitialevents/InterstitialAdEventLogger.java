/*
 * Forwards each interstitial callback to BannerAdEventLogger.log under its own tag, so
 * interstitial lines can be filtered apart from banner ones.
 */
package interstitialevents;

import bannerevents.BannerAdEventLogger;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

/**
 * Logs the interstitial ad events the interstitial listener passes on; the first argument is the
 * listener that received the event.
 */
public class InterstitialAdEventLogger {
    static final String TAG = "InterstitialAdEvent";

    /**
     * The listener must be non-null, since the shared logger calls getClass on it.
     */
    static void log(Object listener, String event, LevelPlayAdInfo adInfo, LevelPlayAdError adError) {
        BannerAdEventLogger.log(TAG, listener, event, adInfo, adError);
    }

    public static void onAdClicked(Object listener, LevelPlayAdInfo adInfo) {
        log(listener, "clicked", adInfo, null);
    }

    /**
     * Takes the error before the ad info, the reverse of the banner display-failure method, and
     * passes them on in info-then-error order.
     */
    public static void onAdDisplayFailed(Object listener, LevelPlayAdError adError, LevelPlayAdInfo adInfo) {
        log(listener, "displayFailed", adInfo, adError);
    }

    public static void onAdClosed(Object listener, LevelPlayAdInfo adInfo) {
        log(listener, "closed", adInfo, null);
    }

    public static void onAdInfoChanged(Object listener, LevelPlayAdInfo adInfo) {
        log(listener, "infoChanged", adInfo, null);
    }
}
