/*
 * Acts as a mediation adapter that serves interstitials through the Google Mobile Ads SDK itself.
 * initialize starts MobileAds initialization on a new thread and reports success to the mediation
 * callback once that completes. loadInterstitialAd reads the ad unit id from the server
 * parameters, loads an InterstitialAd, and on success hands the mediation layer a nested wrapper
 * whose showAd displays it. The wrapper is created only inside the load-success callback, so it
 * always holds a loaded ad.
 */
package org.bradarex.apprtc.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

public class AdmobAdapterCustom extends Adapter {

    public static final String TAG = "AdmobAdapterCustom";

    @Override
    public void initialize(@NonNull Context context,
                           @NonNull InitializationCompleteCallback callback,
                           @NonNull List<MediationConfiguration>
                                   configurations) {
// Initialize AdMob SDK.
        Runnable initRunnable =
                () -> MobileAds.initialize(context, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(@NonNull InitializationStatus status) {
                        // Success is reported whatever the per-adapter states inside the
                        // InitializationStatus are, and no failure is ever reported from here.
                        callback.onInitializationSucceeded();
                    }
                });
        // Initialization runs off the calling thread and initialize returns at once, so the
        // mediation callback fires later from the completion listener.
        new Thread(initRunnable).start();

    }

    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration mediationAdConfiguration,
                                   @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {

        // The id comes from the "ad_unit_id" server parameter configured for this ad source and is
        // passed to the load call unchanged.
        String adUnitId = mediationAdConfiguration.getServerParameters().
                getString("ad_unit_id");
        // A default request with no extras or targeting is used for every load.
        AdRequest request = new AdRequest.Builder().build();

        InterstitialAd.load(
                mediationAdConfiguration.getContext(),
                adUnitId,
                request,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // The SDK's load error is forwarded unchanged, so the mediation layer sees
                        // the original code and message.
                        callback.onFailure(loadAdError);
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // Wrapping adapts the loaded ad to the MediationInterstitialAd interface,
                        // which the mediation layer later calls to show it.
                        callback.onSuccess(new AdmobMediationInterstitialAdCustom(interstitialAd));

                    }
                });
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        // Fixed adapter version reported to the mediation layer.
        return new VersionInfo(0, 0, 22);
    }

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        // Fixed SDK version, reported separately from the adapter version.
        return new VersionInfo(0, 0, 1);
    }


    /**
     * AdMob Interstitial ad wrapped to match Mediation network's display interface.
     */
    public static class AdmobMediationInterstitialAdCustom implements MediationInterstitialAd {

        private final InterstitialAd interstitialAd;

        public AdmobMediationInterstitialAdCustom(InterstitialAd fetchedAd) {
            interstitialAd = fetchedAd;
        }

        @Override
        public void showAd(@NonNull Context context) {
            // show needs an Activity, so the caller must pass an Activity context, or the cast
            // throws ClassCastException.
            interstitialAd.show((Activity) context);
        }
    }
}
