/*
 * Detail screen for one store item, passed in the intent as a serialized DbStoreBean. It shows the
 * item's name, size and banner. The download button either applies an installed sticker through
 * StoreUtil.applyResource, or starts ResourceDownloader.startStoreDownload after an ad dialog:
 * ResourceLockDialog for locked items, DownloadAdDialog for the rest. The listener created in
 * bindData drives applyDownloadStateTo as the download progresses.
 */
package com.miritix.camera.android.store.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miritix.camera.android.ad.util.AdDismissCallback;
import com.miritix.camera.android.ad.view.DownloadAdDialog;
import com.miritix.camera.android.ad.view.ResourceLockDialog;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.ResourceInistallBaseActivity;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.download.ActivityDownloadListener;
import com.miritix.camera.android.download.DownloadListener;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.sq.magic.camera.R;

public class ArStickerDetailActivity extends ResourceInistallBaseActivity implements View.OnClickListener {
    public static final String EXTRA_BEAN_DATA = "data";
    public DbStoreBean bean;

    public TextView nameView;
    public TextView sizeView;
    public ImageView bannerView;
    public ProgressBar progressBar;
    public TextView downloadTextView;
    public View downloadLayout;
    public DownloadListener downloadListener;
    public int entrance;
    public ResourceLockDialog adView;

    /**
     * The entrance value travels under "extra_entrance" and is later passed to
     * StoreUtil.applyResource when the item is applied.
     */
    public static void startActivityForResult(Activity context, DbStoreBean bean,int entrance, int requestCode) {
        Intent intent = new Intent(context, ArStickerDetailActivity.class);
        intent.putExtra(EXTRA_BEAN_DATA, bean);
        intent.putExtra("extra_entrance",entrance);
        context.startActivityForResult(intent,requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arsticker_detail_activity);
        Intent intent = getIntent();
        if (intent != null) {
            bean = (DbStoreBean) intent.getSerializableExtra(EXTRA_BEAN_DATA);
            entrance = intent.getIntExtra("extra_entrance",0);
            // Without a bean there is nothing to show, so the screen closes before any view is
            // touched.
            if (bean == null) {
                finish();
                return;
            }
        }
        // initViews must run before bindData, which writes into the views it looks up.
        initViews();
        bindData();
        adView = new ResourceLockDialog(this);
    }

    public final void openStickerEditor(){
        StoreUtil.applyResource(this,entrance,bean.getPackageName());

    }

    public final void bindData(){
        nameView.setText(bean.getName());
        // A size of 512 displays as "512 kb".
        sizeView.setText(bean.getSize()+" kb");
        int round = DensityUtil.dpToPx(CameraApp.getApplication(), 12);
        RequestOptions options = RequestOptions
                .bitmapTransform(new RoundedCorners(round));

        RequestBuilder<Drawable> builder = Glide.with(this).load(bean.getOriginUrl());
        builder.apply(options);
        builder.into(bannerView);

        // Installed beans keep a null listener. That null is never passed on, because a tap on an
        // installed bean opens the editor instead of downloading.
        if (!bean.isInstall()) {
            // Create download listener
            downloadListener = createDownloadListener();
        }
    }

    public final DownloadListener createDownloadListener() {
        return new ActivityDownloadListener(this) {

            @Override
            public void onProgress(BaseDownloadTask task, int progress) {
                applyDownloadStateTo(progress,progressBar,downloadTextView,downloadLayout);
            }

            @Override
            public void onCompleted(BaseDownloadTask task) {
                applyDownloadStateTo(100,progressBar,downloadTextView,downloadLayout);
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                applyDownloadStateTo(-1,progressBar,downloadTextView,downloadLayout);
            }
        };
    }

    public final void initViews(){
        nameView = (TextView) findViewById(R.id.name);
        sizeView = (TextView) findViewById(R.id.size);
        bannerView = (ImageView) findViewById(R.id.banner_img);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        downloadTextView = (TextView) findViewById(R.id.download_text);
        downloadLayout = findViewById(R.id.download_layout);
        findViewById(R.id.back).setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.back){
            finish();
        }else if(id == R.id.download_layout){
            // Installed items are applied directly. Locked items need the ad from
            // ResourceLockDialog first. All others go through DownloadAdDialog.
            if (bean.isInstall()) {
                openStickerEditor();
            } else if (bean.isLock()) {
                if (adView != null) {
                    adView.openAd(ArStickerDetailActivity.this, bean, new AdDismissCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                // Setting 0 disables the button and shows the bar before the
                                // download starts, so a second tap cannot start it again.
                                applyDownloadStateTo(0,progressBar,downloadTextView,downloadLayout);
                                // This path passes the same listener as the unlocked path below.
                                ResourceDownloader.getInstance().startStoreDownload(bean, downloadListener);

                                // Here the dialog is shown only after the download has started,
                                // and with no callback.
                                DownloadAdDialog dialog = new DownloadAdDialog();
                                dialog.show(ArStickerDetailActivity.this,bean,null);
                            }
                        }
                    });
                }
            } else {
                DownloadAdDialog dialog = new DownloadAdDialog();
                dialog.show(this, bean, new AdDismissCallback() {
                    @Override
                    public void onResult(boolean success) {
                        // This callback shows 0% and starts the download whatever value success
                        // has.
                        applyDownloadStateTo(0,progressBar,downloadTextView,downloadLayout);
                        ResourceDownloader.getInstance().startStoreDownload(bean, downloadListener);
                    }
                });

            }
        }
    }

    /**
     * Uses the same progress bands as the store grid button: below 0 shows download, 0 to 99 shows
     * a percentage with the button disabled, 100 and above shows apply. Only the detail-screen
     * drawables differ.
     */
    public final void applyDownloadStateTo(int progress, ProgressBar downProgress,TextView downTxt,View rl) {
        if (progress < 0) {
            // Download failed
            rl.setEnabled(true);
            downProgress.setVisibility(View.GONE);
            setDownText(downTxt, CameraApp.getApplication().getString(R.string.edit_download), R.drawable.detail_btn_free, R.color.store_free_text_color);
        } else if (progress >= 0 && progress < 100) {

            rl.setEnabled(false);
            downProgress.setVisibility(View.VISIBLE);

            String txt = progress + "%";
            downProgress.setProgress(progress);
            setDownText(downTxt, txt, R.drawable.detail_btn_free, R.color.store_downloading_text_color);
        } else {
            rl.setEnabled(true);
            downProgress.setVisibility(View.GONE);

            setDownText(downTxt, CameraApp.getApplication().getString(R.string.store_apply), R.drawable.detail_btn_apply, R.color.white);

        }
    }

    public void setDownText(TextView downTxt,String txt, int bg, int txtColor) {
        downTxt.setText(txt);
        downTxt.setTextColor(CameraApp.getApplication().getResources().getColor(txtColor));
        downTxt.setBackgroundResource(bg);
    }

}
