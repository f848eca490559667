/*
 * Loads one photo named in the launching intent and turns it into a cutout PNG, handing the saved
 * path back to the caller. initDatas reads the extras and inflates the layout. setupViews wires
 * the buttons and the CutoutImageView listener. loadBitmapAndDetectFace decodes the photo, then
 * goes on only if FaceDetector finds a face. startAutoCut runs SegmentationHelper and saves the
 * result to StoragePaths.tempDirPath. It then either replies with CUTOUT_PATH and "res_bean" or,
 * when preResult is set, opens CutoutCompoundNewActivity. The brush, eraser, undo, redo and
 * confirm controls drive the CutoutImageView, whose onResult saves and replies the same way.
 */
package com.miritix.camera.android.cutout.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.cutout.dialog.CutoutActivityCloseDialog;
import com.miritix.camera.android.cutout.helper.LoadStateListener;
import com.miritix.camera.android.cutout.helper.SegmentationCallback;
import com.miritix.camera.android.cutout.helper.SegmentationHelper;
import com.miritix.camera.android.cutout.widget.CutoutImageView;
import com.miritix.camera.android.edit.base.IntentExtras;
import com.miritix.camera.android.image.decode.PhotoBitmapDecoder;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.ui.NewMainFragment;
import com.miritix.camera.android.shoot.common.StoragePaths;
import com.miritix.camera.android.ui.CheckableImageView;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.RectUtils;
import com.miritix.camera.android.util.ToastUtil;
import com.miritix.camera.android.util.facelib.FaceDetector;
import com.miritix.camera.faceunity.utils.BitmapSaver;
import com.sq.magic.camera.R;

import org.opencv.android.OpenCVLoader;

/**
 * 抠图编辑页面
 */
public class CutoutActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "CutoutActivity";
    private CutoutImageView cutoutImageView;
    private TextView cutoutBrushText, cutoutEraserText;
    private ImageView confirmButton, cancelButton;
    private ImageView undoButton, redoButton;
    private CheckableImageView eraserIcon, brushIcon;
    private LinearLayout eraserLayout, brushLayout;
    private ProgressBar cuttingProgress;
    private CutoutActivityCloseDialog exitDialog;
    private LinearLayout loadingLayout;
    private Bitmap originalBitmap;
    /**
     * Boolean extra read in initDatas; when true, setupViews hides the brush/eraser edit container
     * so only the automatic result is shown.
     */
    public static final String EXTRA_IS_FAST_CUTOUT = "extra_is_fast_cutout";
    /**
     * Result extra key for the saved PNG path; in the listener's onResult it is put even when the
     * bitmap was null, so the caller can receive a null path.
     */
    public static final String CUTOUT_PATH = "cutout_path";
    private boolean fastCutout = false;
    /**
     * Boolean extra read in initDatas; when true, a successful segmentation opens
     * CutoutCompoundNewActivity instead of replying to the caller with setResult.
     */
    public static final String EXTRA_IS_PRE_RESULT = "EXTRA_IS_PRE_RESULT";
    private boolean preResult = false;//前置一键抠图效果
    private PhotoSourceBean photoSource;
    private ImageView loadingImage;
    /**
     * Frame animation taken from loadingImage in showLoadingLayout; stopped in hideLoadingLayout
     * and onDestroy.
     */
    private AnimationDrawable loadingAnimation;
    /**
     * Lottie spinner shown by showLoading and hidden by goneLoading while segmentation runs.
     */
    private LottieAnimationView lottieLoading;
    private ImageView previewImage;
    private RelativeLayout editContainer;
    /**
     * Int extra key written by the three-argument startCutoutActivity overload.
     */
    public static final String FUNCTION_ID = "function_id";
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Setup is left to initDatas, which may call finish() before any layout is inflated.
        super.onCreate(savedInstanceState);
        initDatas();
    }
    
    public void goneLoading() {
        // Posted to the UI thread, so segmentation callbacks may call this from any thread. The
        // null check covers the case where initDatas finished before setupViews found the view.
        CameraApp.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lottieLoading != null) {
                    lottieLoading.cancelAnimation();
                    lottieLoading.setVisibility(View.GONE);
                }
            }
        });
    }
    
    public void showLoading() {
        // Same posting and null guard as goneLoading; hardware acceleration is switched on before
        // each play.
        CameraApp.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lottieLoading != null) {
                    lottieLoading.setVisibility(View.VISIBLE);
                    lottieLoading.useHardwareAcceleration();
                    lottieLoading.playAnimation();
                }
            }
        });
    }
    
    
    private void initDatas() {
        // Order matters: the null-source check runs before setContentView, so a bad intent
        // inflates nothing. setupViews must run before loadBitmapAndDetectFace, because its
        // onPreExecute touches loadingLayout.
        final Intent intent = getIntent();
        fastCutout = intent.getBooleanExtra(EXTRA_IS_FAST_CUTOUT, false);
        preResult = intent.getBooleanExtra(EXTRA_IS_PRE_RESULT, false);
        photoSource = IntentExtras.getResBean(intent);
        intent.getIntExtra(FUNCTION_ID, -1);
        if (photoSource == null) {
            Toast.makeText(this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Loads OpenCV's native libraries in-process, without the separate OpenCV Manager app.
        OpenCVLoader.initDebug();
        setContentView(R.layout.activity_cutout_layout);
        setupViews();
        loadBitmapAndDetectFace();
    }
    
    public void hideLoadingLayout() {
        // Acts only while the layout is visible, so repeated onLoadSuccess calls stop the
        // animation at most once.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            if (loadingAnimation != null) {
                loadingAnimation.stop();
            }
            loadingLayout.setVisibility(View.GONE);
        }
    }
    
    private void showLoadingLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Setting the resource and then reading back the drawable yields the AnimationDrawable;
        // the cast throws ClassCastException if loading_animation is not an animation-list.
        loadingImage.setImageResource(R.drawable.loading_animation);
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnimation.start();
    }
    
    private void setupViews() {
        cutoutBrushText = findViewById(R.id.cutout_bursh);
        cutoutEraserText = findViewById(R.id.cutout_eraser);
        cutoutImageView = findViewById(R.id.cutout_image);
        confirmButton = findViewById(R.id.edit_confirm);
        cancelButton = findViewById(R.id.edit_cancel);
        cuttingProgress = findViewById(R.id.cutouting);
        eraserIcon = findViewById(R.id.cutout_eraser_iv);
        brushIcon = findViewById(R.id.cutout_brush_iv);
        eraserLayout = findViewById(R.id.matting_eraser_layout);
        brushLayout = findViewById(R.id.matting_brush_layout);
        undoButton = findViewById(R.id.edit_undo);
        redoButton = findViewById(R.id.edit_redo);
        editContainer = findViewById(R.id.rl_cutout_edit_container);
        lottieLoading = findViewById(R.id.lottie_loading);
        previewImage = findViewById(R.id.iv_preview);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingImage = findViewById(R.id.loading_img);
        // Confirm starts dimmed and disabled until the image view reports onProgress(true).
        // confirmExit also reads this enabled state to decide whether to ask before leaving.
        confirmButton.setAlpha(0.3f);
        confirmButton.setEnabled(false);
        
        brushLayout.setOnClickListener(this);
        eraserLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        // Listener for the image view. onProgress refreshes the buttons, onStart and onFailure
        // toggle the cutting state, onResult saves and replies, and onFinish closes with a failure
        // toast.
        cutoutImageView.setOnImageChangeListener(new LoadStateListener() {
            @Override
            public void onProgress(final boolean enabled) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undo and redo change only their alpha (1.0 when the view has history,
                        // 0.3 otherwise); their click listeners stay attached either way.
                        redoButton.setAlpha(cutoutImageView.canRedo() ? 1.0f : 0.3f);
                        undoButton.setAlpha(cutoutImageView.canUndo() ? 1.0f : 0.3f);
                        confirmButton.setAlpha((enabled ? 1.0f : 0.3f));
                        confirmButton.setEnabled(enabled);
                    }
                });
            }
            
            @Override
            public void onLoadSuccess() {
                hideLoadingLayout();
            }
            
            @Override
            public void onFailure() {
                showCuttingState();
            }
            
            @Override
            public void onStart() {
                hideCuttingState();
            }
            
            @Override
            public void onResult(final Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideCuttingState();
                        String path = null;
                        // The name is built from a timestamp, for example "AplusCamera_" +
                        // getTimestamp() + "_a.png". The save is skipped for a null bitmap, so
                        // path stays null.
                        String imageName = "AplusCamera_" + BitmapSaver.getTimestamp() + "_a.png";
                        if (bitmap != null) {
                            path = BitmapSaver.saveBitmap(bitmap, StoragePaths.tempDirPath, imageName);
                        }
                        Intent intent = new Intent();
                        intent.putExtra(CUTOUT_PATH, path);
                        intent.putExtra("res_bean", photoSource);
                        // Replies with RESULT_CUTOUT_CODE and hands the source back under the same
                        // "res_bean" key the launchers use.
                        setResult(CutoutCompoundActivity.RESULT_CUTOUT_CODE, intent);
                        finish();
                    }
                });
            }
            
            @Override
            public void onFinish() {
                // Closes without calling setResult, so the caller's onActivityResult sees
                // RESULT_CANCELED.
                ToastUtil.showToast(getResources().getString(R.string.cutout_failed));
                finish();
            }
        });
        // The view's type numbers and updateCutoutMode's numbers are opposite. Type 1 goes with
        // mode 0 (brush) and type 0 with mode 1 (eraser), as onClick also pairs them. Any change
        // must keep both in step.
        cutoutImageView.setCutoutType(1);
        updateCutoutMode(0);
        // Fast mode keeps only the image and hides the editing toolbar.
        if (fastCutout) {
            editContainer.setVisibility(View.GONE);
        }
    }
    
    private void showCuttingState() {
        // Posted with runOnUiThread so listener callbacks from any thread can use it. It blocks
        // touches on the image view and shows the spinner.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cutoutImageView.setEnabled(false);
                cuttingProgress.setVisibility(View.VISIBLE);
            }
        });
    }
    
    private void hideCuttingState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-enables touches, and the invalidate redraws the view once cutting ends.
                cutoutImageView.setEnabled(true);
                cutoutImageView.invalidate();
                cuttingProgress.setVisibility(View.GONE);
            }
        });
    }
    
    // mode 0 highlights the brush, mode 1 the eraser
    private void updateCutoutMode(int mode) {
        // Any mode other than 0 or 1 unchecks both icons and paints both labels with
        // edit_text_color.
        eraserIcon.setChecked(mode == 1);
        brushIcon.setChecked(mode == 0);
        cutoutEraserText.setTextColor(mode == 1 ? getResources().getColor(R.color.colorAccent) :
                getResources().getColor(R.color.edit_text_color));
        cutoutBrushText.setTextColor(mode == 0 ? getResources().getColor(R.color.colorAccent) :
                getResources().getColor(R.color.edit_text_color));
    }
    
    @Override
    public void onBackPressed() {
        confirmExit();
    }
    
    private void confirmExit() {
        // While confirm is enabled (the last onProgress reported true), leaving asks through the
        // close dialog. Otherwise the activity just finishes. The dialog is built once and reused
        // on later back presses.
        if (confirmButton.isEnabled()) {
            if (exitDialog == null) {
                exitDialog = new CutoutActivityCloseDialog(this);
            }
            exitDialog.show();
        } else {
            finish();
        }
    }
    
    @Override
    public void onClick(View v) {
        // Drops the click when ClickUtil.isFastClick reports a repeat for this view id, so double
        // taps do not undo or combine twice.
        if (ClickUtil.isFastClick(v.getId())) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.matting_brush_layout:
                cutoutImageView.setCutoutType(1);
                EventTracker.trackEvent(this, "CutoutMoreCli");
                updateCutoutMode(0);
                break;
            case R.id.matting_eraser_layout:
                EventTracker.trackEvent(this, "CutoutEraserCli");
                updateCutoutMode(1);
                cutoutImageView.setCutoutType(0);
                break;
            case R.id.edit_cancel:
                confirmExit();
                break;
            case R.id.edit_confirm:
                // The cutting state is shown before combining; the combined bitmap comes back
                // through the listener's onResult, which saves it and finishes.
                showCuttingState();
                EventTracker.trackEvent(this, "CutoutConfirmCli");
                cutoutImageView.onCombinedBitmap();
                break;
            case R.id.edit_redo:
                EventTracker.trackEvent(this, "CutoutRedoCli");
                cutoutImageView.redo();
                break;
            case R.id.edit_undo:
                EventTracker.trackEvent(this, "CutoutUndoCli");
                cutoutImageView.undo();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null-checked because initDatas can finish before setupViews assigns the view; onDestory
        // is called with its spelling as declared.
        if (cutoutImageView != null) {
            cutoutImageView.onDestory();
        }
        if (loadingAnimation != null) {
            // Cleared so that a later hideLoadingLayout does not stop a stale animation.
            loadingAnimation.stop();
            loadingAnimation = null;
        }
    }
    
    /**
     * 加载图片
     */
    private void loadBitmapAndDetectFace() {
        // onPreExecute shows the loading layout, doInBackground decodes the source, and
        // onPostExecute decides whether to continue.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showLoadingLayout();
            }
            
            @Override
            public Bitmap doInBackground(Void... params) {
                return PhotoBitmapDecoder.decodeFromPath(photoSource);
            }
            
            @Override
            public void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A failed decode ends the activity; if it is already finishing, the toast is
                // skipped so nothing shows after the user has left.
                if (bitmap == null) {
                    if (CutoutActivity.this.isFinishing()) {
                        return;
                    }
                    Toast.makeText(CutoutActivity.this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // The face check gates segmentation; with no face, the toast asks the user to pick
                // another photo and the activity closes without a result.
                boolean containsFace = FaceDetector.hasFace(bitmap);
                if (containsFace) {
                    startAutoCut(bitmap);
                } else {
                    ToastUtil.showToast("未识别到人脸，请换张照片！");
                    finish();
                }
            }
        }.execute();
    }
    
    private void startAutoCut(Bitmap bitmap) {
        // Forces the automatic segmentation branch regardless of the EXTRA_IS_FAST_CUTOUT value
        // read in initDatas.
        fastCutout = true;
        AppLogger.logErrorWithTag("ONE_TAP_CUTOUT", "startInitDatas: result: " + (bitmap != null));
        if (fastCutout) {
            // The decoded photo stays on screen as a preview under the Lottie spinner while
            // segmentation runs.
            previewImage.setVisibility(View.VISIBLE);
            previewImage.setImageBitmap(bitmap);
            // Success and error each switch to the UI thread before saving, toasting or finishing;
            // onStart relies on showLoading posting itself.
            SegmentationHelper.getInstance().segment(bitmap, new SegmentationCallback() {
                @Override
                public void onStart() {
                    showLoading();
                }
                
                @Override
                public void onSuccess(final Bitmap result) {
                    goneLoading();
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            String imageName = "AplusCamera_" + BitmapSaver.getTimestamp() + "_a.png";
                            String path = null;
                            AppLogger.logErrorWithTag("ONE_TAP_CUTOUT", "onAutoCut_1: " + (result != null));
                            // A null result or a failed save both leave path null, and that is
                            // handled below as a failure.
                            if (result != null) {
                                path = BitmapSaver.saveBitmap(result, StoragePaths.tempDirPath,
                                        imageName);
                            }
                            AppLogger.logErrorWithTag("ONE_TAP_CUTOUT", "onAutoCut_1: " + (path != null));
                            // On failure, the activity finishes without setResult, so the caller
                            // sees RESULT_CANCELED.
                            if (path == null) {
                                ToastUtil.showToast(getResources().getString(R.string.cutout_failed));
                                finish();
                                return;
                            }
                            if (preResult) {
                                // Opens the result screen with request code 10002, the
                                // change-background items from NewMainFragment and the saved path.
                                // This activity then finishes without setting a result of its own.
                                CutoutCompoundNewActivity.startCutoutResultActivity(CutoutActivity.this, NewMainFragment.changeBgItem, NewMainFragment.changeBgItems, 10002, path);
                            } else {
                                // The normal reply matches the manual confirm path: CUTOUT_PATH
                                // plus the original source under "res_bean", with
                                // RESULT_CUTOUT_CODE.
                                Intent intent = new Intent();
                                intent.putExtra(CUTOUT_PATH, path);
                                intent.putExtra("res_bean", photoSource);
                                setResult(CutoutCompoundActivity.RESULT_CUTOUT_CODE, intent);
                            }
                            finish();
                        }
                    });
                }
                
                @Override
                public void onError(final String msg) {
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            // Hiding is posted again here, which is harmless because goneLoading
                            // queues its own runnable.
                            goneLoading();
                            AppLogger.logErrorWithTag("ONE_TAP_CUTOUT", "onAutoCutFailed: " + msg);
                            ToastUtil.showToast(getResources().getString(R.string.cutout_failed));
                            finish();
                        }
                    });
                }
            });
        } else {
            RectF viewRect = RectUtils.getViewRect((View) cutoutImageView);
            if (originalBitmap != null && !originalBitmap.isRecycled() && viewRect.width() > 0 && viewRect.height() > 0) {
                Bitmap bitmap2 = cutoutImageView.createScaledBitmap(originalBitmap, (int) viewRect.width(), (int) viewRect.height());
                cutoutImageView.setImageBitmap(bitmap2, true);
            }
        }
    }
    
    public static void startCutoutActivity(final Activity activity, PhotoSourceBean photoSource, int functionId) {
        // Every launcher uses request code 20001, so callers match the reply by that code and
        // RESULT_CUTOUT_CODE.
        Intent intent = new Intent(activity, CutoutActivity.class);
        intent.putExtra("res_bean", photoSource);
        intent.putExtra(FUNCTION_ID, functionId);
        activity.startActivityForResult(intent, 20001);
    }
    
    public static void startCutoutActivity(final Activity activity, PhotoSourceBean sourceBean) {
        // Without the boolean extras, initDatas reads both flags as false.
        Intent intent = new Intent(activity, CutoutActivity.class);
        intent.putExtra("res_bean", sourceBean);
        activity.startActivityForResult(intent, 20001);
    }
    
    public static void startCutoutActivity(final Activity activity, boolean fastCutout, PhotoSourceBean sourceBean) {
        // Sets fast mode only; preResult defaults to false, so a successful cutout replies with
        // setResult.
        Intent intent = new Intent(activity, CutoutActivity.class);
        intent.putExtra("res_bean", sourceBean);
        intent.putExtra(CutoutActivity.EXTRA_IS_FAST_CUTOUT, fastCutout);
        activity.startActivityForResult(intent, 20001);
    }
    
    public static void startCutoutActivity(final Activity activity, boolean fastCutout, boolean preResult, PhotoSourceBean sourceBean) {
        // Sets both flags; with preResult true, success opens CutoutCompoundNewActivity instead of
        // replying to this caller.
        Intent intent = new Intent(activity, CutoutActivity.class);
        intent.putExtra(CutoutActivity.EXTRA_IS_FAST_CUTOUT, fastCutout);
        intent.putExtra(EXTRA_IS_PRE_RESULT, preResult);
        intent.putExtra("res_bean", sourceBean);
        activity.startActivityForResult(intent, 20001);
    }
}
