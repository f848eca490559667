/*
 * Shows a full-screen dialog that downloads one store resource while a native ad is displayed, and
 * reports through AdDismissCallback once the ad counts as shown. show() builds the dialog, binds
 * its views, starts the preview image and the download, and requests the ad. The ad callbacks and
 * a 1.5 second timer all go through markAdShown, whose flag lets only the first of them report.
 * Download progress comes from a listener registered with the ResourceDownloader singleton; it
 * updates the bar and text and, when an ApplyListener is set, reveals the apply button. Every
 * dismissal clears the listeners, the animation and the callback, so later events do nothing.
 */
package com.miritix.camera.android.ad.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miritix.camera.android.ad.util.AdDismissCallback;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.arsticker.ArStickerBean;
import com.miritix.camera.android.database.filter.FilterBean;
import com.miritix.camera.android.database.livefilter.FilterResources;
import com.miritix.camera.android.database.livefilter.LiveFilterBean;
import com.miritix.camera.android.database.sticker.StickerEntity;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.download.ActivityDownloadListener;
import com.miritix.camera.android.download.DownloadListener;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.util.BitmapUtil;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.sq.magic.camera.R;
import com.zyt.mediation.AdParam;
import com.zyt.mediation.NativerAdListener;
import com.zyt.mediation.NativerAdResponse;

import mobi.android.NativeAd;
import mobi.android.base.NativeAdViewBinder;

/**
 * The download dialog contains ad and download progress info.
 *
 */

public class DownloadAdDialog implements View.OnClickListener {

    public Context context;
    /**
     * Set null by the buttons and by the dismiss listener; the ad callbacks and the timer check it
     * to skip work after the dialog has closed.
     */
    public AlertDialog dialog;
    public NativerAdListener adListener;
    public DownloadListener downloadListener;
    public AnimationDrawable loadingAnimation;
    /**
     * Lets markAdShown report at most once per showing, and is reset to false on dismiss.
     */
    public boolean adShown;
    public AdDismissCallback dismissCallback;

    public ImageView resourceIcon;
    public TextView downloadingText;
    public ProgressBar downloadProgress;
    public LinearLayout adLayout;
    public LinearLayout loadingLayout;
    public ImageView loadingImg;
    public TextView applyButton;
    /**
     * When set, the apply button is revealed after the download completes, and onApply runs on
     * click. It must be set before completion for the button to appear.
     */
    public ApplyListener applyListener;

    /**
     * Both animations are loaded lazily by their getters and cached.
     */
    public Animation showAnimation;
    public Animation hideAnimation;


    public interface ApplyListener {
        void onApply();
    }


    /**
     * The layout is set only after dialog.show(). bindViews must follow setContentView because it
     * looks up views in that layout, and updateContent and loadNativeAd then use those views. The
     * back button cancels the dialog, but a touch outside it does not.
     */
    public void show(Context context, Object item, AdDismissCallback dismissCallback) {
        this.context = context;
        this.dismissCallback = dismissCallback;
        dialog = new AlertDialog.Builder(context, R.style.ThemeNoBackground)
                .create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false); // 点击对话框外部不关闭
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs for every way the dialog closes: it clears the ad listener field, resets
                // adShown, stops the spinner and drops the caller's callback.
                adListener = null;
                adShown = false;
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                    loadingAnimation = null;
                }
                DownloadAdDialog.this.dismissCallback = null;
                // Clears the field only if it still refers to this dismissed dialog, leaving a
                // dialog created by a later show() untouched.
                if (DownloadAdDialog.this.dialog == dialog) {
                    DownloadAdDialog.this.dialog = null;
                }
                // Unregisters from the singleton downloader so that download events no longer
                // reach this dialog's views.
                if (downloadListener != null) {
                    ResourceDownloader.getInstance().removeListener(downloadListener);
                    downloadListener = null;
                }
                if (context instanceof HomeActivity) {
                    ((HomeActivity) context).hideBottomUIMenu();
                }
            }
        });
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.download_ad_dialog);
        WindowManager.LayoutParams dialogParams = window.getAttributes();
        dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(dialogParams);

        bindViews(window);
        updateContent(context, item);
        loadNativeAd(context);

        EventTracker.trackEventValue(CameraApp.getApplication(), "adpage_attached_to_window_pv", "DownloadResource", "05006");
        // After 1500 ms, if the dialog is still showing, the ad is treated as shown even when none
        // has loaded, so the caller gets its result without waiting for the ad. The adShown flag
        // stops a second report.
        CameraApp.postDelayedRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    markAdShown();
                }
            }
        }, 1500);
    }

    /**
     * The animation is loaded from context once and reset before each return, so the same instance
     * replays from the beginning.
     */
    public Animation getShowAnimation() {
        if (showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(context, R.anim.right_in);
        }
        showAnimation.reset();
        return showAnimation;
    }

    public final Animation getHideAnimation() {
        if (hideAnimation == null) {
            hideAnimation = AnimationUtils.loadAnimation(context, R.anim.left_out);
        }
        hideAnimation.reset();
        return hideAnimation;
    }

    /**
     * Looks up views in the dialog's layout, so it must run after setContentView. The loading
     * drawable has to be an AnimationDrawable for the cast and start() to work.
     */
    public final void bindViews(Window window) {
        resourceIcon = (ImageView) window.findViewById(R.id.resource_icon);
        downloadingText = (TextView) window.findViewById(R.id.downloading_text);
        downloadProgress = (ProgressBar) window.findViewById(R.id.download_progress);
        loadingLayout = (LinearLayout) window.findViewById(R.id.loading_layout);
        loadingImg = (ImageView) window.findViewById(R.id.loading_img);
        adLayout = (LinearLayout) window.findViewById(R.id.ad_layout);
        applyButton = (TextView) window.findViewById(R.id.apply_btn);

        loadingLayout.setVisibility(View.VISIBLE);
        loadingImg.setImageResource(R.drawable.loading_animation);
        loadingAnimation = (AnimationDrawable) loadingImg.getDrawable();
        loadingAnimation.start();

        View closeButton = window.findViewById(R.id.close_img);
        closeButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    public final void loadNativeAd(Context context) {
        // dialog is nulled by the button handlers and the dismiss listener, so these checks skip
        // work after closing.
        adListener = new NativerAdListener() {
            @Override
            public void onError(String adId, String errorMsg) {
                AppLogger.logDebugWithTag("DownloadResourceDialogUtil", "loadAd onError: " + adId + "-" + errorMsg);
                if (dialog == null) {
                    return;
                }
                // A failed load also goes through markAdShown, which ends the caller's wait.
                markAdShown();
            }

            @Override
            public void onAdLoaded(String adId, NativerAdResponse nativerAdResponse) {
                if (dialog == null) {
                    return;
                }
                // The ad is rendered into adLayout, then the loading view is swapped out with
                // animations, and only then is the result reported.
                nativerAdResponse.show(adLayout);
                showAdLayout();
                markAdShown();
                AppLogger.logDebugWithTag("DownloadResourceDialogUtil", "loadAd success  " + Thread.currentThread());
                EventTracker.trackEventLabel(context,"AdShow","resource_download_ad");
            }

            @Override
            public void onAdClicked(String adId) {
                AppLogger.logDebugWithTag("DownloadResourceDialogUtil", "loadAd clicked: " + adId);
                EventTracker.trackEventLabel(context, "AdCli","resource_download_ad");
            }

            @Override
            public void onAdClosed(String adId) {
            }
        };

        // Maps the ad's parts to view ids in download_ad_layout; the call-to-action text also
        // serves as the interactive view.
        NativeAdViewBinder nativeAdViewBinder = new NativeAdViewBinder.Builder(context.getApplicationContext(), R.layout.download_ad_layout)
                .mediaId(R.id.nad_native_ad_media)
                .adChoicesImageId(R.id.nad_native_ad_choices_image)
                .iconImageId(R.id.nad_native_ad_icon_image)
                .titleTextId(R.id.nad_native_ad_title_text)
                .subtitleTextId(R.id.nad_native_ad_subtitle_text)
                .callToActionTextId(R.id.nad_native_ad_call_to_action_text)
                .interactiveViewId(R.id.nad_native_ad_call_to_action_text)
                .build();
        AdParam adParam = AdParam.create().setNativeAdViewBinder(nativeAdViewBinder).setSize(-1.0F, -2.0F).build();
        // Placement "05006" is the same id that show() logs in its page-view event.
        NativeAd.loadAd("05006", adParam, adListener);
        EventTracker.trackEventLabel(context,"AdRequest","resource_download_ad");
    }

    /**
     * Loads the preview first and then starts the download; both rely on the views bound by
     * bindViews.
     */
    public final void updateContent(Context context, Object item) {
        loadPreviewImage(context, item);
        startDownload(context, item);
    }

    /**
     * Type, URL and package name are taken according to the item's class. For a DbStoreBean the
     * type comes from its package name through StoreUtil; the other four classes map to fixed
     * types. resourceType has a value only when item is one of these five classes.
     */
    public final void startDownload(Context context, Object item) {
        ResourceType resourceType = null;
        String url = "";
        String updatePackageName = "";

        if (item instanceof DbStoreBean) {
            DbStoreBean storeBean = (DbStoreBean) item;
            resourceType = StoreUtil.getResourceType(storeBean.getPackageName());
            url = storeBean.getDownloadFileUrl();
            updatePackageName = storeBean.getPackageName();
        } else if (item instanceof FilterBean) {
            resourceType = ResourceType.FILTER;
            FilterBean bean = (FilterBean) item;
            url = bean.getDownloadUrl();
            updatePackageName = bean.getPackageName();
        } else if (item instanceof LiveFilterBean) {
            resourceType = ResourceType.LIVEFILTER;
            LiveFilterBean bean = (LiveFilterBean) item;
            url = bean.getDownloadUrl();
            updatePackageName = bean.getPackageName();
        } else if (item instanceof ArStickerBean) {
            resourceType = ResourceType.AR_STICKER;
            ArStickerBean bean = (ArStickerBean) item;
            url = bean.getDownloadUrl();
            updatePackageName = bean.getPackageName();
        } else if (item instanceof StickerEntity) {
            resourceType = ResourceType.NORMAL_STICKER;
            StickerEntity bean = (StickerEntity) item;
            url = bean.getDownloadUrl();
            updatePackageName = bean.getPackageName();
        }

        // The listener is stored before it is registered so that the dismiss listener can remove
        // this exact instance.
        downloadListener = createDownloadListener(context);
        EventTracker.trackEventLabel(this.context, "DownloadPageEnt", "" + resourceType.getValue());
        ResourceDownloader.getInstance().addListener(resourceType, url, updatePackageName, downloadListener);
        downloadProgress.setVisibility(View.VISIBLE);
        downloadingText.setText(R.string.downloading);
    }

    /**
     * context must be an Activity for the cast to succeed. Progress goes straight to setProgress,
     * so its range has to match the bar's maximum. Completion and error both hide the bar and
     * change the text; only completion can reveal the apply button, and only when applyListener is
     * set.
     */
    public final DownloadListener createDownloadListener(Context context) {
        return new ActivityDownloadListener((Activity) context) {

            @Override
            public void onProgress(BaseDownloadTask task, int progress) {
                downloadProgress.setProgress(progress);
            }

            @Override
            public void onCompleted(BaseDownloadTask task) {
                downloadProgress.setVisibility(View.GONE);
                downloadingText.setText(R.string.download_complete);
                if (applyListener != null) {
                    applyButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                downloadProgress.setVisibility(View.GONE);
                downloadingText.setText(R.string.download_fail);
            }
        };
    }

    /**
     * A DbStoreBean is loaded with Glide, using 4 dp rounded corners and a placeholder; filter
     * packages use the tab URL instead of the preview URL. Among other items, only a
     * LiveFilterBean gets an icon, taken from the bundled map by package name. If no icon is
     * found, resourceIcon keeps whatever image it already shows.
     */
    public final void loadPreviewImage(Context context, Object item) {
        if (item instanceof DbStoreBean) {
            RequestOptions options =
                    RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 4.0F)))
                            .placeholder(R.drawable.store_default);

            DbStoreBean storeBean = (DbStoreBean) item;
            String url = storeBean.getPreviewUrl();
            if (StoreUtil.getResourceType(storeBean.getPackageName()) == ResourceType.FILTER) {
                url = storeBean.getTabUrl();
            }
            RequestBuilder<Drawable> builder = Glide.with(context)
                    .load(url);
            builder.apply(options).into(resourceIcon);
        } else {
            Integer imgRes = null;
            // only live filters have a bundled icon
            if (!(item instanceof FilterBean) && item instanceof LiveFilterBean) {
                LiveFilterBean filterBean = (LiveFilterBean) item;
                imgRes = FilterResources.liveFilterIcons.get(filterBean.getPackageName());
            }

            if (imgRes != null) {
                Bitmap bitmap = BitmapFactory.decodeResource(CameraApp.getApplication().getResources(), imgRes);
                RoundedBitmapDrawable roundedDrawable = BitmapUtil.createRoundedDrawable(CameraApp.getApplication(), bitmap, 4.0F);
                resourceIcon.setImageDrawable(roundedDrawable);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.close_img) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

        } else if (viewId == R.id.apply_btn) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (applyListener != null) {
                applyListener.onApply();
            }
        }
    }

    /**
     * Reports true at most once until the dismiss listener resets adShown. After dismissal it
     * reports nothing, because the callback has been cleared.
     */
    public void markAdShown() {
        if (!adShown) {
            adShown = true;
            if (dismissCallback != null) {
                dismissCallback.onResult(true);
            }
        }
    }

    /**
     * The loading layout leaves with the left-out animation and the ad layout enters with
     * right-in. Visibility is set right next to each animation, so the final state does not depend
     * on the animations finishing.
     */
    public final void showAdLayout() {
        loadingLayout.startAnimation(getHideAnimation());
        loadingLayout.setVisibility(View.GONE);
        adLayout.setVisibility(View.VISIBLE);
        adLayout.startAnimation(getShowAnimation());
    }

}
