/*
 * Turns a chosen photo into an age-changed result image. The photo source arrives in the launch
 * intent, is decoded in a background task and is kept only if a face is found. The confirm button
 * calls generateYoung, which reuses a URL cached for the same face or runs face detection, sends
 * the face rectangles to ChangeAgeApi and caches the returned URL. Glide loads the URL into
 * resultBitmap. The save and share buttons write that bitmap out through ImageSaver and then share
 * it or show a success dialog.
 */
package com.miritix.camera.android.toyoung;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.edit.util.ImageSaver;
import com.miritix.camera.android.edit.util.SaveCallback;
import com.miritix.camera.android.evenbus.event.BusEvent;
import com.miritix.camera.android.image.decode.PhotoBitmapDecoder;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.bean.AgeInfo;
import com.miritix.camera.android.main.dialog.AppDialogs;
import com.miritix.camera.android.store.util.ChangeAgeApi;
import com.miritix.camera.android.store.util.StringActionListener;
import com.miritix.camera.android.ui.AcromMediumTextView;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.DateUtils;
import com.miritix.camera.android.util.HashUtils;
import com.miritix.camera.android.util.PreferenceUtil;
import com.miritix.camera.android.util.ShareUtil;
import com.miritix.camera.android.util.ToastUtil;
import com.miritix.camera.android.util.facelib.FaceDetector;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.sq.magic.camera.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键童颜：
 * 展示试用一键童颜生成出来的结果页面
 */
public class YoungCompoundActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which startYoungCompoundActivity stores the PhotoSourceBean and
     * parseIntent reads it back.
     */
    public static final String KEY_SELECT_PHOTO_SOURCE = "KEY_SELECT_PHOTO_SOURCE";
    /**
     * The confirm button's two labels; onClick compares the current text with ONCE_MORE_YOUNG, so
     * the label also serves as the button's mode.
     */
    public static final String ONT_TAP_YOUNG = "免费一键童颜";
    public static final String ONCE_MORE_YOUNG = "再试一次";

    public Toolbar toolbar;

    public View bottomVpLine;
    public RecyclerView cutoutRecycler;
    public View bottomLine;
    public LinearLayout bottomSaveLayout;
    public AcromMediumTextView saveText;
    public AcromMediumTextView shareText;

    public RelativeLayout maskLayout;
    public RelativeLayout confirmLayout;
    public AcromMediumTextView confirmText;
    /**
     * Hash of the face key for the last photo sent through generateYoung; it is the preference key
     * for the cached result URL.
     */
    public String faceKey;
    public LottieAnimationView loadingView;
    public RelativeLayout loadingLayout;

    public FrameLayout contentLayout;
    public AppCompatImageView previewImage;
    public AppCompatImageView coverImage;
    public PhotoSourceBean photoSource;
    /**
     * The decoded input photo, set only after a face is found; the confirm button does nothing
     * while it is null.
     */
    public Bitmap currentBitmap;
    /**
     * The loaded result image; save and share stop with a toast while it is null.
     */
    public Bitmap resultBitmap;
    /**
     * Set together with resultReady only when a save succeeds.
     */
    public Uri resultUri;
    public boolean resultReady;

    public static void startYoungCompoundActivity(Activity activity, PhotoSourceBean photoSource) {
        Intent intent = new Intent(activity, YoungCompoundActivity.class);
        intent.putExtra(KEY_SELECT_PHOTO_SOURCE, photoSource);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_young_compound);
        // If parseIntent fails, initViews never runs and the activity closes at once.
        if (!parseIntent()) {
            finish();
            return;
        }
        initViews();
    }

    public final void initViews() {
        ((TextView) findViewById(R.id.edit_exit_1)).setOnClickListener(view -> {
            onBackPressed();
        });
        toolbar = findViewById(R.id.toolBar);

        bottomVpLine = findViewById(R.id.bottom_vp_line_bg);
        cutoutRecycler = findViewById(R.id.cutout_rv);
        bottomLine = findViewById(R.id.bottom_layout_line_bg);
        bottomSaveLayout = findViewById(R.id.ly_bottom_save);
        saveText = findViewById(R.id.edit_save);
        shareText = findViewById(R.id.edit_share);
        confirmText = findViewById(R.id.btn_confirm_text);

        contentLayout = findViewById(R.id.contentLayout);
        previewImage = findViewById(R.id.ivPreview);
        coverImage = findViewById(R.id.ivCover);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        maskLayout = findViewById(R.id.cutout_edit_view_mask);
        confirmLayout = findViewById(R.id.btn_confirm);
        loadingView = findViewById(R.id.lottie_loading);
        loadingLayout = findViewById(R.id.rl_loading_group);
        // Save, share, mask and confirm all go to onClick, which dispatches by view id; the mask
        // has no case there and falls to the default branch.
        saveText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        maskLayout.setOnClickListener(this);
        confirmLayout.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        // parseIntent still succeeds when the extra is missing, so a null source is caught here
        // with a toast and finish.
        if (photoSource != null) {
            AppLogger.logErrorWithTag("ONE_TAP_CUTOUT", "mPhotoSource.getPath()= " + photoSource.getPath());
            decodeSource(photoSource);
        } else {
            // Skips the toast when the activity is already closing.
            if (isFinishing()) {
                return;
            }
            ToastUtil.showToast(R.string.load_image_failed);
            finish();
        }
    }

    /**
     * A null source does nothing, not even showing the loading view.
     */
    public final void decodeSource(final PhotoSourceBean source) {
        if (source != null) {
            showLoading1();
            AsyncTask<Void, Void, Bitmap> decodeTask = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                public Bitmap doInBackground(Void... params) {
                    return PhotoBitmapDecoder.decodeFromPathRotateIfNeeded(source);
                }

                @Override
                public void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    goneLoading1();
                    // Loading is hidden first whatever the outcome; a failed decode and a photo
                    // without a face both close the activity.
                    if (bitmap == null) {
                        if (YoungCompoundActivity.this.isFinishing()) {
                            return;
                        }
                        ToastUtil.showToast(R.string.load_image_failed);
                        YoungCompoundActivity.this.finish();
                    } else {
                        // Only a bitmap with a face becomes currentBitmap and the visible cover;
                        // generation later starts from it.
                        if (FaceDetector.hasFace(bitmap)) {
                            coverImage.setImageBitmap(bitmap);
                            currentBitmap = bitmap;
                        } else {
                            ToastUtil.showToast("人脸识别失败，请重新选择照片！");
                            YoungCompoundActivity.this.finish();
                        }
                    }
                }
            };
            decodeTask.execute();
        }
    }

    /**
     * Loading is shown before the branch, so the cached path and the network path each hide it
     * again in their own callbacks.
     */
    public final void generateYoung(final Bitmap bitmap) {
        String bitmapKey = FaceDetector.computeFaceKey(bitmap);
        // The raw face key goes to the server and its hash becomes the cache key, so the same face
        // reuses the stored URL.
        faceKey = HashUtils.hash(bitmapKey);
        String resultUrl = getCachedResult(faceKey);
        showLoading1();
        ToastUtil.showToast("正在为您生成童颜...");
        if (!TextUtils.isEmpty(resultUrl)) {
            loadImage(resultUrl);
            return;
        }
        FaceDetector.detectFaces(bitmap, new FaceDetector.FaceDetectCallback() {
            @Override
            public void onFacesDetected(int[][] faces) {
                List<AgeInfo> ageInfos = new ArrayList<>();
                // Each face array is read as left, top, right, bottom at indexes 0 to 3 and
                // wrapped in an AgeInfo.
                for (int[] face : faces) {
                    int left = face[0];
                    int top = face[1];
                    int right = face[2];
                    int bottom = face[3];
                    AgeInfo ageInfo = new AgeInfo();
                    // Every face gets the same Age value, 10, whatever was detected.
                    ageInfo.Age = 10L;
                    ageInfo.FaceRect = new AgeInfo.FaceRect(Long.valueOf(left),
                            Long.valueOf(top), Long.valueOf(right), Long.valueOf(bottom));
                    ageInfos.add(ageInfo);
                }
                // Gson turns the AgeInfo list into the JSON string sent along with the raw face
                // key.
                String json = new Gson().toJson(ageInfos);
                ChangeAgeApi.requestChangeAgePic(bitmapKey, json, new StringActionListener() {
                    // In this listener onItemSelected carries the failure: loading is hidden, the
                    // button switches to its retry label and the mask is shown again.
                    @Override
                    public void onItemSelected(String str) {
                        Log.d("----", "一键童颜 --- err = " + str);

                        goneLoading1();
                        ToastUtil.showToast("童颜失败，请重试！");
                        updateConfirmButton(false);
                        if (maskLayout != null) {
                            maskLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // onItemRemoved carries the result URL, which is cached under the current date
                    // key before it is loaded.
                    @Override
                    public void onItemRemoved(String url) {
                        goneLoading1();
                        cacheResult(faceKey, url);
                        loadImage(url);
                    }
                });
            }

            @Override
            public void onDetectError(String err) {
                goneLoading1();
                ToastUtil.showToast("人脸识别失败，请重新选择照片！");
                finish();
            }
        });
    }

    /**
     * Glide is bound to this activity. On success the result replaces the cover and goes into
     * resultBitmap, which enables save and share. On failure loading is hidden and a toast is
     * shown.
     */
    public final void loadImage(String resultUrl) {
        RequestBuilder<Bitmap> asBitmap = Glide.with(this).asBitmap();
        asBitmap.load(resultUrl);
        asBitmap.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                goneLoading1();
                resultBitmap = resource;
                if (coverImage != null) {
                    coverImage.setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                goneLoading1();
                ToastUtil.showToast(R.string.load_image_failed);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Repeated clicks on the same view inside ClickUtil's fast-click window are dropped.
        if (ClickUtil.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.edit_save:
                saveAndShare(resultBitmap, false);
                break;
            case R.id.btn_confirm:
                Log.d("----", "一键童颜 --- mCurrentBitmap = " + currentBitmap);
                if (currentBitmap != null) {
                    // Both branches hide the mask and call generateYoung on currentBitmap; the
                    // retry label does this inline, the other label through restoreResult.
                    if (ONCE_MORE_YOUNG.equals(confirmText.getText())) {
                        if (maskLayout != null) {
                            maskLayout.setVisibility(View.GONE);
                        }
                        generateYoung(currentBitmap);
                    } else {
                        restoreResult();
                    }
                }
                break;
            case R.id.edit_share:
                shareResult(resultBitmap);
                break;
            default:
                break;
        }

    }

    /**
     * Hides the mask and restarts generation from the decoded photo, the same steps as the retry
     * branch in onClick.
     */
    public final void restoreResult() {
        if (maskLayout != null) {
            maskLayout.setVisibility(View.GONE);
        }
        if (currentBitmap != null) {
            generateYoung(currentBitmap);
        }
    }

    /**
     * true shows the free label with a leading icon; false shows the retry label and clears the
     * icons. The error path in generateYoung passes false.
     */
    public final void updateConfirmButton(boolean todayFree) {
        if (confirmText == null) {
            return;
        }
        if (todayFree) {
            confirmText.setText(ONT_TAP_YOUNG);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_lock_video_res);
            // setCompoundDrawables uses the drawable's bounds as they are, so they are set to the
            // minimum size first; without them the icon has no size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            confirmText.setCompoundDrawables(drawable, null, null, null);
        } else {
            confirmText.setText(ONCE_MORE_YOUNG);
            confirmText.setCompoundDrawables(null, null, null, null);
        }
    }

    public final void cacheResult(String faceKey, String resultUrl) {
        // The stored value is the date key and the URL joined by '@': for date key K and URL u it
        // is "K@u".
        String cacheVal = DateUtils.getDateKey() + "@" + resultUrl;
        PreferenceUtil.putString(faceKey, cacheVal);
    }

    /**
     * Returns the URL only when the value splits on '@' into exactly two parts and its date part
     * is not lower than the current date key. Example: a stored 7 against a current 8 gives null,
     * and equal values return the URL. A URL containing '@' splits into more parts and counts as
     * uncached. Both date parts go through Integer.parseInt, so they must be numeric.
     */
    public final String getCachedResult(String faceKey) {
        String cacheVal = PreferenceUtil.getString(faceKey, "");
        if (!TextUtils.isEmpty(cacheVal)) {
            String[] split = cacheVal.split("@");
            if (split.length == 2) {
                String date = split[0];
                if (Integer.parseInt(DateUtils.getDateKey()) > Integer.parseInt(date)) {
                    return null;
                } else {
                    String resultUrl = split[1];
                    return resultUrl;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the saved image URI in a one-element list and hands it to ShareUtil with a fixed
     * target app package.
     */
    public void share(Uri uri) {
        ArrayList<Uri> imgFiles = new ArrayList<>();
        imgFiles.add(uri);
        ShareUtil.shareFiles(this, "com.tencent.mm", "", imgFiles, 1, 0);
    }

    public final void shareResult(Bitmap bitmap) {
        saveAndShare(bitmap, true);
    }

    /**
     * Used by both the save and the share buttons; needShare decides whether a successful save
     * goes on to sharing or to the success dialog.
     */
    public final void saveAndShare(Bitmap bitmap, final boolean needShare) {
        if (bitmap == null) {
            ToastUtil.showToast("您还未童颜，请先童颜！");
            return;
        }
        ImageSaver.saveImage(this, bitmap, new SaveCallback() {
            @Override
            public void onSaveResult(boolean success, final Uri uri) {
                // The UI work is posted with runOnUiThread, and the finishing check is repeated
                // there because the activity may close in between.
                if (YoungCompoundActivity.this.isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //图片保存后发送事件
                        EventBus.getDefault().post(new BusEvent());
                        // By this point the BusEvent has been posted whether or not the save
                        // worked; this check guards only the toast, the state and the next step.
                        if (YoungCompoundActivity.this.isFinishing()) {
                            return;
                        }
                        if (!success) {
                            ToastUtil.showToast("保存失败，请重试！");
                            return;
                        }
                        // Only a successful save records the URI and marks the result ready.
                        resultUri = uri;
                        resultReady = true;
                        if (needShare) {
                            share(uri);
                        } else {
                            openConfirmDialog();
                        }
                    }
                });
            }
        });
    }

    /**
     * Both loading helpers post to the UI thread through CameraApp, so any callback can call them;
     * the null checks turn calls made before initViews into no-ops.
     */
    public void showLoading1() {
        CameraApp.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingLayout != null && loadingView != null) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.useHardwareAcceleration();
                    loadingView.playAnimation();
                }
            }
        });
    }

    /**
     * Stops the animation before hiding the group and the view.
     */
    public void goneLoading1() {
        CameraApp.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingLayout != null && loadingView != null) {
                    loadingView.cancelAnimation();
                    loadingLayout.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shown after a plain save; its confirm and cancel callbacks take no further action.
     */
    public final void openConfirmDialog() {
        AppDialogs.showImgSaveSuccessDialog(this, new AppDialogs.ConfirmListener() {
            @Override
            public void onConfirm() {

            }
        }, new AppDialogs.CancelListener() {
            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * Returns false only when there is no intent or reading the extra throws; a missing extra
     * still returns true and leaves photoSource null.
     */
    public final boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        try {
            photoSource = intent.getParcelableExtra(KEY_SELECT_PHOTO_SOURCE);
        } catch (Exception e) {
            AppLogger.logErrorWithTag("ONE_TAP_CUTOUT", "ResourcePreActivityException--parseIntent");
            return false;
        }
        return true;
    }

}
