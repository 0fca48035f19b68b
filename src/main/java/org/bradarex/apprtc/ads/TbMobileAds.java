/*
 * Builds, from a JSON config, the ordered list of mediation networks that TbInterstitialAd falls
 * back through, and initializes each network's adapter. A call with the same JSON as the last
 * applied one returns at once. Otherwise it resets the network list, the status map and
 * currentNetworkIndex. A missing, empty or unparseable config falls back to the standard MobileAds
 * initialization. Otherwise the networks are ordered by their 1-based index, each adapter is
 * initialized and its state is recorded in initStatus, and a shared counter reports completion
 * once every network has answered.
 */
package org.bradarex.apprtc.ads;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.ads.mediation.applovin.AppLovinMediationAdapter;
import com.google.ads.mediation.unity.UnityMediationAdapter;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TbMobileAds {

    /**
     * The last JSON applied; a repeat call with the same non-null string changes nothing.
     */
    private static String configJson = null;
    /**
     * The networks in fallback order, read by TbInterstitialAd and refilled on each new config.
     */
    public static final List<AdNetwork> adNetworks = new ArrayList<>();
    /**
     * Status per network name, handed to the listener once all networks have answered.
     */
    private static final TbInitializationStatus initStatus = new TbInitializationStatus();
    /**
     * The last network index a load attempted; -1 means none, so a load with a retry limit starts
     * at 0.
     */
    public static int currentNetworkIndex = -1;
    /**
     * Networks that have answered in the current initialization round, whether they succeeded or
     * failed.
     */
    private static int initializedCount = 0;

    private TbMobileAds() {
    }

    public static class TbInitializationStatus implements InitializationStatus {
        private final Map<String, AdapterStatus> adapterStatusMap = new HashMap<>();
        @NonNull
        @Override
        public Map<String, AdapterStatus> getAdapterStatusMap() {
            return adapterStatusMap;
        }
        public void setStatus(String key, AdapterStatus status) {
            this.adapterStatusMap.put(key, status);
        }
    }
    /**
     * One configured network, which also serves as its own status entry. state starts NOT_READY
     * and changes only through initialization; latency is always 0 and the description is the
     * name.
     */
    public static class AdNetwork implements AdapterStatus {

        public final String name;
        private final String accountId;
        public AdapterStatus.State state = AdapterStatus.State.NOT_READY;
        public final Bundle networkParameters;
        public Adapter adapter;
        Map<String, String> adUnitIdMap = new HashMap<>();

        /**
         * Puts the account id under the key each SDK expects. Mintegral takes "appId,appKey", so
         * "a1,k1" gives app_id "a1" and app_key "k1". Any other name gets an empty Bundle.
         */
        public AdNetwork(String name, String accountId, AdNetworkConfig.AdUnitId[] adUnitIds) {
            this.accountId = accountId;
            this.name = name;

            Bundle networkParameters = new Bundle();
            if (name.equals("AppLovin")) {
                networkParameters.putString("sdkKey", accountId);
            } else if (name.equals("InMobi")) {
                networkParameters.putString("accountid", accountId);
            } else if (name.equals("Unity")) {
                networkParameters.putString("gameId", accountId);
            } else if (name.equals("Mintegral")) {
                String[] split = accountId.split(",");
                networkParameters.putString("app_id", split[0]);
                networkParameters.putString("app_key", split[1]);
            } else if (name.equals("Admob")) {
                networkParameters.putString("accountid", accountId);
            }
            this.networkParameters = networkParameters;

            // Keys are AdMob unit ids and values are the network's unit ids; if an AdMob id
            // repeats, the last entry wins.
            for (AdNetworkConfig.AdUnitId adUnitId : adUnitIds) {
                this.adUnitIdMap.put(adUnitId.admobAdUnitId, adUnitId.networkAdUnitId);
            }
        }

        @Override
        public int getLatency() {
            return 0;
        }

        @NonNull
        @Override
        public State getInitializationState() {
            return this.state;
        }

        @NonNull
        @Override
        public String getDescription() {
            return this.name;
        }
    }

    /**
     * The Gson target for one element of the config JSON array. The field names are the JSON keys,
     * and index is the 1-based position in the fallback order.
     */
    public static class AdNetworkConfig {
        public static class AdUnitId {
            public String admobAdUnitId;
            public String networkAdUnitId;
        }
        public String name;
        public String accountId;
        public Integer index;
        public AdUnitId[] adUnitIds;
    }

    /**
     * Adapters used only for SDK initialization. AppLovin and Unity get the newer-API adapters
     * here, while TbInterstitialAd loads their ads with legacy ones. Any other name gives null.
     */
    private static Adapter createAdapter(String type) {
        switch (type) {
            case "InMobi": return new InMobiMediationAdapterCustom();
            case "Mintegral": return new MintegralMediationAdapterCustom();
            case "Admob": return new AdmobAdapterCustom();
            case "Unity": return new UnityMediationAdapter();
            case "AppLovin": return new AppLovinMediationAdapter();
        }
        return null;
    }

    /**
     * Initializes one network's adapter for interstitials. It records READY or NOT_READY in
     * initStatus before reporting to the callback; a network with no adapter reports a failure.
     */
    private static void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback callback, AdNetwork adNetwork) {
        adNetwork.adapter = createAdapter(adNetwork.name);
        if (adNetwork.adapter == null) {
            // The network is recorded with its default NOT_READY state.
            initStatus.setStatus(adNetwork.name, adNetwork);
            callback.onInitializationFailed("No adapter for " + adNetwork.name);
            return;
        }

        // Initializes for a single interstitial configuration carrying the network's parameters.
        adNetwork.adapter.initialize(context,
                new InitializationCompleteCallback() {
                    @Override
                    public void onInitializationSucceeded() {
                        adNetwork.state = AdapterStatus.State.READY;
                        initStatus.setStatus(adNetwork.name, adNetwork);
                        callback.onInitializationSucceeded();
                    }
                    @Override
                    public void onInitializationFailed(@NonNull String errorMessage) {
                        adNetwork.state = AdapterStatus.State.NOT_READY;
                        initStatus.setStatus(adNetwork.name, adNetwork);
                        callback.onInitializationFailed(errorMessage);
                    }
                },
                Collections.singletonList(
                    new MediationConfiguration(
                        AdFormat.INTERSTITIAL,
                        adNetwork.networkParameters
                    )
                )
        );
    }

    /**
     * With a null config this takes the standard MobileAds path.
     */
    public static void initialize(@NonNull Context context, @NonNull OnInitializationCompleteListener completeListener) {
        initialize(context, completeListener, null);
    }

    public static void initialize(@NonNull Context context, @NonNull OnInitializationCompleteListener completeListener, String json) {
        // A null json never matches here, so repeated calls without a config initialize MobileAds
        // again each time.
        if (TbMobileAds.configJson != null && TbMobileAds.configJson.equals(json))
            return;

        TbMobileAds.configJson = json;
        TbMobileAds.adNetworks.clear();
        initStatus.getAdapterStatusMap().clear();
        currentNetworkIndex = -1;
        // The fallback runs MobileAds.initialize on a new thread, so this method returns before it
        // finishes. adNetworks stays empty, which sends later loads down the standard path.
        if (json == null || json.isEmpty()) {
            new Thread(() -> MobileAds.initialize(context, completeListener)).start();
            return;
        }

        AdNetworkConfig[] adNetworkConfigs = null;
        try {
            adNetworkConfigs = new Gson().fromJson(json, AdNetworkConfig[].class);
        } catch (JsonSyntaxException e) {
            new Thread(() -> MobileAds.initialize(context, completeListener)).start();
            return;
        }
        if (adNetworkConfigs == null || adNetworkConfigs.length == 0) {
            new Thread(() -> MobileAds.initialize(context, completeListener)).start();
            return;
        }

        // Order networks by their 1-based index
        for (int i = 0; i < adNetworkConfigs.length; i++)
            for (int j = 0; j < adNetworkConfigs.length; j++)
            if (adNetworkConfigs[j].index == i + 1) {
                // Example: indexes [2, 1, 3] give the order: second, first, third entry. An index
                // outside 1..n is skipped, and for a duplicated index only the first entry is
                // kept, so the list can be shorter than the config.
                adNetworks.add(new AdNetwork(adNetworkConfigs[j].name, adNetworkConfigs[j].accountId, adNetworkConfigs[j].adUnitIds));
                break;
            }

        // Reset before any adapter starts, so this round's callbacks count from zero.
        initializedCount = 0;
        // If no entry was placed, the loop starts no adapter and no completion is reported.
        for (AdNetwork adNetwork : adNetworks) {
            TbMobileAds.initialize(context, new InitializationCompleteCallback() {
                @Override
                public void onInitializationSucceeded() {
                    initializedCount ++;
                    // Fires once, when the last network answers, whether it succeeded or failed;
                    // this relies on each adapter reporting exactly once.
                    if (completeListener != null && initializedCount == adNetworks.size()) {
                            completeListener.onInitializationComplete(initStatus);
                    }
                }

                @Override
                public void onInitializationFailed(@NonNull String errorMessage) {
                    initializedCount ++;
                    if (completeListener != null && initializedCount == adNetworks.size()) {
                        completeListener.onInitializationComplete(initStatus);
                    }
                }
            }, adNetwork);
        }
    }
}
