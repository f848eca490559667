/*
 * Shows one sticker pack from the store and drives its single action button through download,
 * apply or subscribe. onCreate reads the pack bean and the entrance code from the intent.
 * initViews must run before bindData, because bindData writes into the view fields, and initViews
 * already reads storeBean through updateVipMask. bindData fills in the name, the size, a rounded
 * banner and a four-column grid of the pack's images. It then either registers a download listener
 * for the pack or shows the finished state. Download callbacks pass through updateDownloadProgress
 * into updateDownloadState, which maps a percent to one of three button looks.
 */
package com.miritix.camera.android.store.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miritix.camera.android.ad.view.ResourceLockDialog;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.ResourceInistallBaseActivity;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.download.ActivityDownloadListener;
import com.miritix.camera.android.download.DownloadListener;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.adapter.StickerDetailAdapter;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.android.vip.util.VipUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.sq.magic.camera.R;

/**
 * 贴纸详情页面
 *
 */
public class StickerDetailActivity extends ResourceInistallBaseActivity implements View.OnClickListener {

    /**
     * Intent key for the pack bean; onCreate reads it back with getSerializableExtra, and when
     * that yields null the activity finishes at once.
     */
    public static final String EXTRA_BEAN_DATA = "data";

    /**
     * Pack shown on this screen, set once in onCreate; the binding, mask and click code all read
     * it, so it must be non-null before initViews runs.
     */
    public DbStoreBean storeBean;
    public TextView nameText;
    public TextView sizeText;
    public ImageView vipMask;
    public View bannerLayout;
    public ImageView proMask;
    public ProgressBar progressBar;
    public TextView downloadText;
    public RecyclerView recyclerView;

    public View downloadLayout;
    public ScrollView scrollView;
    /**
     * Created in bindData only when the pack is not installed, and handed to the shared
     * ResourceDownloader.
     */
    public DownloadListener downloadListener;
    /**
     * Entrance code from the intent, defaulting to 0, passed unchanged to StoreUtil.applyResource
     * when the pack is applied.
     */
    public int entrance;
    /**
     * Side margin of the banner: 17 dp converted to pixels once, when the class loads, so the
     * application object must already exist by then.
     */
    public static final int DISTANCE = DensityUtil.dpToPx(CameraApp.getApplication(), 17.0f);
    public ImageView bannerImage;

    /**
     * The two extra keys set here must match the ones onCreate reads; requestCode comes back to
     * the caller's onActivityResult.
     */
    public static void startActivityForResult(Activity activity, DbStoreBean data, int entrance,
                                              int requestCode) {
        Intent intent = new Intent(activity, StickerDetailActivity.class);
        intent.putExtra(EXTRA_BEAN_DATA, data);
        intent.putExtra("extra_entrance", entrance);
        activity.startActivityForResult(intent, requestCode);
    }


    public final void applySticker() {
        StoreUtil.applyResource(StickerDetailActivity.this,
                entrance, storeBean.getPackageName());
    }

    public final void bindData() {
        EventTracker.trackEventLabel(CameraApp.getApplication(), "StickerDetailEnt", storeBean.getPackageName());
        nameText.setText(storeBean.getName());
        sizeText.setText(storeBean.getSize() + " " + "MB");

        // Glide loads the banner with 12 dp rounded corners and shows the store_default drawable
        // until the origin URL has loaded.
        RequestOptions roundness = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 12.0f))).placeholder(R.drawable.store_default);
        RequestBuilder<Drawable> builder = Glide.with(this).load(storeBean.getOriginUrl());
        builder.apply(roundness);
        builder.into(bannerImage);

        StickerDetailAdapter stickerDetailAdapter = new StickerDetailAdapter(this, storeBean.getStickerImages());
        GridLayoutManager layout = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layout);
        recyclerView.setAdapter(stickerDetailAdapter);

        // A pack that is not installed gets a listener keyed by its type, download URL and package
        // name, so that pack's progress reaches this button; an installed pack goes straight to
        // the 100 (apply) state.
        if (!storeBean.isInstall()) {// Not install state
            downloadListener = createDownloadListener();
            ResourceDownloader.getInstance().addListener(ResourceType.NORMAL_STICKER, storeBean.getDownloadFileUrl(),
                    storeBean.getPackageName(), downloadListener);
        } else {
            updateDownloadState(100, progressBar, downloadText, downloadLayout);
        }

        // Posted rather than run at once, so the page returns to the top only after the views just
        // bound have been laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    public final DownloadListener createDownloadListener() {
        // Every callback goes through updateDownloadState: progress passes the percent, completion
        // forces 100, and an error passes -1 to bring back the download label.
        return new ActivityDownloadListener(StickerDetailActivity.this) {
            @Override
            public void onProgress(BaseDownloadTask task, int percent) {
                updateDownloadProgress(StickerDetailActivity.this, percent, progressBar, downloadText, downloadLayout);
            }

            @Override
            public void onCompleted(BaseDownloadTask task) {
                updateDownloadProgress(StickerDetailActivity.this, 100,
                        progressBar, downloadText, downloadLayout);
                EventTracker.trackEventLabel(CameraApp.getApplication(), "StickerDetailDownload", storeBean.getPackageName());
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                updateDownloadProgress(StickerDetailActivity.this, -1, progressBar, downloadText, downloadLayout);
            }

        };
    }

    public final void initViews() {
        nameText = (TextView) findViewById(R.id.name);
        sizeText = (TextView) findViewById(R.id.size);
        bannerImage = (ImageView) findViewById(R.id.banner_img);
        bannerLayout = findViewById(R.id.banner_img_layout);
        proMask = (ImageView) findViewById(R.id.pro_mask);
        vipMask = (ImageView) findViewById(R.id.vip_mask);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        downloadText = (TextView) findViewById(R.id.download_text);
        sizeText = (TextView) findViewById(R.id.size);
        downloadLayout = findViewById(R.id.download_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recylerview);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        findViewById(R.id.back).setOnClickListener(this);
        downloadLayout.setOnClickListener(this);

        // The banner keeps an 815:450 aspect across the screen width minus both margins, and
        // integer division truncates; for example, a 1080 px screen with a 51 px margin gives a
        // width of 978 and a height of 978*450/815 = 540.
        int width = ScreenUtil.screenWidth - DISTANCE * 2;
        int height = width * 450 / 815;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        bannerLayout.setLayoutParams(params);
        updateVipMask();
    }

    /**
     * For a user without VIP, a pack that needs payment or is locked shows vipMask; VIP users and
     * free, unlocked packs see no mask. proMask is set to GONE in every branch.
     */
    public final void updateVipMask() {
        if (VipUtil.isVip()) {
            vipMask.setVisibility(View.GONE);
            proMask.setVisibility(View.GONE);
        } else {
            if (storeBean.isNeedPay() || storeBean.isLock()) {
                vipMask.setVisibility(View.VISIBLE);
                proMask.setVisibility(View.GONE);
            } else {
                vipMask.setVisibility(View.GONE);
                proMask.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.download_layout:
                // The order of checks matters: an installed pack is applied even when it is locked
                // or paid, and only an uninstalled locked or paid pack for a non-VIP user opens
                // the subscribe page instead of downloading.
                if (storeBean.isInstall()) {// download state
                    applySticker();
                    EventTracker.trackEventLabel(CameraApp.getApplication(), "StickerDetailApply", storeBean.getPackageName());
                } else if(!VipUtil.isVip() &&(storeBean.isLock() || storeBean.isNeedPay())){
                    //subscribe
                    SubscribeActivity.startActivity(this, 5);
                } else {// not download state
                    // No listener is passed here; this page follows the progress through the one
                    // registered in bindData.
                    ResourceDownloader.getInstance().startStoreDownload(storeBean, null);
                    EventTracker.trackEventLabel(CameraApp.getApplication(), "StickerDetailDownloadCli", storeBean.getPackageName());
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_detail_activity);
        Intent intent = getIntent();
        // If the intent carries no bean, the activity finishes, and the return keeps initViews and
        // bindData from running on a null bean.
        if (intent != null) {
            storeBean = (DbStoreBean) intent.getSerializableExtra(EXTRA_BEAN_DATA);
            entrance = intent.getIntExtra("extra_entrance", 0);
            if (storeBean == null) {
                finish();
                return;
            }
        }
        initViews();
        bindData();

        new ResourceLockDialog(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listeners tied to this activity, so the downloader no longer calls back into
        // the destroyed screen.
        ResourceDownloader.getInstance().removeListenersOf(this);
    }

    /**
     * Sets the label, the text colour and the background together, so each download state changes
     * all three; the colour is resolved through the application resources.
     */
    public void setDownText(TextView textView, String text, int backgroundResId,
                            int textColorResId) {
        textView.setText(text);
        textView.setTextColor(CameraApp.getApplication().getResources()
                .getColor(textColorResId));
        textView.setBackgroundResource(backgroundResId);
    }

    /**
     * Static bridge used by the anonymous listener; it only forwards to the instance's
     * updateDownloadState.
     */
    public static void updateDownloadProgress(StickerDetailActivity stickerDetailActivity, int percent,
                                              ProgressBar progressBar, TextView downloadText, View downloadLayout) {

        stickerDetailActivity.updateDownloadState(percent, progressBar, downloadText, downloadLayout);
    }

    /**
     * Percent maps to three states. Below 0 (error) re-enables the button with the download label.
     * From 0 to 99 the button is disabled and shows the bar and a text such as "42%" for 42. At
     * 100 or more the button is re-enabled with the apply label and background.
     */
    public final void updateDownloadState(int percent, ProgressBar progressBar, TextView downloadText,
                                     View downloadLayout) {
        if (percent < 0) {
            downloadLayout.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            setDownText(downloadText, CameraApp.getApplication().getString(R.string.edit_download),
                    R.drawable.store_btn_free, R.color.store_free_text_color);
        } else if (percent >= 0 && percent < 100) {
            // The layout is disabled while downloading, so taps on it cannot reach onClick.
            downloadLayout.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            String text = percent + "%";
            progressBar.setProgress(percent);
            setDownText(downloadText, text,
                    R.drawable.store_btn_free, R.color.store_downloading_text_color);
        } else {// Download completed status
            downloadLayout.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            setDownText(downloadText,
                    CameraApp.getApplication().getString(R.string.store_apply),
                    R.drawable.store_btn_apply,
                    R.color.white);
        }
    }

}
