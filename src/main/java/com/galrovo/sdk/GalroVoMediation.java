package com.galrovo.sdk;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.galrovo.sdk.code.u2bbu2bcu2bdu2beu2bfu2c8;
import com.galrovo.sdk.code.u2bbu2bcu2c8;
import com.galrovo.sdk.code.u2bbu2bfu2c8;
import com.galrovo.sdk.code.u2bcu2bdu2beu2bfu2c8;
import com.galrovo.sdk.code.u2bcu2beu2c8;
import com.galrovo.sdk.code.u2bdu2beu2bfu2c8;
import com.galrovo.sdk.code.u2bdu2bfu2c8;
import com.galrovo.sdk.code.u2bfu2c8;
import com.galrovo.sdk.common.util.log.DevLog;

import java.util.Collections;
import java.util.Map;

@Keep
public final class GalroVoMediation {

    /**
     * An empty or null value means mediation mode is off.
     */
    private static String mMediationSource = "";

    /**
     * 是否是聚合模式
     *
     * @return 已设置聚合源时为true
     */
    public static boolean isMediationMode() {
        return !TextUtils.isEmpty(mMediationSource);
    }

    /**
     * 设置混合调解数据源
     *
     * @param mediationSource 混合调解数据源标识
     */
    public static void setMediationSource(String mediationSource) {
        mMediationSource = mediationSource;
    }

    /**
     * 获取当前游戏的聚合源
     *
     * @return mediationSource
     */
    public static String getMediationSource() {
        return mMediationSource;
    }

    /**
     * 混合调解回调
     *
     * @param mediationCallback 回调
     */
    public static void setMediationCallback(MediationCallback mediationCallback) {
        // The callback is stored on the interstitial manager and also wrapped into the listener
        // field that GalroVo.setListener writes. Any MonetizeListener is therefore replaced,
        // and passing null clears both.
        u2bbu2bfu2c8.u2bb.ʻ.ʼ = mediationCallback;
        if (mediationCallback == null) {
            if (u2bbu2bcu2bdu2beu2bfu2c8.ʻ != null) {
                u2bbu2bcu2bdu2beu2bfu2c8.ʻ = null;
            }
        } else {
            u2bbu2bcu2bdu2beu2bfu2c8.ʻ = new u2bfu2c8(mediationCallback);
        }
    }

    /**
     * 是否初始化成功
     *
     * @return true成功，false未成功
     */
    public static boolean isInit() {
        return GalroVo.isInit();
    }

    /**
     * 获取SDK版本
     * 格式为x.y.z
     * x重大版本
     * y主要版本
     * z补丁版本
     */
    public static String getVersion() {
        return GalroVo.getVersion();
    }

    /**
     * 调用SDK初始化
     *
     * @param appKey 应用的AppKey
     */
    public static void initSDK(String appKey) {
        GalroVo.initSDK(appKey);
    }

    /**
     * Banner加载方法
     *
     * @param placementId 广告位ID
     * @param adSize      广告尺寸
     */
    public static void loadBanner(@NonNull String placementId, @NonNull AdSize adSize) {
        GalroVo.loadBanner(placementId, adSize);
    }

    /**
     * Banner是否填充广告
     *
     * @param placementId 广告位ID
     */
    public static boolean isBannerReady(@NonNull String placementId) {
        return GalroVo.isBannerReady(placementId);
    }

    /**
     * 展示Banner广告
     *
     * @param placementId 广告位ID
     */
    public static View showBanner(@NonNull String placementId) {
        return GalroVo.showBanner(placementId);
    }

    /**
     * 销毁Banner广告
     *
     * @param placementId 广告位ID
     */
    public static void destroyBanner(@NonNull String placementId) {
        GalroVo.destroyBanner(placementId);
    }

    /**
     * 互动加载方法
     *
     * @param placementId 广告位ID
     */
    public static void loadInterstitial(@NonNull String placementId) {
        u2bbu2bfu2c8 interstitialManager = u2bbu2bfu2c8.u2bb.ʻ;
        try {
            u2bcu2beu2c8.ʻ(placementId, "loadInterstitial");
            u2bbu2bcu2c8 placement;
            if (TextUtils.isEmpty(placementId)) {
                placement = null;
            } else {
                u2bdu2beu2bfu2c8 config = u2bdu2bfu2c8.u2bc.ʻ.ʻ;
                Map<String, u2bbu2bcu2c8> placements;
                if (config == null || (placements = config.ʽ) == null) {
                    placements = Collections.emptyMap();
                }
                placement = placements.get(placementId);
            }
            // placement is dereferenced only when no error comes back. If null were ever returned
            // for a missing placement, the NullPointerException would be caught below and reported
            // as 204.
            Error error = u2bcu2bdu2beu2bfu2c8.ʻ(placementId, placement, 0);
            if (error != null) {
                u2bbu2bcu2bdu2beu2bfu2c8.ʻ(placementId, error, interstitialManager.ʼ);
            } else if (placement.ʽʾ) {
                u2bbu2bcu2bdu2beu2bfu2c8.ʻ(placementId, interstitialManager.ʼ);
            } else {
                interstitialManager.ʻʼ(placement);
            }
        } catch (Throwable e) {
            // Any throwable during the load is reported as 204 through the mediation callback.
            u2bbu2bcu2bdu2beu2bfu2c8.ʻ(placementId,
                    new Error(204, String.format("Placement %1s load no fill: ", placementId) + e.getMessage()),
                    interstitialManager.ʼ);
        }
    }

    /**
     * 互动广告是否缓存完成
     *
     * @param placementId 广告位ID
     * @return True: Loaded
     * <p>
     * False : Not Loaded
     */
    public static boolean isInterstitialReady(@NonNull String placementId) {
        // The log always says true, whatever isMediationMode returns.
        DevLog.logD("isInterstitialReadyImp: " + placementId + ", mediationMode: true");
        u2bbu2bcu2c8 placement;
        if (TextUtils.isEmpty(placementId)) {
            placement = null;
        } else {
            u2bdu2beu2bfu2c8 config = u2bdu2bfu2c8.u2bc.ʻ.ʻ;
            Map<String, u2bbu2bcu2c8> placements;
            if (config == null || (placements = config.ʽ) == null) {
                placements = Collections.emptyMap();
            }
            placement = placements.get(placementId);
        }
        // Only the placement flag is read here. GalroVo.isInterstitialReady uses a different
        // check.
        return placement != null && placement.ʽʾ;
    }

    /**
     * 展示互动广告
     *
     * @param placementId 广告位ID
     */
    public static void showInterstitial(@NonNull String placementId) {
        // No scenario is passed.
        GalroVo.showInterstitial(placementId);
    }

    /**
     * 设置SDK是否生产日志
     *
     * @param debug 日志开关
     */
    public static void debug(boolean debug) {
        GalroVo.debug(debug);
    }

    private GalroVoMediation() {
    }
}
