/*
 * Requests, shows and loads rewarded video ads, and preloads native ads, through the mediation
 * SDK's static RewardAd and NativeAd entry points. Each caller's RewardAdCallback is kept in the
 * static rewardCallbacks map, keyed by ad id. requestRewardAd registers the callback, then either
 * shows an ad that is already ready or loads one and shows it once it has loaded. SDK show, click,
 * finish and error events go to the registered callback, and finish and error also remove it, so
 * each registration ends once. Loaded native ads are stored in nativeAdResponses by ad id.
 */
package com.miritix.camera.android.ad;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.android.shoot.utils.PrefsUtil;
import com.zyt.mediation.AdParam;
import com.zyt.mediation.NativerAdListener;
import com.zyt.mediation.NativerAdResponse;
import com.zyt.mediation.RewardAdLoadListener;
import com.zyt.mediation.RewardAdResponse;
import com.zyt.mediation.RewardAdShowListener;

import java.util.HashMap;
import java.util.Map;

import mobi.android.NativeAd;
import mobi.android.RewardAd;

public class RewardAdManager {

    /**
     * Holds one callback per ad id. A newer request for the same id replaces the older callback,
     * so only the latest caller receives events.
     */
    public static Map<String, RewardAdCallback> rewardCallbacks =  new HashMap<>();

    /**
     * Filled only by loadNativeAd on success, and a later load for the same id overwrites the
     * entry. Nothing here removes entries.
     */
    public static Map<String, NativerAdResponse> nativeAdResponses =  new HashMap<>();

    /**
     * The callback is registered before show or load so that the SDK events that follow can find
     * it. Both branches register the same way, since removing and then putting has the same effect
     * as putting. A ready ad is shown at once; otherwise it is loaded, and onLoaded plays it.
     */
    public static void requestRewardAd(String adId, RewardAdCallback adLoadListener){
        if (RewardAd.isReady(adId)) {
            AppLogger.logError("CAMERA_APP_AD请求激励视频:isReady" + adId);
            if(rewardCallbacks.containsKey(adId)){
                rewardCallbacks.remove(adId);
                rewardCallbacks.put(adId, adLoadListener);
            }else{
                rewardCallbacks.put(adId, adLoadListener);
            }
            showRewardAd(adId);
        }else{
            if(rewardCallbacks.containsKey(adId)){
                rewardCallbacks.remove(adId);
                rewardCallbacks.put(adId, adLoadListener);
            }else{
                rewardCallbacks.put(adId, adLoadListener);
            }
            loadRewardAd(adId);
        }
    }

    public static void playRewardAd(String adId){
        showRewardAd(adId);
    }

    /**
     * On success the ad is played immediately. On error the registered callback is notified once
     * and then removed; with no callback registered, the error is ignored.
     */
    public static void loadRewardAd(final String adId){
        AppLogger.logError("CAMERA_APP_AD请求激励视频:" + adId);
        RewardAd.loadAd(adId, new RewardAdLoadListener() {
            @Override
            public void onLoaded(String adId1, RewardAdResponse response) {
                playRewardAd(adId);
            }

            @Override
            public void onError(String adId0, String errorMsg) {
                if (rewardCallbacks != null && rewardCallbacks.get(adId) != null) {
                    rewardCallbacks.get(adId).onError(adId, adId0);
                    rewardCallbacks.remove(adId);
                }
            }
        });
    }


    /**
     * Callbacks are looked up by the adId given here, not by the id the SDK listener reports. Show
     * and click leave the callback registered, because a finish event is expected later.
     */
    public static void showRewardAd(final String adId){
        RewardAd.show(adId, new RewardAdShowListener() {
            @Override
            public void onADFinish(String adId0, boolean rewarded) {
                if (rewardCallbacks != null && rewardCallbacks.get(adId) != null) {
                    // Finish notifies the callback, removes it and adds one to the WatchAdTimes
                    // preference. This happens only when a callback was registered, so shows that
                    // nobody requested are not counted; for example, a stored 4 becomes 5.
                    rewardCallbacks.get(adId).onAdFinish(adId, rewarded);
                    rewardCallbacks.remove(adId);
                    PrefsUtil.putInt("WatchAdTimes",PrefsUtil.getInt("WatchAdTimes") + 1);
                }
            }

            @Override
            public void onADShow(String adId0) {
                if (rewardCallbacks != null && rewardCallbacks.get(adId) != null) {
                    rewardCallbacks.get(adId).onAdShow(adId);
                }
            }

            @Override
            public void onADClick(String adId0) {
                if (rewardCallbacks != null && rewardCallbacks.get(adId) != null) {
                    rewardCallbacks.get(adId).onAdClick(adId);
                }
            }
        });
    }


    /**
     * Width is the screen width converted by ScreenUtil.pxToDp minus paddingSize; for example, 360
     * with a padding of 32 gives 328. Error, close and click events are ignored, so a failed load
     * leaves any earlier response for that id in place.
     */
    public static void loadNativeAd(final String adId,int paddingSize){
        AdParam adParam = AdParam.create().setSize((ScreenUtil.pxToDp(ScreenUtil.getScreenWidth(CameraApp.getApplication())) - paddingSize), -2.0F).build();
        NativeAd.loadAd(adId, adParam, new NativerAdListener() {
            @Override
            public void onAdLoaded(String adId0, NativerAdResponse nativerAdResponse) {
                nativeAdResponses.put(adId,nativerAdResponse);
            }

            @Override
            public void onError(String adId0, String s1) {
            }

            @Override
            public void onAdClosed(String adId0) {
            }

            @Override
            public void onAdClicked(String adId0) {
            }
        });
    }


    public interface RewardAdCallback{

        /*
        广告点击
         */
        void onAdClick(String adId);

        /*
        广告展示
         */
        void onAdShow(String adId);

        /**
         * rewarded comes straight from the SDK's finish event, and after this call the manager
         * drops the callback.
         */
        void onAdFinish(String adId, boolean rewarded);

        /*
        请求出错
         */
        void onError(String adId, String errorMsg);
    }
}
