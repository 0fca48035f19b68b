/*
 * Extends the Mintegral mediation adapter so credentials can come either as plain server
 * parameters or packed as a JSON array under a "parameter" key. parseParameterBundle flattens that
 * JSON into a Bundle with app_id, app_key, placement_id and ad_unit_id. initialize falls back to
 * this Bundle when both plain credentials are missing, collects distinct ids and keys across all
 * configurations, and starts the MBridge SDK with one of each. loadInterstitialAd builds a
 * replacement configuration from the packed Bundle when there is one; otherwise it passes the
 * original configuration to the waterfall interstitial ad.
 */
package org.bradarex.apprtc.ads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.ads.mediation.mintegral.MintegralConstants;
import com.google.ads.mediation.mintegral.MintegralMediationAdapter;
import com.google.ads.mediation.mintegral.waterfall.MintegralWaterfallInterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MintegralMediationAdapterCustom extends MintegralMediationAdapter {
    /**
     * Gson target for one element of the packed JSON array; keys absent from the JSON leave the
     * matching field null.
     */
    public static class MIntParamConfigAdmob {

        // Field names are the JSON keys Gson reads: app id, app key, placement id, ad unit id.
        public String a = null;
        public String b = null;
        public String c = null;
        public String d = null;
    }

    /**
     * Returns null in three cases: the parameters' string form lacks "parameter", the JSON is null
     * or an empty array, or it is malformed (the JsonSyntaxException is caught). Example:
     * [{"a":"1","b":"k","c":"p","d":"u"}] yields app_id "1", app_key "k", placement_id "p",
     * ad_unit_id "u".
     */
    private Bundle parseParameterBundle(Bundle serverParameters) {
        try {
            if (serverParameters.toString().contains("parameter")) {
                String packedJson = serverParameters.getString("parameter");
                MIntParamConfigAdmob[] packedEntries = new Gson().fromJson(packedJson, MIntParamConfigAdmob[].class);
                if (packedEntries != null && packedEntries.length != 0) {
                    Bundle packedParameters = new Bundle();
                    // Every entry writes the same four keys, so with several entries the last one
                    // wins; entries with d "u1" then "u2" leave ad_unit_id "u2".
                    for (MIntParamConfigAdmob entry : packedEntries) {
                        packedParameters.putString("app_id", entry.a);
                        packedParameters.putString("app_key", entry.b);
                        packedParameters.putString("placement_id", entry.c);
                        packedParameters.putString("ad_unit_id", entry.d);
                    }
                    return packedParameters;
                }
            }
        } catch (JsonSyntaxException e) {

        }
        return null;
    }

    @Override
    public void initialize(@NonNull Context context,
                           @NonNull final InitializationCompleteCallback callback,
                           @NonNull List<MediationConfiguration> mediationConfigurations) {

        // Sets drop duplicates across configurations; HashSet order is unspecified, so with
        // several distinct ids the one picked below does not follow configuration order.
        Set<String> appIds = new HashSet<>();
        Set<String> appKeys = new HashSet<>();
        for (MediationConfiguration mediationConfiguration : mediationConfigurations) {
            Bundle serverParameters = mediationConfiguration.getServerParameters();
            String appId = serverParameters.getString("app_id");
            String appKey = serverParameters.getString("app_key");

            Bundle packedParameters = parseParameterBundle(serverParameters);
            if (packedParameters != null) {
                // The packed values are used only when both plain values are null; if either plain
                // value is set, the packed ones are ignored.
                if (packedParameters != null && appId == null && appKey == null) {
                    try {
                        // A missing key makes get return null and toString throw; the catch
                        // swallows it, so appId may be set while appKey stays null.
                        appId = packedParameters.get("app_id").toString();
                        appKey = packedParameters.get("app_key").toString();

                    } catch (Exception ex) {

                    }
                }
            }

            // Null or empty values are skipped so they cannot satisfy the check below.
            if (!TextUtils.isEmpty(appId)) {
                appIds.add(appId);
            }
            if (!TextUtils.isEmpty(appKey)) {
                appKeys.add(appKey);
            }
        }

        // Both an id and a key must have been found somewhere, otherwise initialization fails
        // without touching the SDK.
        if (appIds.size() <= 0 || appKeys.size() <= 0) {

            com.google.android.gms.ads.AdError error = MintegralConstants.createAdapterError(
                    MintegralConstants.ERROR_INVALID_SERVER_PARAMETERS,
                    "Missing or invalid App ID or App Key configured for this ad source "
                            + "instance in the AdMob or Ad Manager UI");
            callback.onInitializationFailed(error.toString());
            return;
        }

        // Only one id and one key reach the SDK even when several configurations supplied
        // different ones.
        String appId = appIds.iterator().next();
        String appKey = appKeys.iterator().next();

        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        // The mediation callback is completed only from this listener, on either outcome.
        sdk.init(sdk.getMBConfigurationMap(appId, appKey), context, new SDKInitStatusListener() {
            @Override
            public void onInitFail(String errorMsg) {
                AdError error = MintegralConstants.createSdkError(
                        105, errorMsg);
                // Only the error's message text is passed on.
                callback.onInitializationFailed(error.getMessage());
            }

            @Override
            public void onInitSuccess() {
                callback.onInitializationSucceeded();
            }
        });

    }

    @Override
    public void loadInterstitialAd(
            @NonNull final MediationInterstitialAdConfiguration adConfiguration,
            @NonNull final MediationAdLoadCallback<MediationInterstitialAd,
                    MediationInterstitialAdCallback> callback) {
        Bundle serverParameters = adConfiguration.getServerParameters();
        Bundle packedParameters = parseParameterBundle(serverParameters);
        MintegralWaterfallInterstitialAd iAd;
        if (packedParameters != null) {
            // Checking here also keeps the toString call in the configuration below from throwing
            // on a missing id.
            if (packedParameters.get("ad_unit_id") == null) {
                callback.onFailure(MintegralConstants.createAdapterError(
                        MintegralConstants.ERROR_INVALID_SERVER_PARAMETERS, "Missing or invalid ad unit ID in the packed parameters"));
                return;
            }

            // Replaces the incoming configuration with one built from the parsed Bundle, so the
            // original extras and targeting settings are not carried over.
            MediationInterstitialAdConfiguration alternateConfig = new MediationInterstitialAdConfiguration(
                    adConfiguration.getContext(),
                    packedParameters.get("ad_unit_id").toString(),
                    packedParameters,
                    new Bundle(),
                    false,
                    null,
                    -1,
                    -1,
                    null,
                    null);
            // The packed Bundle serves as the server parameters, so the waterfall ad reads its ids
            // from the parsed JSON.
            iAd = new MintegralWaterfallInterstitialAd(alternateConfig, callback);
            iAd.loadAd();
        } else {
            // Without packed parameters, the original configuration and its plain server
            // parameters are used as given.
            iAd = new MintegralWaterfallInterstitialAd(adConfiguration, callback);
            iAd.loadAd();
        }
    }

}
