package com.galrovo.sdk;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * An implementation is installed by GalroVoMediation.setMediationCallback, which replaces any
 * GalroVo listener. It has no onUserInteraction callback but adds onBannerShowed and the
 * interstitial load callbacks.
 */
@Keep
public interface MediationCallback {

    /**
     * 初始化成功回调
     */
    void onInitSuccess();

    /**
     * 初始化失败回调
     */
    void onInitFailed(Error error);

    /*
     * Banner加载成功回调
     * */
    void onBannerReady(@NonNull String placementId);

    /**
     * Banner加载失败回调
     * */
    void onBannerLoadFailed(@NonNull String placementId, Error error);


    /**
     * Banner展示失败
     * 112 placementId不存在
     * 205 广告未加载
     * 同步错误code：206
     *
     **/

    void onBannerShowFailed(@NonNull String placementId, Error error);

    /**
     * banner展示回调
     */
    void onBannerShowed(@NonNull String placementId);

    /**
     * 广告点击回调
     */
    void onBannerClick(@NonNull String placementId);

    /*
     * 互动广告加载成功回调
     * */
    void onInterstitialLoaded(@NonNull String placementId);

    /*
     * 互动广告加载失败回调
     * 204 广告未填充 no_ad
     * */
    void onInterstitialLoadFailed(@NonNull String placementId, Error error);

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
}
