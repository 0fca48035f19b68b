/*
 * Static entry point of the SDK; each public method reads or records settings, then passes work to
 * objects reached through static fields such as u2bdu2bfu2c8.u2bc.ʻ, u2c9.u2bb.ʻ and
 * u2bbu2bfu2c8.u2bb.ʻ. Outcomes come back through static methods of u2bbu2bcu2bdu2beu2bfu2c8
 * rather than through exceptions. User consent and user id are kept as strings in SPManager under
 * "user_privacy" and "cdid". Banner state for each placement id lives in static maps on u2bdu2c8
 * that persist across calls. showBanner reports error 112 while u2bdu2bfu2c8.u2bc.ʻ holds no
 * configuration.
 */
package com.galrovo.sdk;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.galrovo.sdk.code.u2bbu2bcu2bdu2beu2bf;
import com.galrovo.sdk.code.u2bbu2bcu2bdu2beu2bfu2c8;
import com.galrovo.sdk.code.u2bbu2bcu2bdu2c8;
import com.galrovo.sdk.code.u2bbu2bcu2bfu2c8;
import com.galrovo.sdk.code.u2bbu2bcu2c8;
import com.galrovo.sdk.code.u2bbu2beu2bfu2c8;
import com.galrovo.sdk.code.u2bbu2beu2c8;
import com.galrovo.sdk.code.u2bbu2bfu2c8;
import com.galrovo.sdk.code.u2bcu2beu2c8;
import com.galrovo.sdk.code.u2bdu2beu2bfu2c8;
import com.galrovo.sdk.code.u2bdu2beu2c8;
import com.galrovo.sdk.code.u2bdu2bfu2c8;
import com.galrovo.sdk.code.u2bdu2c8;
import com.galrovo.sdk.code.u2c8;
import com.galrovo.sdk.code.u2c9;
import com.galrovo.sdk.common.Configuration;
import com.galrovo.sdk.common.LifeCycleManager;
import com.galrovo.sdk.common.util.ContextUtils;
import com.galrovo.sdk.common.util.SPManager;
import com.galrovo.sdk.common.util.log.DevLog;
import com.galrovo.sdk.common.util.log.LogSettings;
import com.galrovo.sdk.component.AdsFragment;
import com.galrovo.sdk.web.BaseWebView;
import com.galrovo.sdk.web.utils.WebUtils;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public class GalroVo {

    @Keep
    public interface MonetizeListener {

        /**
         * 初始化成功回调
         */
        void onInitSuccess();

        /**
         * 初始化失败回调
         */
        void onInitFailed(Error error);

        /*
        * Placement加载失败回调
        * */
        void onBannerLoadFailed(@NonNull String placementId, Error error);

        /*
        * 加载成功回调
        * */
        void onBannerReady(@NonNull String placementId);

        /**
         * Banner展示失败
         * 112 placementId不存在
         * 205 广告未加载
         * 同步错误code：206
         *
         **/
        void onBannerShowFailed(@NonNull String placementId, Error error);

        /**
         * 广告点击回调
         */
        void onBannerClick(@NonNull String placementId);

        /**
         * 互动广告打开失败
         * 302 展示出错
         */
        void onInterstitialOpenFailed(@NonNull String placementId, Error error);

        /*
        * 互动广告成功展示回调
        * */
        void onInterstitialOpen(@NonNull String placementId);

        /*
         * 互动广告关闭页面回调
         * */
        void onInterstitialClose(@NonNull String placementId);

        /**
         * 用户触发行为回调 interactive，privacy
         *
         * @param interaction 触发互动 {@link UserInteraction}
         */
        void onUserInteraction(@NonNull String placementId, @NonNull String interaction);
    }

    /**
     * Plain String constants rather than an enum, so a listener must compare the interaction
     * argument with equals.
     */
    @Keep
    public static class UserInteraction {
        /*
         * 接受隐私框
         */
        public static final String PRIVACY_ACCEPT = "PRIVACY_ACCEPT";
        /**
         * 拒绝隐私框
         */
        public static final String PRIVACY_DENY = "PRIVACY_DENY";

        /*
         * 点击互动元素
         */
        public static final String INTERACTIVE_CLICK = "INTERACTIVE_CLICK";
        /*
         * 用户进入游戏
         */
        public static final String INTERACTIVE_PLAY = "INTERACTIVE_PLAY";
    }

    /**
     * 设置回调
     *
     * @param listener 回调监听
     */
    public static void setListener(MonetizeListener listener) {
        // This static field is also written by GalroVoMediation.setMediationCallback, so
        // whichever call comes last replaces the other's listener.
        u2bbu2bcu2bdu2beu2bfu2c8.ʻ = listener;
    }

    /**
     * @param status true为用户同意隐私政策，false为用户拒绝隐私政策。
     *               <p>
     *               默认：隐私授权（setUserConsent）接口默认false。
     */
    public static void setUserConsent(boolean status) {
        DevLog.logD("\u02bb\u02bd\u02be\u02bf setUserConsent: " + status);
        // The latest choice is stored, so a withdrawal replaces an earlier "1".
        SPManager.getInstance().putString(ContextUtils.getApplication(), "user_privacy", status ? "1" : "0");
        // The event name sent to each ad follows the new choice, so accepting after a denial sends
        // privacy.accept.
        String event = status ? "privacy.accept" : "privacy.deny";
        u2c9 adManager = u2c9.u2bb.ʻ;
        // Only ads present in the u2c9.u2bb.ʻ map at this moment are notified, and null entries
        // are skipped; the isEmpty check just avoids the loop.
        if (!adManager.ʻ.isEmpty()) {
            for (u2bbu2bcu2bdu2beu2bf ad : adManager.ʻ.values()) {
                if (ad == null) {
                    continue;
                }
                WebUtils.reportWvEvent(ad, event);
            }
        }
    }

    /**
     * 获取用户隐私授权
     *
     * @return true为用户同意隐私政策，false为用户拒绝隐私政策。
     */
    public static boolean getUserConsent() {
        // Any stored value other than "1", including no value at all, reads as false, which gives
        // the documented default.
        return "1".equals(SPManager.getInstance().getString(ContextUtils.getApplication(), "user_privacy"));
    }

    /**
     * 设置用户ID
     *
     * @param uid 用户ID
     */
    public static void setUserId(String uid) {
        SPManager.getInstance().putString(ContextUtils.getApplication(), "cdid", uid);
        // The id is persisted first and u2bbu2bcu2bfu2c8.ʽ runs afterwards, on every call, whether
        // or not the id changed.
        u2bbu2bcu2bfu2c8.ʽ();
    }

    public static String getUserId() {
        return SPManager.getInstance().getString(ContextUtils.getApplication(), "cdid");
    }

    public static boolean isInit() {
        // Reads the static flag u2c8.ʻ directly; this neither starts nor waits for initialization.
        return u2c8.ʻ;
    }

    /**
     * 获取SDK版本
     * 格式为x.y.z
     * x重大版本
     * y主要版本
     * z补丁版本
     */
    public static String getVersion() {
        return "3.2.6";
    }

    /**
     * 调用SDK初始化
     *
     * @param appKey 应用的AppKey
     */
    public static void initSDK(String appKey) {
        u2bdu2bfu2c8 initManager = u2bdu2bfu2c8.u2bc.ʻ;
        boolean shouldInit;
        // Branches on ʻʼ: with 1 only u2bbu2bcu2bdu2beu2bfu2c8.ʻ() is called and nothing restarts,
        // with 0 a warning is logged, and any other value lets a non-empty key start a new
        // attempt.
        if (initManager.ʻʼ == 1) {
            u2bbu2bcu2bdu2beu2bfu2c8.ʻ();
            shouldInit = false;
        } else if (initManager.ʻʼ == 0) {
            // 0: init already in progress
            DevLog.logW("\u02bc\u02bd\u02bf" + " SDK has already in init process, please waiting for init result");
            shouldInit = false;
        } else if (!TextUtils.isEmpty(appKey)) {
            shouldInit = true;
        } else {
            u2bbu2bcu2bdu2beu2bfu2c8.ʻ(new Error(101, "AppKey is empty"));
            shouldInit = false;
        }
        if (shouldInit) {
            // Set to 0 before any further work, so a second initSDK arriving meanwhile takes the
            // warning branch instead of starting again.
            initManager.ʻʼ = 0;
            Configuration.setSdkKey(appKey);
            // With no current Activity, initManager.ʻʼ() is not called here; a lifecycle callback
            // built from u2bbu2beu2c8 is registered, initManager.ʼ is set, and ʻʼ stays 0.
            if (ContextUtils.getActivity() == null) {
                LifeCycleManager.getInstance().addOnActivityLifecycleCallback(new u2bbu2beu2c8(initManager));
                initManager.ʼ = true;
                DevLog.logW("\u02bc\u02bd\u02bf" + " Init return: No resumed Activity");
            } else {
                initManager.ʻʼ();
            }
        }
    }

    /**
     * Banner加载方法，使用无效尺寸
     *
     * @param placementId 广告位ID
     */
    public static void loadBanner(@NonNull String placementId) {
        // AdSize.INVALID, the 0x0 constant, is passed in place of a size.
        u2bdu2c8.ʻ(placementId, AdSize.INVALID);
    }

    /**
     * Banner加载方法
     *
     * @param placementId 广告位ID
     * @param adSize      广告尺寸
     */
    public static void loadBanner(@NonNull String placementId, @NonNull AdSize adSize) {
        u2bdu2c8.ʻ(placementId, adSize);
    }

    /**
     * Banner是否填充广告
     *
     * @param placementId 广告位ID
     */
    public static boolean isBannerReady(@NonNull String placementId) {
        return u2bdu2c8.ʼ(placementId);
    }

    /**
     * 展示Banner广告
     *
     * @param placementId 广告位ID
     */
    public static View showBanner(@NonNull String placementId) {
        try {
            // u2bcu2beu2c8.ʻ receives the id and API name before any check, so it also runs for
            // empty or unknown ids.
            u2bcu2beu2c8.ʻ(placementId, "showBanner");
            u2bbu2bcu2c8 placement;
            if (TextUtils.isEmpty(placementId)) {
                placement = null;
            } else {
                u2bdu2beu2bfu2c8 config = u2bdu2bfu2c8.u2bc.ʻ.ʻ;
                Map<String, u2bbu2bcu2c8> placements;
                // An empty map replaces a null configuration or a null placement map, so the
                // lookup below yields null and error 112 instead of throwing.
                if (config == null || (placements = config.ʽ) == null) {
                    placements = Collections.emptyMap();
                }
                placement = placements.get(placementId);
            }
            Error error;
            if (placement == null) {
                error = new Error(112, String.format("Get Placement %1s Empty", placementId));
            } else {
                // The show proceeds only while placement.ʻʼʾ is true; it is cleared further down
                // on this path, so a repeat call reports 205 unless the flag has been set true
                // again in between.
                if (placement.ʻʼʾ) {
                    Map<String, Boolean> showStates = u2bdu2c8.ʻ;
                    // u2c9.u2bb.ʻ.ʻ(id, false) runs only when this id has no entry in u2bdu2c8.ʻ
                    // and ʼʽʾ equals 2; the put below records an entry, so it runs at most once
                    // per id while that entry stays.
                    if (showStates.get(placementId) == null && placement.ʼʽʾ == 2) {
                        u2c9.u2bb.ʻ.ʻ(placementId, false);
                    }
                    showStates.put(placementId, Boolean.FALSE);
                    Map<String, u2bbu2bcu2bdu2beu2bf> bannerAds = u2bdu2c8.ʼ;
                    // The ad already held in u2bdu2c8.ʼ for this id is reused; a new one, with ʻʼ
                    // set true, is created only when none exists.
                    if (!bannerAds.containsKey(placementId)) {
                        u2bbu2bcu2bdu2beu2bf newAd = new u2bbu2bcu2bdu2beu2bf(ContextUtils.getApplication(),
                                placementId);
                        newAd.ʻʼ = true;
                        bannerAds.put(placementId, newAd);
                    }
                    u2bbu2bcu2bdu2beu2bf bannerAd = bannerAds.get(placementId);
                    bannerAd.ʻʼ(false);
                    placement.ʻʼʾ = false;
                    // The cast assumes u2bdu2c8.ʻʼ holds AdSize values; a missing entry gives
                    // null, which is passed to u2bdu2c8.ʻ(AdSize) as it is.
                    AdSize size = (AdSize) u2bdu2c8.ʻʼ.get(placementId);
                    // The view is taken before the branch and returned from either branch, so the
                    // caller gets it even when the listener setup below fails.
                    BaseWebView webView = bannerAd.getWebView();
                    // When u2bdu2c8.ʻ(size) is true the view is sized from the AdSize; otherwise
                    // u2bbu2beu2bfu2c8.ʼ(placement) is called and no layout params are set here.
                    if (u2bdu2c8.ʻ(size)) {
                        // Registers a u2bdu2beu2c8 layout listener on container.ʻ and keeps it in
                        // container.ʼ; exceptions are printed and ignored, so the size is still
                        // applied.
                        try {
                            u2bbu2bcu2bdu2beu2bf currentAd = bannerAds.get(placementId);
                            if (currentAd != null) {
                                currentAd.ʼʽʾ = false;
                                currentAd.ʾ();
                            }
                            BaseWebView adWebView = bannerAd.getWebView();
                            String adPlacementId = bannerAd.ʻ;
                            u2bdu2beu2c8 layoutListener = new u2bdu2beu2c8(adPlacementId, size, adWebView, bannerAd);
                            u2bbu2bcu2bdu2c8 container = bannerAd.ʾ;
                            container.ʻ.addOnLayoutChangeListener(layoutListener);
                            container.ʼ = layoutListener;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // Sentinels resolve here: a SMART_BANNER that was never resized gives the
                        // display width and ScreenUtils' auto height, while width -3 or height -4
                        // gives -1, the value of ViewGroup.LayoutParams.MATCH_PARENT.
                        int widthInPixels = size.getWidthInPixels(ContextUtils.getApplication());
                        int heightInPixels = size.getHeightInPixels(ContextUtils.getApplication());
                        webView.setLayoutParams(new ViewGroup.LayoutParams(widthInPixels, heightInPixels));
                    } else {
                        u2bbu2beu2bfu2c8.ʼ(placement);
                    }
                    return webView;
                }
                // Reached only when the placement exists but its ʻʼʾ flag is false.
                error = new Error(205, String.format("Placement %1s show failed: ", placementId) + "Not ready");
            }
            // Errors 112 and 205 both go to u2bbu2bcu2bdu2beu2bfu2c8.ʻʼ, and the method then
            // returns null.
            u2bbu2bcu2bdu2beu2bfu2c8.ʻʼ(placementId, error);
        } catch (Throwable e) {
            u2bbu2bcu2bdu2beu2bfu2c8.ʻʼ(placementId,
                    new Error(206, String.format("Placement %1s show failed: ", placementId) + e.getMessage()));
        }
        return null;
    }

    /**
     * 销毁Banner广告
     *
     * @param placementId 广告位ID
     */
    public static void destroyBanner(@NonNull String placementId) {
        u2bdu2c8.ʻ(placementId);
    }

    /**
     * 互动广告是否缓存完成
     *
     * @param placementId 广告位ID
     */
    public static boolean isInterstitialReady(@NonNull String placementId) {
        return u2c9.u2bb.ʻ.ʼ(placementId);
    }

    /**
     * 展示互动广告
     *
     * @param placementId 广告位ID
     */
    public static void showInterstitial(@NonNull String placementId) {
        // A null scenario is passed on.
        showInterstitial(placementId, null);
    }

    /**
     * 展示互动广告
     *
     * @param placementId 广告位ID
     * @param scenario    用户场景
     */
    public static void showInterstitial(@NonNull String placementId, String scenario) {
        u2bbu2bfu2c8 interstitialManager = u2bbu2bfu2c8.u2bb.ʻ;
        try {
            // The per-id AtomicBoolean in interstitialManager.ʻ is checked; a missing entry counts
            // as false, and while it is true the call returns silently without any callback.
            AtomicBoolean showing = interstitialManager.ʻ.get(placementId);
            if (showing == null || !showing.get()) {
                u2bcu2beu2c8.ʻ(placementId, "openInteractive");
                interstitialManager.ʼ(placementId, scenario, 0);
            }
        } catch (Throwable e) {
            // Exceptions become error 302 through u2bbu2bcu2bdu2beu2bfu2c8.ʻʽ; nothing is
            // rethrown.
            u2bbu2bcu2bdu2beu2bfu2c8.ʻʽ(placementId,
                    new Error(302, String.format("Interstitial %1s show failed: ", placementId) + e.getMessage()));
        }
    }

    /**
     * 展示互动广告-Fragment类型
     *
     * @param placementId 广告位ID
     */
    public static AdsFragment showInterstitialInFragment(@NonNull String placementId) {
        return showInterstitialInFragment(placementId, null);
    }

    /**
     * 展示互动广告-Fragment类型
     *
     * @param placementId 广告位ID
     * @param scenario    用户场景
     */
    public static AdsFragment showInterstitialInFragment(@NonNull String placementId, String scenario) {
        u2bbu2bfu2c8 interstitialManager = u2bbu2bfu2c8.u2bb.ʻ;
        AdsFragment fragment;
        try {
            // Unlike showInterstitial, no check of the showing flag is made, so the fragment is
            // requested even while that flag is true.
            u2bcu2beu2c8.ʻ(placementId, "showInteractiveInFragment");
            fragment = interstitialManager.ʻ(placementId, scenario, 0);
        } catch (Throwable e) {
            DevLog.logW("showInteractiveInFragment error: " + e.getMessage());
            u2bbu2bcu2bdu2beu2bfu2c8.ʻʽ(placementId,
                    new Error(302, String.format("Interstitial %1s show failed: ", placementId) + e.getMessage()));
            // After the 302 report null is returned, so callers must check the result before
            // adding the fragment.
            fragment = null;
        }
        return fragment;
    }

    /**
     * 设置SDK是否生产日志
     *
     * @param debug 日志开关
     */
    public static void debug(boolean debug) {
        LogSettings.setDebugEnabled(debug);
    }
}
