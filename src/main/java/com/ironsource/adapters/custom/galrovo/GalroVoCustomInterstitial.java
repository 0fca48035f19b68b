/*
 * Loads and shows interstitial ads through the GalroVo SDK for ironSource mediation. Both loadAd
 * and showAd take the zone id from the ad data and register the ironSource listener under it with
 * GalroVoCustomAdapter before calling the SDK. That way, SDK events for that zone have a listener
 * in place. Loading requires an initialised SDK and otherwise fails while starting initialisation;
 * showing does not check initialisation itself.
 */
package com.ironsource.adapters.custom.galrovo;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.galrovo.sdk.GalroVoMediation;
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;

@Keep
public class GalroVoCustomInterstitial extends BaseInterstitial<GalroVoCustomAdapter> {

    /**
     * Reports availability of an interstitial loaded for this zone, once the SDK is initialised.
     */
    @Override
    public boolean isAdAvailable(@NonNull AdData adData) {
        return GalroVoMediation.isInit() && GalroVoMediation.isInterstitialReady(GalroVoCustomAdapter.getPlacementId(adData));
    }

    @Override
    public void loadAd(@NonNull AdData adData, @NonNull Activity activity, InterstitialAdListener interstitialListener) {
        try {
            GalroVoCustomAdapter.setListener();
            GalroVoLog.logD("Loading interstitial ad...");
            // With no listener there is nothing to report to, so the call returns without loading.
            if (null == interstitialListener) {
                GalroVoLog.logD("loadInterstitialAd return, listener is null");
                return;
            }
            String zoneID = GalroVoCustomAdapter.getPlacementId(adData);
            GalroVoLog.logD("loadInterstitialAd, zoneId is: " + zoneID);
            if (TextUtils.isEmpty(zoneID)) {
                interstitialListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, "Missing required placement id.");
                return;
            }
            if (GalroVoMediation.isInit()) {
                // The listener is registered before loadInterstitial, so it is in place before the
                // SDK can report on this zone.
                GalroVoCustomAdapter.addISListener(zoneID, interstitialListener);
                GalroVoMediation.loadInterstitial(zoneID);
            } else {
                // The failure is reported immediately; starting initialisation with the app key
                // only helps a later load call.
                interstitialListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1001, "Init SDK first.");
                String appKey = GalroVoCustomAdapter.getAppKey(adData);
                if (!TextUtils.isEmpty(appKey)) {
                    GalroVoMediation.initSDK(appKey);
                }
            }
        } catch (Throwable t) {
            if (interstitialListener != null) {
                interstitialListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1001, "Unknown Error.");
            }
        }
    }

    @Override
    public void showAd(@NonNull AdData adData, InterstitialAdListener interstitialListener) {
        try {
            GalroVoCustomAdapter.setListener();
            GalroVoLog.logD("Show interstitial ad...");
            String zoneID = GalroVoCustomAdapter.getPlacementId(adData);
            GalroVoLog.logD("showInterstitialAd, zoneId is: " + zoneID);
            if (TextUtils.isEmpty(zoneID)) {
                // Unlike loadAd, a null listener does not stop the show when a zone id is present;
                // it is only skipped when reporting errors.
                if (interstitialListener != null) {
                    interstitialListener.onAdShowFailed(1002, "Missing required placement id.");
                }
                return;
            }
            // The listener is registered again here, so show events for this zone reach the
            // listener passed to showAd.
            GalroVoCustomAdapter.addISListener(zoneID, interstitialListener);
            GalroVoMediation.showInterstitial(zoneID);
        } catch (Throwable t) {
            if (interstitialListener != null) {
                // Exceptions during show use code 1002, the same code as a missing placement id,
                // whereas loadAd uses 1001.
                interstitialListener.onAdShowFailed(1002, "Unknown Error.");
            }
        }
    }

    public GalroVoCustomInterstitial(NetworkSettings networkSettings) {
        super(networkSettings);
    }
}
