/*
 * Shows a store sticker that is not yet usable: its logo, name, badge and a download button that
 * also reports progress. setStorePagerWrapper supplies the source, binds its DbStoreBean and
 * registers one DownloadListener with the shared ResourceDownloader under that sticker's type, URL
 * and package name; destroy unregisters it. Button clicks choose between an unlock ad, the
 * subscription screen and a direct download, and download events update the same views.
 */
package com.miritix.camera.android.edit.sticker.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miritix.camera.android.ad.util.AdDismissCallback;
import com.miritix.camera.android.ad.view.ResourceLockDialog;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.download.ActivityDownloadListener;
import com.miritix.camera.android.download.DownloadListener;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.edit.source.sticker.StoreStickerSource;
import com.miritix.camera.android.edit.sticker.util.Destroyable;
import com.miritix.camera.android.store.ResourceBroadcasts;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.FacebookUtil;
import com.miritix.camera.android.vip.util.VipUtil;
import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.sq.magic.camera.R;

public class StickerUndownloadView extends FrameLayout implements Destroyable {
    public TextView downloadText;
    public ProgressBar progressBar;
    public View background;
    public LinearLayout layout;

    public ImageView logo, mask;
    public TextView nameText;
    /**
     * Created once in initViews and reused for every bound sticker, so its registration changes
     * only through setStorePagerWrapper and destroy.
     */
    public DownloadListener downloadListener;

    /**
     * Null until setStorePagerWrapper runs; the click handler and bindBean may read it, so that
     * call must come first.
     */
    public StoreStickerSource pagerWrapper;
    /**
     * Created lazily on the first click that needs an ad, then shared by both ad paths.
     */
    public ResourceLockDialog adView;
    public ImageView videoMask;

    public StickerUndownloadView(Context context) {
        super(context);
        initViews();
    }

    public StickerUndownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StickerUndownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void destroy() {
        // Only the downloader registration is undone; the views and the ad dialog are left as they
        // are.
        ResourceDownloader.getInstance().removeListener(downloadListener);
    }

    public void setStorePagerWrapper(StoreStickerSource pagerWrapper) {
        // pagerWrapper must be assigned before bindBean, because bindBean reads
        // pagerWrapper.isLocked() and getWatchVideoTime().
        this.pagerWrapper = pagerWrapper;
        bindBean(pagerWrapper.getData());

        DbStoreBean db = this.pagerWrapper.getData();
        // The same listener instance is removed and then registered under the new sticker's type,
        // URL and package name, so each rebind starts from a fresh registration.
        ResourceDownloader.getInstance().removeListener(downloadListener);
        ResourceDownloader.getInstance().addListener(db.getResType(), db.getDownloadFileUrl(), db.getPackageName(), downloadListener);
    }



    /**
     * Called by every constructor; it inflates with attachToRoot true, so the layout's views
     * become children of this FrameLayout and findViewById searches them.
     */
    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.sticker_undownload_layout, this, true);
        layout = (LinearLayout) findViewById(R.id.download_sticker_layout);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 什么也不做，拦截事件
            }
        });
        downloadText = (TextView) findViewById(R.id.download_sticker);
        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        background = findViewById(R.id.download_sticker_bg);
        logo = (ImageView) findViewById(R.id.sticker_logo);
        mask = (ImageView) findViewById(R.id.sticker_mask);
        nameText = (TextView) findViewById(R.id.sticker_name);
        videoMask = (ImageView) findViewById(R.id.video_mask);

        downloadText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean comes from the tag that bindBean sets, so a click before any binding
                // gives null here.
                final DbStoreBean storeBean = (DbStoreBean) v.getTag();
                // When the source reports installed, an unlock ad opens; on success, the unlock
                // time is saved on the bean, written to the sticker database and broadcast. The
                // method does not return here, so the VIP, pay and lock handling below runs as
                // well.
                if (pagerWrapper.isInstalled()) {
                    if (adView == null) {
                        adView = new ResourceLockDialog(getContext());
                    }
                    adView.openAd(getContext(), storeBean, new AdDismissCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                videoMask.setVisibility(GONE);

                                // The stored time is the current millis combined with
                                // FacebookUtil.timeOffset, turned into a String by the
                                // empty-string concatenation.
                                storeBean.setWatchVideoTime(System.currentTimeMillis() + FacebookUtil.timeOffset + "");
                                ResourceDatabase.getInstance(CameraApp.getApplication()).stickerDao().updateWatchVideoTime(System.currentTimeMillis() + FacebookUtil.timeOffset + "", storeBean.getPackageName());
                                ResourceBroadcasts.sendWatchVideoFinish(CameraApp.getApplication(), storeBean.getPackageName());

                            }
                        }
                    });
                }

                // VIP users download directly. Other users go to the subscription screen for paid
                // stickers, or watch an ad for locked ones and download only after it succeeds, or
                // download at once otherwise; paid takes precedence over locked.
                if (VipUtil.isVip()) {
                    downloadBean(StickerUndownloadView.this, storeBean);
                } else {
                    if (storeBean.isNeedPay()) {
                        SubscribeActivity.startActivity(getContext(), 13);
                    } else if (storeBean.isLock()) {
                        if (adView == null) {
                            adView = new ResourceLockDialog(getContext());
                        }
                        adView.openAd(getContext(), storeBean, new AdDismissCallback() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    videoMask.setVisibility(GONE);
                                    storeBean.setWatchVideoTime(System.currentTimeMillis() + FacebookUtil.timeOffset + "");

                                    // This ad path starts the download on success but, unlike the
                                    // one above, does not update the database.
                                    downloadBean(StickerUndownloadView.this, storeBean);
                                    ResourceBroadcasts.sendWatchVideoFinish(CameraApp.getApplication(), storeBean.getPackageName());
                                }
                            }
                        });
                    } else {
                        downloadBean(StickerUndownloadView.this, storeBean);
                    }
                    // Logged for every non-VIP click, before any ad result is known; VIP clicks
                    // are not logged.
                    EventTracker.trackEventLabel(CameraApp.getApplication(), "EditStickerDownloadCli", storeBean.getPackageName());
                }


            }
        });

        downloadListener = createDownloadListener();
    }

    public final void bindBean(DbStoreBean storeBean) {
        downloadText.setTag(storeBean);
        // Visibility is reset first because the same view can be bound again to another bean; only
        // the ad branch below shows the video mask again.
        layout.setVisibility(VISIBLE);
        videoMask.setVisibility(GONE);
        // Three states are checked in order. If a download task already exists, progress is shown
        // and clicks are off. If a non-VIP user sees a locked sticker whose ad unlock has expired,
        // a free label and the video mask appear. Otherwise the plain download button is shown.
        // pagerWrapper is read only for non-VIP users with no task.
        if (ResourceDownloader.getInstance().isTaskExisting(storeBean.getResType(), storeBean.getDownloadFileUrl(), storeBean.getPackageName())) {
            int progress = ResourceDownloader.getInstance().getDownloadProgress(storeBean.getResType(), storeBean.getDownloadFileUrl(), storeBean.getPackageName());
            background.setBackgroundResource(R.drawable.sticker_download_bg_unselected);
            downloadText.setText(getResources().getString(R.string.edit_download_progress, progress));
            downloadText.setClickable(false);
            progressBar.setProgress(progress);
            progressBar.setVisibility(VISIBLE);
        } else if (!VipUtil.isVip() && pagerWrapper.isLocked() && FacebookUtil.isUnlockExpired(pagerWrapper.getWatchVideoTime())){ //处理广告的情况
            background.setBackgroundResource(R.drawable.sticker_download_bg);
            downloadText.setText(R.string.store_free);
            downloadText.setClickable(true);
            videoMask.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
        }
        else{
            background.setBackgroundResource(R.drawable.sticker_download_bg);
            downloadText.setText(R.string.edit_download);
            downloadText.setClickable(true);
            progressBar.setVisibility(GONE);
        }

        //设置Logo和名字，底下的标识
        nameText.setText(storeBean.getName());
        // The badge follows the click logic: none for VIP users, the VIP image for paid stickers,
        // the PRO image for locked ones and none otherwise.
        if (VipUtil.isVip()) {
            mask.setVisibility(GONE);
        } else {
            if (storeBean.isNeedPay()) {
                mask.setVisibility(VISIBLE);
                mask.setImageResource(R.mipmap.vip_10);
            } else if (storeBean.isLock()) {
                mask.setVisibility(VISIBLE);
                mask.setImageResource(R.mipmap.pro_10);
            } else {
                mask.setVisibility(GONE);
            }
        }

        // Glide loads the sticker's origin URL into the logo view asynchronously.
        Glide.with(getContext())
                .load(storeBean.getOriginUrl())
                .into(logo);
    }

    /**
     * Puts the views into the 0% progress state before asking the downloader to start, so the
     * button is disabled even before the first progress callback arrives.
     */
    public final void showDownloading(DbStoreBean bean) {
        background.setBackgroundResource(R.drawable.sticker_download_bg_unselected);
        progressBar.setVisibility(VISIBLE);
        progressBar.setProgress(0);
        downloadText.setClickable(false);
        downloadText.setText(getResources().getString(R.string.edit_download_progress, 0));

        // Later progress and errors reach this view only through downloadListener, which
        // setStorePagerWrapper must have registered for this bean.
        ResourceDownloader.getInstance().startStoreDownload(bean, null);
    }

    public static void downloadBean(StickerUndownloadView undownloadView, DbStoreBean bean) {
        undownloadView.showDownloading(bean);
    }

    public final DownloadListener createDownloadListener() {
        // getContext() is cast to Activity, so this view must be created with an Activity context
        // or the cast throws ClassCastException during construction.
        return new ActivityDownloadListener((Activity) getContext()) {

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                // 设置成未下载状态
                downloadText.setText(R.string.edit_download);
                // Restores the clickable download state, matching the last branch of bindBean; the
                // video mask is left as it was.
                downloadText.setClickable(true);
                progressBar.setVisibility(GONE);
                background.setBackgroundResource(R.drawable.sticker_download_bg);
            }

            @Override
            public void onCompleted(BaseDownloadTask task) {
            }

            @Override
            public void onProgress(BaseDownloadTask task, int progress) {
                downloadText.setText(String.valueOf(progress));
                // The label shows the progress through a format string, and the bar gets the same
                // value, matching the in-progress state of bindBean.
                downloadText.setText(getResources().getString(R.string.edit_download_progress, progress));
                progressBar.setProgress(progress);
            }
        };
    }
}
