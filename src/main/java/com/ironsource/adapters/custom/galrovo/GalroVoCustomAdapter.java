/*
 * Connects an ironSource BaseAdapter to the GalroVoMediation SDK for initialization, banners and
 * interstitials. The constructor and init both install one static MediationCallback. That callback
 * receives every SDK event keyed by placement ID and passes it to the ironSource listener stored
 * under that ID, in static maps shared by all adapter instances. A listener must be added with
 * addBannerListener or addISListener before the SDK reports on its placement, because events for
 * IDs with no entry are dropped. Load failures, show failures and closes remove the entry, so
 * later events for that ID reach nobody until a listener is added again.
 */
package com.ironsource.adapters.custom.galrovo;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.galrovo.sdk.GalroVoMediation;
import com.galrovo.sdk.Error;
import com.galrovo.sdk.MediationCallback;
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdInteractionListener;
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

@Keep
public class GalroVoCustomAdapter extends BaseAdapter {

  /**
   * Each key is accepted in two spellings. getAppKey and getPlacementId read the first one and
   * fall back to the second only when the first is null or empty.
   */
  public static final String PARAM_APP_KEY1 = "appkey";
  public static final String PARAM_APP_KEY2 = "appKey";
  public static final String PARAM_PLACEMENT_ID1 = "placementId";
  public static final String PARAM_PLACEMENT_ID2 = "placementid";

  protected static final String TAG = GalroVoCustomAdapter.class.getSimpleName();

  /**
   * Each placement ID holds one listener. Putting a second listener for the same ID replaces the
   * first, so only the latest one hears that placement's events.
   */
  private static final ConcurrentMap<String, InterstitialAdListener> sISListeners =
      new ConcurrentHashMap<>();
  private static final ConcurrentMap<String, BannerAdListener> sBannerListeners =
      new ConcurrentHashMap<>();
  /**
   * Holds listeners from init calls made while the SDK is still starting. Because it is a set, a
   * listener added twice is notified once.
   */
  private static final CopyOnWriteArraySet<NetworkInitializationListener> sInitListeners =
      new CopyOnWriteArraySet<>();

  /**
   * Marks traffic as coming from ironSource and installs the shared callback as soon as any
   * instance is created.
   */
  public GalroVoCustomAdapter() {
    GalroVoMediation.setMediationSource("ironSource");
    setListener();
  }

  /**
   * A null or empty placement ID or a null listener registers nothing, so the callback can never
   * reach that listener.
   */
  protected static void addBannerListener(String placementId, BannerAdListener listener) {
    if (!TextUtils.isEmpty(placementId) && listener != null) {
      sBannerListeners.put(placementId, listener);
    }
  }

  protected static void addISListener(String placementId, InterstitialAdListener listener) {
    if (!TextUtils.isEmpty(placementId) && listener != null) {
      sISListeners.put(placementId, listener);
    }
  }

  /**
   * The listener is removed before the SDK banner is destroyed, so no later banner event for this
   * ID reaches it. Any exception, including one from a null adData, is only printed.
   */
  public static void destroyBanner(AdData adData) {
    try {
      String placementId = getPlacementId(adData);
      GalroVoLog.logD(TAG + "destroyBanner: " + placementId);
      sBannerListeners.remove(placementId);
      GalroVoMediation.destroyBanner(placementId);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  public static String getAppKey(AdData adData) {
    String appKey = adData.getString(PARAM_APP_KEY1);
    if (TextUtils.isEmpty(appKey)) {
      appKey = adData.getString(PARAM_APP_KEY2);
    }
    return appKey;
  }

  public static String getPlacementId(AdData adData) {
    String placementId = adData.getString(PARAM_PLACEMENT_ID1);
    if (TextUtils.isEmpty(placementId)) {
      placementId = adData.getString(PARAM_PLACEMENT_ID2);
    }
    return placementId;
  }

  /**
   * There are three outcomes. An empty app key fails at once with 1002 and "Missing required app
   * key." An already initialized SDK succeeds at once. Otherwise the listener waits in
   * sInitListeners until the callback's onInitSuccess or onInitFailed answers it. Any exception
   * fails with 1001.
   */
  @Override
  public void init(
      @NonNull AdData adData, @NonNull Context context, NetworkInitializationListener listener) {
    try {
      // Installs the callback again before initSDK, so init results go to this adapter's callback
      // and reach the waiting listeners.
      setListener();
      String appKey = getAppKey(adData);
      GalroVoLog.logD("start init SDK, app key: " + appKey);
      if (TextUtils.isEmpty(appKey)) {
        if (listener != null) {
          listener.onInitFailed(1002, "Missing required app key.");
        }
        return;
      }
      if (GalroVoMediation.isInit()) {
        if (listener != null) {
          listener.onInitSuccess();
        }
        return;
      }
      // The listener is added before initSDK is called, so a result delivered during that call
      // still finds it.
      if (listener != null) {
        sInitListeners.add(listener);
      }
      GalroVoMediation.initSDK(appKey);
    } catch (Throwable e) {
      if (listener != null) {
        listener.onInitFailed(1001, "Unknown Error.");
      }
    }
  }

  /**
   * Always passes the same static callback object, so calling this repeatedly has no further
   * effect.
   */
  public static void setListener() {
    GalroVoMediation.setMediationCallback(sListener);
  }

  @NonNull
  @Override
  public String getAdapterVersion() {
    return "3.2.6";
  }

  @Override
  public String getNetworkSDKVersion() {
    return GalroVoMediation.getVersion();
  }

  @Override
  public void setAdapterDebug(boolean debug) {
    GalroVoMediation.debug(debug);
  }

  /**
   * One callback serves every adapter instance. Each handler catches Throwable, so an exception
   * thrown by an ironSource listener does not pass back into the SDK.
   */
  private static final MediationCallback sListener =
      new MediationCallback() {

        @Override
        public void onBannerClick(String placementId) {
          try {
            GalroVoLog.logD(TAG + "onBannerClick: " + placementId);
            BannerAdListener listener = sBannerListeners.get(placementId);
            if (listener != null) {
              listener.onAdClicked();
            }
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onBannerLoadFailed(String placementId, Error error) {
          try {
            GalroVoLog.logD(TAG + "onBannerLoadFailed: " + placementId + ", error: " + error);
            // Uses remove rather than get: a failed load ends the placement's registration, so a
            // retry must add the listener again.
            BannerAdListener listener = sBannerListeners.remove(placementId);
            if (listener != null) {
              listener.onAdLoadFailed(
                  AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, error.getCode(), error.getMsg());
            }
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onBannerReady(String placementId) {
          try {
            GalroVoLog.logD(TAG + "onBannerReady: " + placementId);
            // Uses get, which keeps the listener registered so later click and impression events
            // still reach it.
            BannerAdListener listener = sBannerListeners.get(placementId);
            if (listener != null) {
              View adView = GalroVoMediation.showBanner(placementId);
              // A null view is reported as a no-fill load failure with code 1002, and the listener
              // stays in the map.
              if (adView == null) {
                listener.onAdLoadFailed(
                    AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 1002, "Failed to load banner");
                return;
              }
              // A view can have only one parent, so it is detached from any earlier parent first;
              // otherwise addView on the new container would throw.
              if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
              }

              ViewGroup container = new FrameLayout(adView.getContext());
              container.addView(adView);

              // With wrap-content and centered gravity, a banner view sized 320 by 50, for
              // example, keeps that size and sits centered in whatever space ironSource gives the
              // container.
              FrameLayout.LayoutParams params =
                  new FrameLayout.LayoutParams(
                      FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
              params.gravity = Gravity.CENTER;

              listener.onAdLoadSuccess(container, params);
            }
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onBannerShowFailed(String placementId, Error error) {
          try {
            GalroVoLog.logD(TAG + "onBannerShowFailed: " + placementId + ", error: " + error);
            // The failure is logged and the listener is dropped without being called.
            sBannerListeners.remove(placementId);
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onBannerShowed(String placementId) {
          try {
            GalroVoLog.logD("Banner ad onImpression: " + placementId);
            BannerAdListener listener = sBannerListeners.get(placementId);
            if (listener != null) {
              listener.onAdOpened();
            }
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onInitFailed(Error error) {
          try {
            GalroVoLog.logW(TAG + "SDK InitFailed: " + error);
            // Every waiting listener gets the SDK's code and message. The set is then cleared, so
            // each listener is answered once.
            for (NetworkInitializationListener listener : sInitListeners) {
              listener.onInitFailed(error.getCode(), error.getMsg());
            }
            sInitListeners.clear();
          } catch (Throwable throwable) {
          }
        }

        @Override
        public void onInitSuccess() {
          try {
            GalroVoLog.logD(TAG + "SDK InitSuccess");
            // Every waiting listener is told of success, and clearing afterwards keeps a later
            // init result from reaching them again.
            for (NetworkInitializationListener listener : sInitListeners) {
              listener.onInitSuccess();
            }
            sInitListeners.clear();
          } catch (Throwable throwable) {
          }
        }

        @Override
        public void onInterstitialClose(String placementid) {
          try {
            GalroVoLog.logD(TAG + "onInterstitialClose: " + placementid);
            // A close ends the interstitial's lifecycle for this placement, so the listener is
            // removed before onAdClosed is called.
            AdapterAdInteractionListener listener = sISListeners.remove(placementid);
            if (listener != null) {
              listener.onAdClosed();
              GalroVoLog.logD(TAG + "callback onInterstitialClose: " + placementid);
            }
          } catch (Throwable throwable) {
          }
        }

        @Override
        public void onInterstitialLoadFailed(String placementid, Error error) {
          try {
            GalroVoLog.logD(
                TAG + "onInterstitialLoadFailed: " + placementid + ", error: " + error);
            // Load failures use the internal error type, unlike banner load failures, which use
            // no-fill. The entry is removed, so a reload must register the listener again.
            AdapterAdListener listener = sISListeners.remove(placementid);
            if (listener != null) {
              listener.onAdLoadFailed(
                  AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, error.getCode(), error.getMsg());
              GalroVoLog.logD(TAG + "callback onInterstitialLoadFailed: " + placementid);
            }
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onInterstitialLoaded(String placementid) {
          try {
            GalroVoLog.logD(TAG + "onInterstitialLoaded: " + placementid);
            // Uses get, which keeps the listener for the open, open-failed and close events that
            // follow.
            AdapterAdListener listener = sISListeners.get(placementid);
            if (listener != null) {
              listener.onAdLoadSuccess();
              GalroVoLog.logD(TAG + "callback onInterstitialLoaded: " + placementid);
            }
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onInterstitialOpen(String placementid) {
          try {
            GalroVoLog.logD(TAG + "onInterstitialOpen: " + placementid);
            // An SDK open is reported to ironSource as two events, onAdOpened and then
            // onAdShowSuccess; the listener stays registered until close.
            InterstitialAdListener listener = sISListeners.get(placementid);
            if (listener != null) {
              listener.onAdOpened();
              listener.onAdShowSuccess();
              GalroVoLog.logD(TAG + "callback onInterstitialOpened: " + placementid);
            }
          } catch (Throwable throwable) {
          }
        }

        @Override
        public void onInterstitialOpenFailed(String placementid, Error error) {
          try {
            GalroVoLog.logD(
                TAG + "onInterstitialOpenFailed: " + placementid + ", error: " + error);
            // A failed show removes the listener, so no close event is delivered for this
            // placement afterwards.
            AdapterAdInteractionListener listener = sISListeners.remove(placementid);
            if (listener != null) {
              listener.onAdShowFailed(error.getCode(), error.getMsg());
              GalroVoLog.logD(TAG + "callback onAdShowFailed: " + placementid);
            }
          } catch (Throwable throwable) {
          }
        }
      };
}
