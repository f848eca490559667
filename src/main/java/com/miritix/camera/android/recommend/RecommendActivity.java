/*
 * Shows a recommended store material passed in the launching intent and lets the user use it. An
 * installed item goes straight to the apply dialog; otherwise the use button starts a download,
 * shows its progress on the button and opens the dialog when the download completes. Download
 * listeners and the dialog are dropped when the screen is destroyed.
 */
package com.miritix.camera.android.recommend;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.download.ActivityDownloadListener;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.recommend.service.RecommendAlarmService;
import com.miritix.camera.android.store.util.StoreApplyDialog;
import com.sq.magic.camera.R;

/**
 * Opened from a recommendation notification: shows the recommended material, downloads it when
 * needed, and offers to use it in the camera or the editor (the apply dialog closes this screen).
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener {
    public DbStoreBean bean;
    public TextView useView;
    public StoreApplyDialog applyDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the bean there is nothing to show, so the screen closes before setting its
        // layout.
        bean = (DbStoreBean) getIntent().getSerializableExtra(RecommendAlarmService.INTENT_EXTRA_BEAN);
        if (bean == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_recommend);
        ImageView imageView = (ImageView) findViewById(R.id.recommend_image);
        ((TextView) findViewById(R.id.recommend_name)).setText(bean.getName());
        useView = (TextView) findViewById(R.id.recommend_use);
        useView.setOnClickListener(this);
        findViewById(R.id.recommend_close).setOnClickListener(this);
        // The effect picture is preferred and the preview used when it is missing; with neither,
        // the image view stays empty.
        String picture = bean.getEffectUrl() != null ? bean.getEffectUrl() : bean.getPreviewUrl();
        if (picture != null) {
            Glide.with(this).load(picture).into(imageView);
        }
        // The event label is the material's category taken from its package name, such as filter
        // or sticker.
        EventTracker.trackEventLabel(this, "PushClick", RecommendTextHelper.getCategory(bean.getPackageName()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recommend_close) {
            finish();
        } else if (bean.isInstall()) {
            showApply();
        } else {
            // The button stays disabled while downloading, so a second tap can't start another
            // download; both error and completion enable it again and restore its label.
            useView.setEnabled(false);
            ResourceDownloader.getInstance().startStoreDownload(bean, new ActivityDownloadListener(this) {
                @Override
                public void onProgress(BaseDownloadTask task, int progress) {
                    // progress fills the placeholder in the downloading string.
                    useView.setText(getString(R.string.recommend_downloading, progress));
                }

                @Override
                public void onError(BaseDownloadTask task, Throwable e) {
                    useView.setEnabled(true);
                    useView.setText(R.string.recommend_use);
                    Toast.makeText(RecommendActivity.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCompleted(BaseDownloadTask task) {
                    useView.setEnabled(true);
                    useView.setText(R.string.recommend_use);
                    // The bean is marked installed, so a later tap skips the download and goes
                    // straight to the dialog.
                    bean.setInstall(true);
                    showApply();
                }
            });
        }
    }

    public void showApply() {
        // A download can finish after the screen started closing; no dialog is shown then.
        if (isFinishing()) {
            return;
        }
        if (applyDialog == null) {
            // One dialog is made on first use and reused for later taps.
            applyDialog = new StoreApplyDialog(this);
        }
        // The first store type is passed when the bean has any, otherwise null.
        applyDialog.showApply(bean.getPackageName(),
                bean.getStoreTypeBeans() != null && !bean.getStoreTypeBeans().isEmpty() ? bean.getStoreTypeBeans().get(0) : null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners registered for this activity are removed, so a late download callback no
        // longer reaches its views.
        ResourceDownloader.getInstance().removeListenersOf(this);
        if (applyDialog != null && applyDialog.isShowing()) {
            applyDialog.dismiss();
        }
    }
}
