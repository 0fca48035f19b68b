/*
 * Serves banner ads through the GalroVo SDK for ironSource mediation. loadAd checks the listener
 * and zone id, then maps the requested ironSource size to an SDK AdSize through getBannerSize. It
 * registers the listener under the zone id with GalroVoCustomAdapter, and only then asks the SDK
 * to load. If the SDK is not yet initialised, the load fails at once and initialisation is started
 * for a later attempt. destroyAd hands cleanup to the adapter.
 */
package com.ironsource.adapters.custom.galrovo;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.galrovo.sdk.GalroVoMediation;
import com.galrovo.sdk.AdSize;
import com.ironsource.environment.ContextProvider;
import com.ironsource.mediationsdk.AdapterUtils;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.BaseBanner;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;

@Keep
public class GalroVoCustomBanner extends BaseBanner<GalroVoCustomAdapter> {

    // get BannerSize by ironSource ISBannerSize
    private static AdSize getBannerSize(ISBannerSize isBannerSize) {
        // A null size falls back to the standard banner rather than failing the load.
        if (isBannerSize == null) {
            return AdSize.BANNER;
        }
        AdSize adSize;
        switch (isBannerSize.getDescription()) {
            case "BANNER":
                adSize = AdSize.BANNER;
                break;
            // Where default sits among the cases does not affect matching, so "RECTANGLE" and
            // "SMART" still reach their own cases. Any other description gets an AdSize built from
            // the requested width and height; for example, 300 by 100 gives new AdSize(300, 100).
            default:
                adSize = new AdSize(isBannerSize.getWidth(), isBannerSize.getHeight());
                break;
            case "RECTANGLE":
                adSize = AdSize.MEDIUM_RECTANGLE;
                break;
            case "SMART":
                // Smart banners use the leaderboard size on large screens and the standard banner
                // otherwise.
                boolean isLarge = AdapterUtils.isLargeScreen(ContextProvider.getInstance().getApplicationContext());
                adSize = isLarge ? AdSize.LEADERBOARD : AdSize.BANNER;
                break;
        }
        return adSize;
    }

    @Override
    public void loadAd(AdData adData, Activity activity, ISBannerSize isBannerSize, BannerAdListener bannerListener) {
        try {
            // This runs before the listener check, so it happens even when the call returns early.
            GalroVoCustomAdapter.setListener();
            GalroVoLog.logD("Loading banner ad...");
            if (null == bannerListener) {
                GalroVoLog.logD("Load banner ad return, listener is null");
                return;
            }
            String zoneID = GalroVoCustomAdapter.getPlacementId(adData);
            GalroVoLog.logD("Load banner ad, zoneId is: "  +zoneID);
            // check whether the required zoneId is present
            if (TextUtils.isEmpty(zoneID)) {
                bannerListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, "Missing required placement id.");
                return;
            }
            if (GalroVoMediation.isInit()) {
                AdSize adSize = getBannerSize(isBannerSize);
                GalroVoLog.logD("Loading banner ad, adSize is: " + adSize);
                if (adSize == null) {
                    bannerListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, "Missing required banner ad size.");
                    return;
                }
                GalroVoLog.logD("Loading banner ad, width:" + adSize.getWidth() + ", height: " + adSize.getHeight());
                // The listener is registered before loadBanner, so it is in place before the SDK
                // can report on this zone.
                GalroVoCustomAdapter.addBannerListener(zoneID, bannerListener);
                GalroVoMediation.loadBanner(zoneID, adSize);
            } else {
                // This load is reported as failed and is not retried; starting initialisation with
                // the app key only lets a later load call proceed.
                bannerListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1001, "Init SDK first.");
                String appKey = GalroVoCustomAdapter.getAppKey(adData);
                if (!TextUtils.isEmpty(appKey)) {
                    GalroVoMediation.initSDK(appKey);
                }
            }
        } catch (Throwable t) {
            // Any exception or error thrown above becomes a load failure with code 1001 instead of
            // escaping to the mediation layer.
            if (bannerListener != null) {
                bannerListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1001, "Unknown Error.");
            }
        }
    }

    public GalroVoCustomBanner(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    @Override
    public void destroyAd(@NonNull AdData adData) {
        GalroVoCustomAdapter.destroyBanner(adData);
    }
}
