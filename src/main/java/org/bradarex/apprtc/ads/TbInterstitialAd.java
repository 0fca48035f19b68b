/*
 * Loads an interstitial ad by walking the networks in TbMobileAds.adNetworks and falling back to
 * the next one when a network fails. A successful load is wrapped as an InterstitialAd that shows
 * through either a newer-API MediationInterstitialAd or a legacy MediationInterstitialAdapter.
 * load() picks the start index and creates one AdNetworkValues, which every attempt shares to
 * carry the retry budget and the last error. tryNextNetwork picks the index, records it in
 * TbMobileAds.currentNetworkIndex, and sends AppLovin and Unity to loadLegacyAdapter and other
 * networks to loadAdapterAd. Each failure callback calls tryNextNetwork again with index + 1, so
 * attempts chain until one loads or the chain gives up. Show events reach the caller's
 * FullScreenContentCallback through TbMediationInterstitialAdCallback or
 * TbMediationInterstitialListener.
 */
package org.bradarex.apprtc.ads;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.ApplovinAdapter;
import com.google.ads.mediation.unity.UnityAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;
import java.util.Objects;
import java.util.Set;

public class TbInterstitialAd extends InterstitialAd {

    /**
     * Shared by every log call here, including the nested classes; getLogTag exposes it to the
     * package.
     */
    private static final String logTag = TbInterstitialAd.class.getSimpleName();
    static String getLogTag() {
        return logTag;
    }

    /**
     * Paid events are not supported: the getter returns null and the setter drops the listener.
     */
    @Nullable
    @Override
    public OnPaidEventListener getOnPaidEventListener() {
        return null;
    }

    @Override
    public void setOnPaidEventListener(@Nullable OnPaidEventListener onPaidEventListener) {

    }

    /**
     * The wrapper keeps no response info, ad unit id or immersive setting, so these return null or
     * do nothing.
     */
    @NonNull
    @Override
    public ResponseInfo getResponseInfo() {
        return null;
    }

    @Override
    public void setImmersiveMode(boolean immersiveModeEnabled) {

    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return null;
    }

    /**
     * Size of TbMobileAds.adNetworks, read again at the start of load and of each tryNextNetwork
     * call, so it follows a reinitialized list.
     */
    private static int adNetworkCount;

    /**
     * Mutable state shared by all attempts of one load call. Each failing attempt overwrites
     * lastError, so the caller only receives the error of the last network tried. The field
     * defaults are always replaced, because the constructor is the only way to build one.
     */
    public static class AdNetworkValues {
        public int retriesLeft = -1;
        public boolean useRetryLimit = false;
        public LoadAdError lastError = new LoadAdError(-1, "failed to load ad", "TbInterstitialAd", null, null);

        public AdNetworkValues(int retriesLeft, boolean useRetryLimit, LoadAdError lastError) {
            this.retriesLeft = retriesLeft;
            this.useRetryLimit = useRetryLimit;
            this.lastError = lastError;
        }
    }

    /**
     * Loads through the older MediationInterstitialAdapter API. The result arrives on a new
     * TbMediationInterstitialListener bound to this network index, which either wraps the loaded
     * adapter or moves on to networkIndex + 1.
     */
    private static void loadLegacyAdapter(Context context, final InterstitialAdLoadCallback loadCallback, String admobAdUnitId, final int networkIndex, final AdNetworkValues adNetworkValues) {
        TbMobileAds.AdNetwork adNetwork = TbMobileAds.adNetworks.get(networkIndex);
        // The network's own unit id for the requested AdMob unit id; null if the config has no
        // entry for it, and it is passed on unchanged.
        String networkAdUnitId = adNetwork.adUnitIdMap.get(admobAdUnitId);
        MediationInterstitialAdapter mediationInterstitialAdapter = null;

        // A copy, so the per-request zone key is not written into the Bundle that AdNetwork shares
        // across requests.
        Bundle bundle = new Bundle(adNetwork.networkParameters);
        if (adNetwork.name.equals("AppLovin")) {
            bundle.putString("zone_id", networkAdUnitId);
            mediationInterstitialAdapter = new ApplovinAdapter();
        } else if (adNetwork.name.equals("Unity")) {
            bundle.putString("zoneId", networkAdUnitId);
            mediationInterstitialAdapter = new UnityAdapter();
        }

        // Reached only for a name other than AppLovin or Unity. It ends the whole load with a
        // failure instead of trying the next network.
        if (mediationInterstitialAdapter == null) {
            adNetworkValues.lastError = new LoadAdError(-9999, "adapter class null", adNetwork.name, null, null);
            loadCallback.onAdFailedToLoad(adNetworkValues.lastError);
            return;
        }

        mediationInterstitialAdapter.requestInterstitialAd(context,
                new TbMediationInterstitialListener(context, loadCallback, admobAdUnitId, networkIndex, adNetworkValues),
                bundle,
                new MediationAdRequest() {
                    @NonNull
                    @Override
                    public Date getBirthday() {
                        return null;
                    }

                    @Override
                    public int getGender() {
                        return -1;
                    }

                    @NonNull
                    @Override
                    public Set<String> getKeywords() {
                        return null;
                    }

                    @NonNull
                    @Override
                    public Location getLocation() {
                        return null;
                    }

                    @Override
                    public boolean isTesting() {
                        return false;
                    }

                    @Override
                    public boolean isDesignedForFamilies() {
                        return false;
                    }

                    @Override
                    public int taggedForChildDirectedTreatment() {
                        return -1;
                    }
                },
                new Bundle()
        );
    }

    /**
     * Loads through the newer Adapter API. On success the caller gets a wrapper around the
     * MediationInterstitialAd. On either failure overload the error is stored and tryNextNetwork
     * is called with networkIndex + 1.
     */
    private static void loadAdapterAd(Context context, final InterstitialAdLoadCallback loadCallback, String admobAdUnitId, final int networkIndex, final AdNetworkValues adNetworkValues) {
        TbMobileAds.AdNetwork adNetwork = TbMobileAds.adNetworks.get(networkIndex);
        Adapter adapter = null;
        String networkAdUnitId = adNetwork.adUnitIdMap.get(admobAdUnitId);
        Bundle configBundle = new Bundle(adNetwork.networkParameters);

        if (adNetwork.name.equals("InMobi")) {
            configBundle.putString("placementid", networkAdUnitId);
            adapter = new InMobiMediationAdapterCustom();
        } else if (adNetwork.name.equals("Mintegral")) {
            // The Mintegral unit id holds two comma-separated parts. For "p1,u1", placement_id is
            // "p1" and ad_unit_id is "u1".
            String[] split = networkAdUnitId.split(",");
            configBundle.putString("placement_id", split[0]);
            configBundle.putString("ad_unit_id", split[1]);
            adapter = new MintegralMediationAdapterCustom();
        } else if (adNetwork.name.equals("Admob")) {
            configBundle.putString("ad_unit_id", networkAdUnitId);
            adapter = new AdmobAdapterCustom();
        }

        // An unrecognized network name fails the whole load at once rather than moving on to the
        // next network.
        if (adapter == null) {
            adNetworkValues.lastError = new LoadAdError(-9999, "adapter class null", adNetwork.name, null, null);
            loadCallback.onAdFailedToLoad(adNetworkValues.lastError);
        } else {
            Log.d(logTag, String.format("loadAdapterAd() TbMobileAds.adNetworks [%s]: %s %s", adNetwork.name, networkIndex, Objects.toString(adNetwork.state)));

            // Uses the per-request parameter copy and empty extras. The false marks this as a
            // non-test request, and the remaining targeting values are null or -1.
            adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(context, networkAdUnitId, configBundle, new Bundle(), false,
                    null, -1, -1, null, null),
                    new MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>() {
                        @NonNull
                        @Override
                        public MediationInterstitialAdCallback onSuccess(@NonNull MediationInterstitialAd mediationInterstitialAd) {
                            Log.i(logTag, String.format("onSuccess() ad network [%s]", adNetwork.name));
                            TbMediationInterstitialAdCallback adCallback = new TbMediationInterstitialAdCallback(adNetwork.name);
                            if (loadCallback != null)
                                loadCallback.onAdLoaded(new TbInterstitialAd(mediationInterstitialAd, adCallback, null, null));
                            return adCallback;
                        }

                        @Override
                        public void onFailure(@NonNull String errorMessage) {
                            Log.e(logTag, String.format("onFailure() [%s] errorMessage=%s", adNetwork.name, errorMessage));
                            adNetworkValues.lastError = new LoadAdError(-1, errorMessage, adNetwork.name, null, null);
                            tryNextNetwork(context, loadCallback, admobAdUnitId, networkIndex + 1, adNetworkValues);
                        }

                        @Override
                        public void onFailure(@NonNull AdError adError) {
                            Log.e(logTag, String.format("onFailure() [%s] adError=%s", adNetwork.name, adError.getMessage()));
                            adNetworkValues.lastError = new LoadAdError(adError.getCode(), adError.getMessage(), adNetwork.name, adError, null);
                            tryNextNetwork(context, loadCallback, admobAdUnitId, networkIndex + 1, adNetworkValues);
                        }
                    }
            );
        }
    }

    /**
     * Checks the candidate index, then starts the attempt. The candidate is 0 or the start index
     * on the first call, and the previous index + 1 after a failure. With a retry limit, each call
     * spends one retry, an index past the end wraps to 0, and the chain gives up once retriesLeft
     * drops below zero. Without a limit, it gives up when the index passes the last network.
     * Giving up reports lastError.
     */
    private static void tryNextNetwork(Context context, final InterstitialAdLoadCallback loadCallback, String admobAdUnitId, int networkIndex, final AdNetworkValues adNetworkValues) {
        int rotatedIndex = networkIndex;
        adNetworkCount = TbMobileAds.adNetworks.size();
        if (adNetworkValues.useRetryLimit) {
            // Example with 3 networks: load sets retriesLeft to 3, so the attempts leave it at 2,
            // 1 and 0. The fourth call makes it -1 and fails, so each network is tried once around
            // the ring.
            adNetworkValues.retriesLeft--;
            if (adNetworkValues.retriesLeft < 0) {
                if (loadCallback != null) {
                    loadCallback.onAdFailedToLoad(adNetworkValues.lastError);
                    return;
                }
                return;
            }
            // With 3 networks, a candidate of 3 wraps to 0.
            if (rotatedIndex + 1 > adNetworkCount)
                rotatedIndex = 0;
        } else {
            // Without a limit, load starts at 0. With 3 networks, indexes 0, 1 and 2 are tried,
            // and a candidate of 3 ends the chain.
            if (rotatedIndex + 1 > adNetworkCount) {
                if (loadCallback != null)
                    loadCallback.onAdFailedToLoad(adNetworkValues.lastError);
                return;
            }
        }

        // Shared with TbMobileAds. The next load with a retry limit resumes after this index.
        TbMobileAds.currentNetworkIndex = rotatedIndex;
        Log.d(logTag, String.format("tryNextNetwork() rotatedIndex=%d currentNetworkIndex=%d retriesLeft=%d", rotatedIndex, TbMobileAds.currentNetworkIndex, adNetworkValues.retriesLeft));
        final int currentIndex = rotatedIndex;
        // A load started off the main thread is recorded in Crashlytics as a non-fatal exception.
        // If the context is an Activity, the load moves to the UI thread; with any other context
        // it runs on the current thread.
        if (Looper.getMainLooper() != Looper.myLooper() && context instanceof Activity) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Not MainLooper while loading ads"));
            ((Activity)context).runOnUiThread(() -> {
                // AppLovin and Unity are loaded through the legacy adapter API
                String networkName = TbMobileAds.adNetworks.get(currentIndex).name;
                if (networkName.equals("AppLovin") || networkName.equals("Unity"))
                    loadLegacyAdapter(context, loadCallback, admobAdUnitId, currentIndex, adNetworkValues);
                else
                    loadAdapterAd(context, loadCallback, admobAdUnitId, currentIndex, adNetworkValues);
            });
        } else {
            // AppLovin and Unity are loaded through the legacy adapter API
            String networkName = TbMobileAds.adNetworks.get(currentIndex).name;
            if (networkName.equals("AppLovin") || networkName.equals("Unity"))
                loadLegacyAdapter(context, loadCallback, admobAdUnitId, currentIndex, adNetworkValues);
            else
                loadAdapterAd(context, loadCallback, admobAdUnitId, currentIndex, adNetworkValues);
        }
    }

    /**
     * Replaces InterstitialAd.load. With no configured networks it defers to the standard load.
     * With useRetryLimit it resumes after the last attempted network and allows one attempt per
     * network; without it, it always starts at network 0. unitId is the AdMob unit id used as the
     * key into each network's adUnitIdMap.
     */
    public static void load(@NonNull Context context, @NonNull String unitId,
                            @NonNull AdRequest request, @NonNull InterstitialAdLoadCallback callback,
                            boolean useRetryLimit) {
        adNetworkCount = TbMobileAds.adNetworks.size();
        if (adNetworkCount == 0) {
            InterstitialAd.load(context, unitId, request, callback);
            return;
        }

        if (useRetryLimit) {
            // Resets the shared index when the next one would be past the end. With 3 networks and
            // currentNetworkIndex 2, 2 + 2 > 3, so it becomes -1 and the load starts at 0. With
            // currentNetworkIndex 1 it starts at 2.
            if (TbMobileAds.currentNetworkIndex + 2 > adNetworkCount)
                TbMobileAds.currentNetworkIndex = -1;
            // lastError starts null and is always set by a failing attempt before it can be
            // reported, since the first call has at least one retry to spend.
            tryNextNetwork(context, callback, unitId, TbMobileAds.currentNetworkIndex + 1, new AdNetworkValues(adNetworkCount, useRetryLimit, null));
        } else {
            tryNextNetwork(context, callback, unitId, 0, new AdNetworkValues(-1, useRetryLimit, null));
        }
    }

    /**
     * Exactly one pair is set: adCallback and mediationAd for the newer API, or adapter and
     * fallbackListener for the legacy one. The other pair is null.
     */
    private final TbMediationInterstitialAdCallback adCallback;
    private final MediationInterstitialAd mediationAd;

    private final TbMediationInterstitialListener fallbackListener;
    private final MediationInterstitialAdapter adapter;

    /**
     * Receives show events from a newer-API adapter and forwards them to the caller's
     * FullScreenContentCallback when one is set. Leaving the application, clicks and impressions
     * are not forwarded.
     */
    public static class TbMediationInterstitialAdCallback implements MediationInterstitialAdCallback {

        private final String networkName;
        private FullScreenContentCallback fullScreenCallback;

        public TbMediationInterstitialAdCallback(String networkName) {
            this.networkName = networkName;
        }

        @Override
        public void onAdClosed() {
            if (this.fullScreenCallback != null)
                this.fullScreenCallback.onAdDismissedFullScreenContent();
        }

        @Override
        public void onAdFailedToShow(@NonNull AdError adError) {
            if (this.fullScreenCallback != null)
                this.fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
        }

        /**
         * A message-only failure becomes an AdError with code -1 and the network name as its
         * domain.
         */
        @Override
        public void onAdFailedToShow(@NonNull String errorMessage) {
            if (this.fullScreenCallback != null)
                this.fullScreenCallback.onAdFailedToShowFullScreenContent(new AdError(-1, errorMessage, networkName));
        }


        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdOpened() {
            if (this.fullScreenCallback != null)
                this.fullScreenCallback.onAdShowedFullScreenContent();
        }

        @Override
        public void reportAdClicked() {

        }

        @Override
        public void reportAdImpression() {

        }

        /**
         * Events that arrive before this is set are dropped.
         */
        public void setFullScreenContentCallback(@Nullable FullScreenContentCallback callback) {
            this.fullScreenCallback = callback;
        }
    }

    /**
     * Per-attempt listener for legacy adapters. It reports the load result and later forwards show
     * events. failureHandled lets only the first load failure advance to the next network,
     * whichever overload delivers it.
     */
    public static class TbMediationInterstitialListener implements MediationInterstitialListener {

        /**
         * Set later through the wrapper; until then show events are dropped.
         */
        private FullScreenContentCallback fullScreenCallback;
        private final InterstitialAdLoadCallback loadCallback;
        private final int networkIndex;
        private final String adUnitId;
        private final Context context;
        private boolean failureHandled = false;
        private AdNetworkValues adNetworkValues;

        public TbMediationInterstitialListener(@NonNull Context context, @NonNull InterstitialAdLoadCallback callback, String adUnitId, int networkIndex, AdNetworkValues adNetworkValues) {
            this.context = context;
            this.loadCallback = callback;
            this.adUnitId = adUnitId;
            this.networkIndex = networkIndex;
            this.adNetworkValues = adNetworkValues;
        }

        @Override
        public void onAdLeftApplication(@NonNull MediationInterstitialAdapter mediationInterstitialAdapter) {
        }

        /**
         * On this legacy path clicks are forwarded, unlike on the newer-API callback.
         */
        @Override
        public void onAdClicked(@NonNull MediationInterstitialAdapter mediationInterstitialAdapter) {
            if (this.fullScreenCallback != null)
                this.fullScreenCallback.onAdClicked();
        }

        @Override
        public void onAdClosed(@NonNull MediationInterstitialAdapter mediationInterstitialAdapter) {
            if (this.fullScreenCallback != null)
                this.fullScreenCallback.onAdDismissedFullScreenContent();
        }

        @Override
        public void onAdFailedToLoad(@NonNull MediationInterstitialAdapter mediationInterstitialAdapter, int error) {
            Log.w(logTag, String.format("onAdFailedToLoad() mediationInterstitialAdapter=%s error=%d", mediationInterstitialAdapter.getClass().toString(), error));
            if (failureHandled)
                return;
            failureHandled = true;

            // This overload carries only a code, so the message and domain are fixed strings
            // whichever legacy network reported the failure.
            AdError adError = new AdError(error, "failed to load interstitial ad", "com.applovin.sdk");
            adNetworkValues.lastError = new LoadAdError(error, adError.getMessage(), adError.getDomain(), adError, null);
            tryNextNetwork(this.context, this.loadCallback, adUnitId, networkIndex + 1, adNetworkValues);
        }

        @Override
        public void onAdFailedToLoad(@NonNull MediationInterstitialAdapter mediationInterstitialAdapter, @NonNull AdError adError) {
            Log.e(logTag, String.format("onAdFailedToLoad() mediationInterstitialAdapter=%s adError=%s", mediationInterstitialAdapter.getClass().toString(), adError.getMessage()));
            if (failureHandled)
                return;
            failureHandled = true;

            adNetworkValues.lastError = new LoadAdError(adError.getCode(), adError.getMessage(), adError.getDomain(), adError, null);
            tryNextNetwork(this.context, this.loadCallback, adUnitId, networkIndex + 1, adNetworkValues);
        }

        @Override
        public void onAdLoaded(@NonNull MediationInterstitialAdapter mediationInterstitialAdapter) {
            Log.d(logTag, String.format("onAdLoaded() mediationInterstitialAdapter=%s", mediationInterstitialAdapter.getClass().toString()));
            // The wrapper keeps this listener, so a FullScreenContentCallback set on it later
            // receives this adapter's show events.
            if (this.loadCallback != null)
                this.loadCallback.onAdLoaded(new TbInterstitialAd(null, null, mediationInterstitialAdapter, this));
        }

        @Override
        public void onAdOpened(@NonNull MediationInterstitialAdapter mediationInterstitialAdapter) {
            if (this.fullScreenCallback != null)
                this.fullScreenCallback.onAdShowedFullScreenContent();
        }

        public void setFullScreenContentCallback(@Nullable FullScreenContentCallback callback) {
            this.fullScreenCallback = callback;
        }
    }

    /**
     * Always null: the callback is held by adCallback or fallbackListener, not by the wrapper.
     */
    @Nullable
    @Override
    public FullScreenContentCallback getFullScreenContentCallback() {
        return null;
    }

    /**
     * Passes the callback to whichever event source this ad has; the other one is null.
     */
    @Override
    public void setFullScreenContentCallback(@Nullable FullScreenContentCallback fullScreenContentCallback) {

        if (adCallback != null) {
            adCallback.setFullScreenContentCallback(fullScreenContentCallback);
        }
        if (fallbackListener != null) {
            fallbackListener.setFullScreenContentCallback(fullScreenContentCallback);
        }
    }

    /**
     * Only one branch runs, because one of mediationAd and adapter is always null. The legacy
     * branch does not use the activity argument.
     */
    @Override
    public void show(@NonNull Activity activity) {
        if (mediationAd != null) {
            mediationAd.showAd(activity);
        }
        if (adapter != null) {
            adapter.showInterstitial();
        }
    }

    /**
     * Private: instances come only from a successful load in this class.
     */
    private TbInterstitialAd(MediationInterstitialAd mediationAd, TbMediationInterstitialAdCallback adCallback, MediationInterstitialAdapter adapter, TbMediationInterstitialListener listener) {
        this.mediationAd = mediationAd;
        this.adCallback = adCallback;
        this.adapter = adapter;
        this.fallbackListener = listener;
    }
}
