/*
 * Static ad layer between the game and the ad managers. onGameStart posts two full-screen
 * RelativeLayouts onto the activity's content frame: one for the banner and one for native ads.
 * onGameLoadOver resets the full-video timers and shows the banner, and onGameWindowShow/Close
 * swap the native ad. showAd first checks per-type cooldowns held in static elapsedRealtime
 * timestamps, then hands off to the interstitial manager or a video service. Results go back
 * through VideoRewardCallback, bridge callbacks and UnityNative events.
 */
package com.valrera.android.xsbusi;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.NativeAd;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.manager.ADBannerManager;
import com.valrera.android.sdk.manager.ADInterstitialManager;
import com.valrera.android.sdk.manager.ADNativeManager;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.manager.IAdVideoService;
import com.valrera.android.sdk.manager.NativeRender;
import com.valrera.android.sdk.manager.TrackingIOHelper;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class XSAdSdk {

    /**
     * Held weakly, so every user checks get() for null; they stay null until the runnable posted
     * by onGameStart has run.
     */
    public static WeakReference<RelativeLayout> adContainer;
    public static WeakReference<RelativeLayout> nativeContainer;

    /**
     * isMindError excludes this code and the next one, so such errors neither call onAdError nor
     * cancel the AdShowListenerTO timer.
     */
    public static final String LOADING_ERROR = "2005";
    public static final String LOADING_ERROR_RELOAD = "2008";
    /**
     * 5000 ms: AdShowListenerTO calls timeout after this delay unless startPlay, reward or a
     * qualifying error cancels it first.
     */
    private static final long AD_TIMEOUT = 1000 * 5;

    /**
     * The banner layout is added before the native layout, so the native layer is the later
     * FrameLayout child and draws on top. Any exception logs ERROR_BANNER and leaves the remaining
     * container unset.
     */
    public static void onGameStart(){
        //banner
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //创建banner容器
                try {
                    if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null) {
                        RelativeLayout container = new RelativeLayout(AdVideoHelper.mainActivity.get());
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        FrameLayout contentFrame = AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                        contentFrame.addView(container, params);
                        adContainer = new WeakReference<>(container);
                    }
                    if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null){
                        RelativeLayout nativeLayout = new RelativeLayout(AdVideoHelper.mainActivity.get());
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        FrameLayout contentFrame = AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                        contentFrame.addView(nativeLayout, params);
                        nativeContainer = new WeakReference<>(nativeLayout);
                    }
                } catch (Exception e) {
                    XSSDKDebug.onError("ERROR_BANNER");
                }
            }
        });
    }

    /**
     * 游戏加载完成
     */
    public static void onGameLoadOver(){
        //显示banner
        lastFullPlay = SystemClock.elapsedRealtime();
        // Both full-video timestamps restart at load end, so no full_video plays, and no fakefull
        // is tried, until their intervals have passed since loading finished.
        lastFakeFullPlay = SystemClock.elapsedRealtime();
        // If onGameStart's posted runnable has not run yet, adContainer is null and no banner is
        // shown.
        if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get()!=null && adContainer != null && adContainer.get() != null){
            AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ADBannerManager.getInstance().showBanner(-1,AdVideoHelper.mainActivity.get(),adContainer.get());
                }
            });
        }
    }

    /**
     * 展示广告，入参json格式
     * @param adDataStr
     */
    public static void showAd(String adDataStr){
        try {
            // Missing keys become empty strings through optString. Malformed JSON throws into the
            // empty catch, so no callback fires at all.
            JSONObject jsonObject = new JSONObject(adDataStr);
            AdData adData = new AdData();
            adData.setId(jsonObject.optString("ad_id"));
            adData.setType(jsonObject.optString("ad_type"));
            adData.setSource(jsonObject.optString("ad_source"));
            showAd(adData, new VideoRewardCallback() {
                @Override
                public void onAdOver() {
                    // Play, over and error events echo the original request JSON, while ad_cd
                    // sends the AdData serialized by fastjson.
                    BridgeHelper.getBridge().XSSdkCallback("ad_over", jsonObject.toString());
                }

                @Override
                public void onAdPlay() {
                    BridgeHelper.getBridge().XSSdkCallback("ad_play", jsonObject.toString());
                }

                @Override
                public void onAdError() {
                    BridgeHelper.getBridge().XSSdkCallback("ad_error", jsonObject.toString());
                }

                @Override
                public void onAdCD() {
                    BridgeHelper.getBridge().XSSdkCallback("ad_cd", JSON.toJSONString(adData));
                }

                @Override
                public void onAdOver(String data) {
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Timestamps in elapsedRealtime milliseconds. With 0, the elapsed term equals uptime, so the
     * first reward or interstitial passes unless its interval exceeds device uptime.
     */
    private static long lastRewardPlay = 0;
    private static long lastFullPlay = 0;
    private static long lastFakeFullPlay = 0;
    private static long lastInterShow = 0;

    /**
     * Seconds left: interval minus whole seconds since the last reward. For example, interval 30
     * and 12,500 ms elapsed gives 12 and then 18; the result goes negative once the cooldown is
     * over.
     */
    public static long getRewardCD() {
        return ServiceManager.getService(InitConfigService.class).getRewardAdInterval() - (SystemClock.elapsedRealtime() - lastRewardPlay)/1000;
    }

    /**
     * Returns false when the ad is blocked, and each type reacts differently. reward_video shows a
     * toast and calls onAdCD, interstitial calls onAdCD and sends ad_error with ec "0", and
     * full_video reports onAdOver. Other types always pass, and any exception also lets the ad
     * through.
     */
    private static boolean checkAdCD(AdData adData, VideoRewardCallback xsMediationAdSdkCallback ) {
        long lessTime = 0;
        try {
            if ("reward_video".equals(adData.getType())) {
                // Integer division truncates, so lessTime reaches 0 as soon as the full interval
                // has passed, and 0 is allowed.
                lessTime = ServiceManager.getService(InitConfigService.class).getRewardAdInterval() - (SystemClock.elapsedRealtime() - lastRewardPlay)/1000;
                if (lessTime > 0){
                    JSONObject object = new JSONObject();
                    object.put("msg", "视频冷却中，冷却倒计时："+lessTime);
                    BridgeHelper.getBridge().XSSdkCallback("toast", object.toString());
                    xsMediationAdSdkCallback.onAdCD();
                    return false;
                }
            }
            else if ("interstitial".equals(adData.getType())){
                lessTime = ServiceManager.getService(InitConfigService.class).getInterAdInterval() - (SystemClock.elapsedRealtime() - lastInterShow)/1000;
                if (lessTime > 0){
                    xsMediationAdSdkCallback.onAdCD();
                    try {
                        JSONObject object = new JSONObject();
                        object.put("source", adData.getSource());
                        object.put("ad_type", adData.getType());
                        object.put("ec","0");
                        object.put("time",""+lessTime);
                        UnityNative.OnEventString("ad_error",object.toString());
                    }catch (Exception e){

                    }
                    return false;
                }
            }
            else if ("full_video".equals(adData.getType())){
                lessTime = ServiceManager.getService(InitConfigService.class).getFullInterval() - (SystemClock.elapsedRealtime() - lastFullPlay)/1000;

                if (lessTime > 0){
                    // A full video on cooldown is reported to the caller as finished, then a
                    // fake-full interstitial may be shown in its place.
                    xsMediationAdSdkCallback.onAdOver();
                    tryShowFakeFull(adData);
                    return false;
                }
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * The fake-full interstitial has its own interval, counted from lastFakeFullPlay. That
     * timestamp is stamped in showInterstitial's adShow, not here.
     */
    private static void tryShowFakeFull(AdData adData) {
        long lessTime = ServiceManager.getService(InitConfigService.class).getFakeFullInterval() - (SystemClock.elapsedRealtime() - lastFakeFullPlay)/1000;
        if (lessTime > 0){
            return;
        }
        // Retypes the caller's AdData object in place, so adShow recognizes it and stamps
        // lastFakeFullPlay instead of lastInterShow.
        adData.setType("fakefull");
        // The callback does nothing, because the caller was already answered with onAdOver.
        showInterstitial(adData, new VideoRewardCallback() {
            @Override
            public void onAdPlay() {

            }

            @Override
            public void onAdOver() {

            }

            @Override
            public void onAdError() {

            }

            @Override
            public void onAdCD() {

            }

            @Override
            public void onAdOver(String data) {

            }
        });
    }

    /**
     * 展示广告
     * @param adData
     */
    public static void showAd(AdData adData, VideoRewardCallback xsMediationAdSdkCallback) {
        // The cooldown check runs before routing. Interstitials skip the video-service lookup, and
        // every other type needs an IAdVideoService from AdVideoHelper.
        if (!checkAdCD(adData, xsMediationAdSdkCallback)){
            return;
        }
        if ("interstitial".equals(adData.getType())){
            showInterstitial(adData, xsMediationAdSdkCallback);
            return;
        }
        IAdVideoService adVideoService = AdVideoHelper.getInstance().getAdVideoService(adData);
        if (adVideoService == null) {
            XSSDKDebug.onError("ERROR_ADVIDEOSERVICE_NULL:"+JSON.toJSONString(adData));
            xsMediationAdSdkCallback.onAdError();
            return;
        }
        showAd(adData, xsMediationAdSdkCallback, adVideoService);
    }

    /**
     * Uses a plain listener with no timeout watchdog. adShow stamps the matching cooldown
     * timestamp and reports interstitial_show with the source id. A null activity reference throws
     * into the catch, which reports onAdError.
     */
    private static void showInterstitial(AdData adData, VideoRewardCallback xsMediationAdSdkCallback) {
        try {
            JSONObject object = new JSONObject();
            object.put("source", adData.getSource());
            object.put("ad_type", adData.getType());
            ADInterstitialManager.getInstance().showInterstitial(AdVideoHelper.mainActivity.get(), adData, new OnAdShowListner() {
                @Override
                public void adShow(AdData adData) {
                    try {
                        if ("fakefull".equals(adData.getType())){
                            lastFakeFullPlay = SystemClock.elapsedRealtime();
                        }
                        else{
                            lastInterShow = SystemClock.elapsedRealtime();
                        }
                        xsMediationAdSdkCallback.onAdPlay();
                        try {
                            object.put("sourceid",adData.getAdSourceId());
                        }catch (Exception e){}

                        UnityNative.OnEventString("interstitial_show",object.toString());
                    }catch (Exception e){}
                }

                @Override
                public void startPlay(AdData adData) {

                }

                @Override
                public void reward(boolean isReward, AdData adData) {
                }

                @Override
                public void error(String errorCode, AdData adData) {
                    try {
                        // Loading errors 2005 and 2008 are silent here, and the caller gets no
                        // callback for them.
                        if (isMindError(errorCode)){
                            xsMediationAdSdkCallback.onAdError();
                            object.put("ec",errorCode);
                            UnityNative.OnEventString("interstitial_error",object.toString());
                        }
                    }catch (Exception e){}
                }

                @Override
                public void timeout(AdData adData) {
                }
            });
        }catch (Exception e){
            try {
                xsMediationAdSdkCallback.onAdError();
            }catch (Exception e1){

            }
        }
    }

    /**
     * Sends ad_show before asking the service to show. The AdShowListenerTO starts its 5 s timer
     * when it is built, so startPlay, reward or a qualifying error must arrive within that time or
     * timeout reports onAdError.
     */
    public static void showAd(AdData adData, VideoRewardCallback xsMediationAdSdkCallback, IAdVideoService adVideoService) {
        try {
            JSONObject object = new JSONObject();
            object.put("source", adData.getSource());
            object.put("ad_type", adData.getType()  );
            object.put("ad_video", adVideoService.getVideoType());
            UnityNative.OnEventString("ad_show",object.toString());
            adVideoService.showVideo(AdVideoHelper.mainActivity.get(), adData, new AdShowListenerTO(adData) {
                @Override
                public void startPlay(AdData adData) {
                    // Each override calls super first so the base class cancels the pending
                    // timeout.
                    super.startPlay(adData);
                    try {
                        if (xsMediationAdSdkCallback != null)
                            xsMediationAdSdkCallback.onAdPlay();
                        try {
                            object.put("sourceid",adData.getAdSourceId());
                        }catch (Exception e){}
                        UnityNative.OnEventString("ad_play",object.toString());
                        // Reports the play event to TrackingIOHelper, passing source, type and
                        // source id.
                        TrackingIOHelper.report(adData.getSource(), adData.getType(), adData.getAdSourceId());
                    }catch (Exception e){}
                }

                @Override
                public void reward(boolean isReward, AdData data) {
                    super.reward(isReward, data);
                    try {
                        // the type checked is the requested ad's, not the one reported back
                        if ("reward_video".equals(adData.getType())){
                            lastRewardPlay = SystemClock.elapsedRealtime();
                            GameDataService.onRewardVideoOver();
                        }
                        // Stamped on every rewarded completion, whatever the type, so any finished
                        // video also restarts the full-video cooldown.
                        lastFullPlay = SystemClock.elapsedRealtime();
                        if (xsMediationAdSdkCallback!= null)
                            xsMediationAdSdkCallback.onAdOver();

                        // Both onAdOver variants are called in turn. If data is null, the
                        // exception is swallowed after the first one has already fired.
                        if (xsMediationAdSdkCallback!=null)
                            xsMediationAdSdkCallback.onAdOver(data.getAdSourceId());

                    }catch (Exception e){}
                }

                @Override
                public void error(String errorCode, AdData adData) {
                    super.error(errorCode, adData);
                    try {
                        // A 2005 or 2008 error is ignored here, and the base class also keeps the
                        // timer running. Five seconds later timeout therefore fires and reports
                        // onAdError.
                        if (isMindError(errorCode)){

                            if (xsMediationAdSdkCallback != null)
                                xsMediationAdSdkCallback.onAdError();

                            object.put("ec",errorCode);
                            UnityNative.OnEventString("ad_error",object.toString());
                        }
                    }catch (Exception e){}
                }

                @Override
                public void timeout(AdData adData) {
                    super.timeout(adData);
                    try {

                        UnityNative.OnEventString("ad_timeout",object.toString());
                        if (xsMediationAdSdkCallback != null)
                            xsMediationAdSdkCallback.onAdError();
                    }catch (Exception e){}
                }
            });
        }catch (Exception e){
            try {
                xsMediationAdSdkCallback.onAdError();
            }catch (Exception e1){

            }
        }
    }

    /**
     * new Handler() binds to the looper of the thread that initializes XSAdSdk. onGameStart's
     * runnable runs on that thread.
     */
    private static Handler mHandler = new Handler();
    /**
     * Needs the banner switch on and the native container built. On the UI thread it drops any
     * previous native ad and fetches one for source. It then adds a full-width ATNativeAdView,
     * NATIVE_AD_HEIGHT tall and aligned to the bottom, before rendering and preparing it.
     */
    public static void onGameWindowShow(int source,int type){
        if (!ServiceManager.getService(InitConfigService.class).isBannerOpen()) return;
        if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get()!=null && nativeContainer != null && nativeContainer.get() != null) {

            AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        cleanNativeAd();
                        nativeAd = ADNativeManager.getInstance().getNativeAd(AdVideoHelper.mainActivity.get(),source);
                        if (nativeAd != null){
                            NativeRender nativeRender = new NativeRender(AdVideoHelper.mainActivity.get());
                            nativeAdView = new ATNativeAdView(AdVideoHelper.mainActivity.get());
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ADNativeManager.NATIVE_AD_HEIGHT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            nativeContainer.get().addView(nativeAdView, params);
                            try {
                                // A failed render is swallowed, and prepare still runs on the
                                // view.
                                nativeAd.renderAdView(nativeAdView, nativeRender);
                            }catch (Exception e){

                            }
                            nativeAd.prepare(nativeAdView);
                            // Posted so it runs after layout, setting the height on the layout
                            // params the view then holds.
                            nativeAdView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ViewGroup.LayoutParams params = nativeAdView.getLayoutParams();
                                        params.height = ADNativeManager.NATIVE_AD_HEIGHT;
                                        nativeAdView.setLayoutParams(params);
                                    }catch (Exception e){}
                                }
                            });
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }
    /**
     * The single current native view and ad, replaced on each show and cleared by cleanNativeAd.
     */
    private static ATNativeAdView nativeAdView;
    private static NativeAd nativeAd;
    /**
     * Gated by the same banner switch as show, so native ads are not removed while that switch is
     * off.
     */
    public static void onGameWindowClose(int source,int type){

        if (!ServiceManager.getService(InitConfigService.class).isBannerOpen()) return;
        if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get()!=null){
            AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cleanNativeAd();
                }
            });
        }
    }

    /**
     * Clears the whole native container, not only the ad view, then destroys the ad. Both fields
     * are nulled even on error, so repeated calls do nothing.
     */
    private static void cleanNativeAd() {
        if (nativeAdView != null){
            try {
                if (nativeContainer != null && nativeContainer.get() != null)
                    nativeContainer.get().removeAllViews();
            }catch (Exception e){}
            nativeAdView = null;
        }

        if (nativeAd != null){
            try {
                nativeAd.destory();
            }catch (Exception e){}
            nativeAd = null;
        }
    }

    /**
     * Passes null to cleanBannerShow when the banner container was never created or has been
     * collected.
     */
    public static void onGameDestroyed(){
        ADBannerManager.getInstance().cleanBannerShow(adContainer != null ? adContainer.get() : null);
        cleanNativeAd();
    }

    /**
     * 判断错误是否满足返回强制CD的条件
     * @param errorCode
     * @return
     */
    public static boolean isMindError(String errorCode) {
        // True for every code other than 2005 and 2008, including null. For example, "2005" gives
        // false, and the error is treated as a loading error that is not reported.
        return !LOADING_ERROR.equals(errorCode) && !LOADING_ERROR_RELOAD.equals(errorCode);
    }



    /**
     * In the video path, onAdOver() and onAdOver(String) both fire on reward; the interstitial
     * path uses only onAdPlay and onAdError.
     */
    public interface VideoRewardCallback{
        void onAdPlay();
        void onAdOver();
        void onAdError();
        void onAdCD();
        void onAdOver(String data);
    }

    /**
     * Events raised by the interstitial manager and video services for one show request.
     */
    public interface OnAdShowListner{
        void adShow(AdData adData);
        void startPlay(AdData adData);
        void reward(boolean isReward, AdData adData);
        void error(String errorCode, AdData adData);
        void timeout(AdData adData);
    }

    /**
     * A base listener with a watchdog: the timer starts in the constructor, so create one only
     * right before showing.
     */
    public static class AdShowListenerTO implements OnAdShowListner{

        /**
         * Each instance has its own main-looper Handler. removeCallbacksAndMessages(null) then
         * clears only this listener's timeout, and timeout runs on the UI thread.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());
        public AdShowListenerTO(AdData data){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Calls through this, so a subclass's overridden timeout runs.
                    AdShowListenerTO.this.timeout(data);
                }
            },AD_TIMEOUT);
        }

        @Override
        public void adShow(AdData adData) {
        }

        @Override
        public void startPlay(AdData adData) {
            mHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void reward(boolean isReward, AdData adData) {
            mHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void error(String errorCode, AdData adData) {
            // Loading errors leave the timer running, so they end in timeout.
            if (isMindError(errorCode)){
                mHandler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public void timeout(AdData adData) {

        }

    }
}
