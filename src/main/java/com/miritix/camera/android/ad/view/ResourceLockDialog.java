/*
 * Shows a dialog that unlocks a store, filter or live-filter resource either by watching a
 * rewarded video or by opening the subscription screen. A caller hands in the item and a callback
 * through openAd, which fills the preview icon, shows the dialog and starts preloading the ad.
 * Tapping the video button shows the ad if RewardAd reports it ready; otherwise it loads the ad
 * and lets loadListener show it once loaded. When the ad finishes, showListener reports success to
 * the callback and dismisses the dialog, and onDismiss clears the callback and the reward flag so
 * the instance can be reused.
 */
package com.miritix.camera.android.ad.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.miritix.camera.android.ad.util.AdDismissCallback;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.filter.FilterBean;
import com.miritix.camera.android.database.livefilter.FilterResources;
import com.miritix.camera.android.database.livefilter.LiveFilterBean;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.filter.utils.FilterPluginLoader;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.bumptech.glide.Glide;
import com.sq.magic.camera.R;
import com.zyt.mediation.RewardAdLoadListener;
import com.zyt.mediation.RewardAdResponse;
import com.zyt.mediation.RewardAdShowListener;

import mobi.android.RewardAd;

/**
 * 资源解锁 Dialog：观看激励视频或开通会员
 */
public class ResourceLockDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private final Context context;
    private ImageView resourceIcon;
    private boolean adLoaded;
    /**
     * True while a load started from the video button is in flight, so repeated taps cannot start
     * further loads; either load outcome clears it.
     */
    private boolean loading;
    /**
     * Tells loadListener to show the ad as soon as it loads; only the video-button path sets it,
     * so the preload from openAd just loads.
     */
    private boolean pendingShow;
    /**
     * Callback given to openAd, also used as a once-only guard: onADFinish acts only while it is
     * non-null, and dismissal sets it to null.
     */
    private AdDismissCallback adListener;
    /**
     * Set once the reward has been handed out, so a load that finishes afterwards does not show a
     * second ad; reset on dismiss.
     */
    private boolean rewardGranted;

    public ResourceLockDialog(@NonNull Context context) {
        super(context, R.style.gigGuideTheme);
        this.context = context;
        initContent();
    }

    private void initContent() {
        View view = LayoutInflater.from(context).inflate(R.layout.resource_lock_dialog, null);
        setContentView(view);
        // The back key closes the dialog, but touches outside it do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
        bindViews(view);
    }

    private void bindViews(View view) {
        view.findViewById(R.id.close_img).setOnClickListener(this);
        view.findViewById(R.id.watch_video).setOnClickListener(this);
        view.findViewById(R.id.join_vip).setOnClickListener(this);
        this.resourceIcon = view.findViewById(R.id.resource_icon);
    }

    @Override
    public void onClick(View view) {
        final int vId = view.getId();
        if (vId == R.id.close_img) {
            dismiss();
            EventTracker.trackEvent(context, "VipDownloadClose");
        } else if (vId == R.id.join_vip) {
            SubscribeActivity.startActivity(context, 24);
        } else if (vId == R.id.watch_video) {

            // A load is already running and will show the ad itself, so the extra tap is ignored.
            if (loading) return;
            if (RewardAd.isReady("05010")) {
                showRewardAd();
                EventTracker.trackEvent(context, "UnlockCli");
            } else {
                // 广告未就绪：加载完成后再自动展示
                loading = true;
                pendingShow = true;
                RewardAd.loadAd("05010", loadListener);
            }
        }
    }

    private void showRewardAd() {
        EventTracker.trackEventLabel(CameraApp.getApplication(), "AdShow", "unlock_resource_ad");
        RewardAd.show("05010", showListener);
    }

    public void openAd(Context context, Object mOnCreateId, AdDismissCallback listener) {
        EventTracker.trackEventValue(CameraApp.getApplication(), "adpage_attached_to_window_pv", "ResourceLockAd", "05010");
        this.adListener = listener;
        loadPreview(context, mOnCreateId);
        show();
        // Preloads the ad so the video button can usually show it at once; pendingShow is left
        // unchanged, so this load alone does not open the ad.
        RewardAd.loadAd("05010", loadListener);
    }

    private void loadPreview(Context context, Object mOnCreateId) {
        if (mOnCreateId instanceof DbStoreBean) {
            DbStoreBean item = (DbStoreBean) mOnCreateId;
            // Filter packages use the effect image as the preview. This branch returns before the
            // VipDownloadEnt event, which every other case logs, including unmatched types that
            // get no image.
            if (StoreUtil.getResourceType(item.getPackageName()) == ResourceType.FILTER) {
                Glide.with(context).load(item.getEffectUrl()).into(resourceIcon);
                return;
            } else {
                Glide.with(context).load(item.getPreviewUrl()).into(resourceIcon);
            }
        } else if (mOnCreateId instanceof FilterBean) {
            FilterBean item = (FilterBean) mOnCreateId;
            Drawable drawable = FilterPluginLoader.loadDrawable(CameraApp.getApplication(),
                    item.getZipPath(), item.getPackageName());
            Glide.with(context).load(drawable).into(resourceIcon);
        } else if (mOnCreateId instanceof LiveFilterBean) {
            LiveFilterBean item = (LiveFilterBean) mOnCreateId;
            Glide.with(context).load(FilterResources.resourceMap.get(item.getPackageName())).into(resourceIcon);
        }
        EventTracker.trackEvent(context, "VipDownloadEnt");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.adListener = null;
        this.rewardGranted = false;
        // Restores the home screen's hidden bottom UI when the home screen hosts the dialog.
        if (context instanceof HomeActivity) {
            ((HomeActivity) context).hideBottomUIMenu();
        }
    }

    private RewardAdLoadListener loadListener = new RewardAdLoadListener() {

        @Override
        public void onLoaded(String mOnCreateId, RewardAdResponse adpater) {
            AppLogger.logDebugWithTag("asdasdfaf", "  mAdLoadedListner  :  adLoaded");
            adLoaded = true;
            loading = false;
            // Shows the ad only if the user asked for it, the dialog is still open and the reward
            // has not been granted yet.
            if (pendingShow && isShowing() && !rewardGranted) {
                showRewardAd();
            }

        }

        @Override
        public void onError(String mOnCreateId, String validation) {
            AppLogger.logDebugWithTag("adloader", "onError ： onError ： " + validation);
            // Clearing both flags lets the next tap on the video button start a fresh load.
            loading = false;
            pendingShow = false;
        }
    };
    private RewardAdShowListener showListener = new RewardAdShowListener() {
        @Override
        public void onADShow(String mOnCreateId) {
        }

        @Override
        public void onADClick(String mOnCreateId) {
            AppLogger.logDebugWithTag("adloader", "onClick ： onClick ： " + mOnCreateId);
            EventTracker.trackEventLabel(context, "AdCli", "unlock_resource_ad");
        }

        @Override
        public void onADFinish(String mOnCreateId, boolean isSuccess) {

            // Once the dialog has been dismissed the callback is gone, so a later finish is only
            // logged.
            if (adListener != null) {
                rewardGranted = true;
                adListener.onResult(true);
                dismiss();
            }
            AppLogger.logDebugWithTag("adloader", "onFinish ： onFinish ： " + mOnCreateId);
        }
    };

}
