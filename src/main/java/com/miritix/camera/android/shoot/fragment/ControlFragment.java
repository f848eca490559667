/*
 * Drives the camera shooting page: it binds the overlay controls to a CustomPreview, switches
 * between photo, segmented video and short live capture, and sends each result to a follow-up
 * screen chosen by sourceType. User input arrives through onClick, tap callbacks from the preview
 * and the bottom bar's mode listener. Timed work such as countdown ticks, the picture flag, clip
 * merging and live-clip checks runs as MyHandler messages. State lives in public fields such as
 * captureMode, previewType, sourceType, recordedPaths and totalDuration, which the refresh methods
 * read back to tint icons and set crop modes. initData must bind the views before initViews wires
 * listeners and loads preferences, and select and deselect acquire and release the camera as the
 * page gains or loses focus.
 */
package com.miritix.camera.android.shoot.fragment;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.miritix.camera.android.TimeMachine.TimeMachineActivity;
import com.miritix.camera.android.analytics.AnalyticsEvents;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.ArtFilterActivity;
import com.miritix.camera.android.artfilter.adapter.ArtFilterAdapter;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.PhotoEditActivity;
import com.miritix.camera.android.edit.base.IntentExtras;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.beauty.Utils.DetectionListener;
import com.miritix.camera.android.faceSwap.FaceSwapActivity;
import com.miritix.camera.android.filter.camera.CameraControl;
import com.miritix.camera.android.filter.camera.CaptureListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.image.decode.PhotoBitmapDecoder;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.livewallpaper.WallpaperActivity;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.shoot.LiveActivity;
import com.miritix.camera.android.shoot.PreviewActivity;
import com.miritix.camera.android.shoot.common.Callback2;
import com.miritix.camera.android.shoot.common.RecordState;
import com.miritix.camera.android.shoot.common.ShootMode;
import com.miritix.camera.android.shoot.common.StoragePaths;
import com.miritix.camera.android.shoot.utils.AnimationHelper;
import com.miritix.camera.android.shoot.utils.DisplayUtil;
import com.miritix.camera.android.shoot.utils.PermissionHelper;
import com.miritix.camera.android.shoot.utils.PrefsUtil;
import com.miritix.camera.android.shoot.utils.VideoComposer;
import com.miritix.camera.android.shoot.widget.ArStickerControlView;
import com.miritix.camera.android.shoot.widget.ArtfilterControlView;
import com.miritix.camera.android.shoot.widget.BeautyControlView;
import com.miritix.camera.android.shoot.widget.CameraButtomView;
import com.miritix.camera.android.shoot.widget.CameraSettingView;
import com.miritix.camera.android.shoot.widget.CustomPreview;
import com.miritix.camera.android.shoot.widget.FilterControlView;
import com.miritix.camera.android.shoot.widget.RecordBtn;
import com.miritix.camera.android.stasm.FaceLandmarkManager;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.ui.AcromTextView;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.FileUtils;
import com.miritix.camera.android.vip.util.VipUtil;
import com.miritix.camera.faceunity.utils.BitmapSaver;
import com.miritix.stasm.StasmImageConverter;
import com.miritix.stasm.StasmSDKHelper;
import com.google.gson.Gson;
import com.sq.magic.camera.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements CaptureListener to receive the captured bitmap, View.OnClickListener for every
 * overlay button registered in initData, and DetectionListener for face-tracking results from the
 * preview. It is also passed as the callback to the AnimationHelper panel animations.
 */
public class ControlFragment extends BaseShootFragment implements CaptureListener, View.OnClickListener, Callback2,
        DetectionListener {

    /**
     * Single queue for all timed work. Several paths call removeCallbacksAndMessages(null), which
     * drops every pending countdown tick, picture flag, merge and delayed UI runnable at once, so
     * any new delayed post must tolerate being cancelled by them.
     */
    public Handler handler = new MyHandler(this);
    /**
     * Snapped device angles (0, 90, 180 or 270) from the orientation listener. The last value is
     * kept so the control icons rotate only when the snapped angle changes, and the current value
     * travels with a photo to PreviewActivity.
     */
    public int lastOrientation = 0;
    public int currentOrientation = 0;
    public TextView titleTv;
    public TextView homeTitleTv;
    public ImageView homeIv;
    public ImageView recordSettingIv;
    public ImageView previewSettingIv;
    public ImageView settingIv;
    public ImageView titlePhotoIv;
    public ImageView cameraSwitchIv;
    public LinearLayout recordTimeLayout;
    public CameraSettingView settingView;
    public BeautyControlView beautyControl;
    public FilterControlView filterControl;
    public ArStickerControlView stickerControl;
    public ArtfilterControlView artFilterControl;
    public TextView recordTimeTv;
    public View recordIndicator;
    public RecordBtn recordBtn;
    public ImageView beautyIv;
    public ImageView filterIv;
    public ImageView pasterIv;
    public ImageView arFilterIv;
    public CameraButtomView bottomView;
    public CustomPreview cameraPreview;
    public boolean touchEnabled = false;                        //触摸开关
    /**
     * Set by the NEEDPICTURE message 300 ms after a shot starts and returned from wantsBitmap.
     * onBitmapReady clears it, so each armed shot is consumed by one bitmap.
     */
    public boolean takingPhoto = false;
    public boolean gridOn;                                    //九宫格开关
    public RelativeLayout recordLayout;
    public TextView touchTv;
    public TextView gridTv;
    public ImageView touchIv;
    public ImageView gridIv;
    public ImageView delayedIv;
    public TextView delayedTv;
    public ImageView lightIv;
    public TextView lightTv;
    public TextView delayTimeTv;
    public View clickView;
    public AcromTextView liveRecordTv;

    public boolean livePending;

    /**
     * Length of the most recent video segment as reported by the recording listener; it is only
     * updated in VIDEO mode.
     */
    public Long lastClipDuration;
    public long lastClickTime;
    /**
     * Store selection waiting for the next onStart or startCamera. Type -1 opens the filter panel
     * and any other value opens the sticker panel. -2 is only the initial value, and applyPending
     * decides whether any of it is used.
     */
    public int pendingApplyType = -2;
    public String pendingApplyData;
    public boolean applyPending = false;

    /**
     * Current and previous capture modes. The bottom bar's mode listener updates both, and the
     * previous one decides whether reapplying the ratio must also restart the camera.
     */
    public ShootMode captureMode = ShootMode.PHOTO;
    public ShootMode lastCaptureMode = ShootMode.LIVE;

    /**
     * Assigned in startCamera. onStart uses it for the keep-screen-on flag, so that step is
     * skipped until the camera has started once.
     */
    public HomeActivity homeActivity;
    public int delayTime;        //拍照延时时间
    public int previewType;    //预览模式 0-16:9 1-4:3 2-1:1
    public boolean lightOn = false;                //手电筒是否打开
    public AnimationDrawable loadingDrawable;

    /**
     * Integer code for where the page was entered from. It selects the post-capture destination in
     * onBitmapReady, face-camera mode (40 or 35), the bottom bar layout and whether paging is
     * allowed. onLeavePage copies it into previousSourceType and then sets it to 100.
     */
    public int sourceType;
    public int previousSourceType;

    public String photoPath;    //视频合成后的Path
    /**
     * Icons rotated together by the orientation listener; filled in initData as each view is
     * bound.
     */
    public List<View> controlViews;
    /**
     * Set when startCamera runs, so initViews starts the camera only if select has not already
     * done so.
     */
    public boolean initialized;

    /**
     * True while a tap-triggered shot is in progress in photo mode. A second tap during that time
     * cancels it in handleTouch, and onBitmapReady clears the flag.
     */
    public boolean shutterPending = false;
    /**
     * Remaining countdown ticks. startCountdown sets it to delayTime + 1, and each START_RECORD
     * message decrements it before checking.
     */
    public int countdown;
    public OrientationEventListener orientationListener;

    /**
     * Number of delayed re-checks made on the latest live clip while its duration reads as missing
     * or zero.
     */
    public int retryCount = 0;

    /**
     * Sum of the finished video segment lengths. setDelay adds the running segment on top of it
     * for display, and deleteLastClip replaces it with the value returned by recordBtn.
     */
    public Long totalDuration = 0L;
    public boolean permissionGranted = false;
    public TextView faceSwapTipTv;
    /**
     * Stops a second control panel from opening while one is showing. onMenuShow sets it and every
     * hideControlPanels call clears it.
     */
    public boolean menuShowing = false;

    //Loading
    public View loadingLayout;
    public ImageView loadingIv;
    public Animation rotateAnim;

    public ImageView loadingImg;

    /**
     * True while the timed face-position tip is showing; onDetectionChanged leaves the tip text
     * alone while it is set.
     */
    public boolean faceTipShown;
    public View faceSwapTipLayout;
    public View faceSwapDetectFailLayout;

    public LinearLayout galleryLayout;
    public ImageView galleryIv;
    public TextView galleryTv;
    public LinearLayout switchLayout;
    public ImageView switchIconIv;
    public TextView switchTv;
    public ImageView artIconIv, albumIv;
    /**
     * Latest face-tracking result. It is read when the tip fade ends to decide which message
     * remains on screen.
     */
    public boolean faceDetected;
    /**
     * Paths of finished video segments in recording order. combineVideos uses a single entry as-is
     * and merges two or more.
     */
    public List<String> recordedPaths = new ArrayList<>();
    public View timeMachineMaskLayout;
    public ImageView timeMachineMaskIv;
    public View timeMachineSub50Bg;
    public View timeMachineSub70Bg;
    public View timeMachineSub90Bg;
    public Animation arrowLeftAnim;
    public Animation arrowRightAnim;
    public Animation topInAnim;
    public Animation topOutAnim;
    /**
     * While true, toggleTimeMachineMask ignores calls; the top in/out animation listeners clear it
     * when the animation ends.
     */
    public boolean timeMachineAnimating;
    /**
     * Photo captured for sourceType 35. It is kept so a later subscription change can open
     * TimeMachineActivity with it.
     */
    public PhotoSourceBean timeMachineSource;
    public VideoView timeMachineVideoView;
    /**
     * Set by switchRatio and cleared by loadSettings, so the ratio analytics in updateIconColors
     * fire for user changes and not for the initial load.
     */
    public boolean ratioChanged = false;
    public Gson gson;

    /**
     * Loads the slide-out animation once, then resets it and replaces its listener on every call,
     * so only the latest listener fires. When the animation ends it clears the animating flag and
     * hides the time machine mask if it is still visible.
     */
    public final Animation buildTopOutAnimation() {
        if (topOutAnim == null) {
            topOutAnim = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.top_out);
        }

        topOutAnim.reset();
        topOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                timeMachineAnimating = false;
                if (timeMachineMaskLayout.getVisibility() == View.VISIBLE) {
                    timeMachineMaskLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return topOutAnim;
    }

    /**
     * Follows the same reuse pattern as the slide-out animation, but on end it only clears
     * timeMachineAnimating and leaves the mask visible.
     */
    public Animation buildTopInAnimation() {
        if (topInAnim == null) {
            topInAnim = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.top_in);
        }

        topInAnim.reset();
        topInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                timeMachineAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return topInAnim;
    }

    /**
     * Routes to the base fragment's enableScroll or unEnableScroll. Capture, countdown and
     * recording turn it off, and finishing turns it back on.
     */
    public final void setScrollEnabled(boolean enabled) {
        if (enabled) {
            enableScroll(this);
        } else {
            unEnableScroll();
        }
    }

    /**
     * The show path makes the video view and mask visible before sliding the mask in, and tracks
     * the show event. The hide path stops the arrow loop, slides the mask out (its end listener
     * sets it GONE) and stops the intro video immediately.
     */
    public final void toggleTimeMachineMask(boolean show) {
        if (!timeMachineAnimating) {
            if (show) {
                timeMachineVideoView.setVisibility(View.VISIBLE);
                timeMachineMaskLayout.setVisibility(View.VISIBLE);
                timeMachineMaskLayout.startAnimation(buildTopInAnimation());
                EventTracker.trackEvent(getBaseActivity(), "TimeMachineVideoShow");
            } else {
                timeMachineMaskIv.clearAnimation();
                timeMachineMaskLayout.startAnimation(buildTopOutAnimation());
                timeMachineVideoView.stopPlayback();
                timeMachineVideoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses the crop in a fixed priority. Face-camera mode always gets 3:4, then live mode gets
     * the LIVE crop, and only after that does previewType map 0 to 9:16, 1 to 3:4 and 2 to 1:1.
     * Any other previewType leaves the crop unchanged.
     */
    public void applyCropMode() {
        if (isFaceCameraMode()) {
            cameraPreview.setCropMode(CustomPreview.CropMode.RATTO_3_4);
        } else if (captureMode == ShootMode.LIVE) {
            cameraPreview.setCropMode(CustomPreview.CropMode.LIVE);
        } else if (previewType == 1) {
            cameraPreview.setCropMode(CustomPreview.CropMode.RATTO_3_4);
        } else if (previewType == 2) {
            cameraPreview.setCropMode(CustomPreview.CropMode.RATIO_1_1);
        } else if (previewType == 0) {
            cameraPreview.setCropMode(CustomPreview.CropMode.RATTO_9_16);
        }
    }

    /**
     * The camera steps below run at once, while the UI reset is posted to run 500 ms later.
     * Synchronously, sensor listening stops, the preview pauses, face-camera mode resets the
     * camera id, and then the camera is released.
     */
    public void onLeavePage() {
        int switchDelayTime = 500;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // By the time this runs the fragment may have detached, so nothing is done without
                // an activity, and any exception thrown by the view resets is only logged.
                try {
                    if (getActivity() != null) {
                        if (captureMode == ShootMode.LIVE) {
                            setLiveUi(true);
                            cameraPreview.setCropMode(CustomPreview.CropMode.LIVE);
                            titlePhotoIv.setVisibility(View.GONE);
                        } else if (captureMode == ShootMode.VIDEO) {
                            resetVideoRecord();
                            titlePhotoIv.setVisibility(View.VISIBLE);
                        }

                        // Leaving the page clears the sticker and the filter. If the filter panel
                        // was never initialised, plain GPUImageFilters are set on the preview
                        // directly instead.
                        settingView.setVisibility(View.GONE);
                        stickerControl.clearPaster();
                        if (filterControl.hasInit()) {
                            filterControl.reset(true);
                        } else {
                            cameraPreview.setFilter(new GPUImageFilter(), new GPUImageFilter(), -1);
                        }

                        // previousSourceType is assigned synchronously below, before this delayed
                        // code runs, so it holds the source type the page was left with. Sessions
                        // with sourceType 39 drop back to photo mode with the saved ratio.
                        if (bottomView != null && (previousSourceType == 39 || isFaceCameraMode())) {
                            captureMode = ShootMode.PHOTO;
                            bottomView.setCameraMode(captureMode, false);
                            previewType = PrefsUtil.getInt(context, "camera_preview_type", 0);
                            bottomView.changeMode(previewType, R.id.take_photo_mode);
                        }

                        hideControlPanels();
                        ((HomeActivity) getBaseActivity()).setCameraType(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, (long) switchDelayTime);
        if (cameraPreview != null) {
            cameraPreview.setPageSelected(false);
            if (cameraPreview.mSensorControler != null) {
                cameraPreview.mSensorControler.stopListening();
            }

            cameraPreview.onPause();
            // This check must come before sourceType is set to 100 a few lines below, because
            // isFaceCameraMode reads sourceType.
            if (isFaceCameraMode()) {
                cameraPreview.setCameraId(false);
            }

            cameraPreview.asyncReleaseCamera();
        }

        // Saves the source type before resetting it to 100, so the delayed reset and the next
        // session can see what the previous session was.
        previousSourceType = sourceType;
        sourceType = 100;
    }

    /**
     * Shutter entry point. It closes any open panel, then photo mode takes a picture and video
     * mode starts or continues a segment. Live capture goes through the record button's own
     * listener instead.
     */
    public final void takeShot() {
        hideControlPanels();
        if (captureMode == ShootMode.PHOTO) {
            takePhoto();
        } else if (captureMode == ShootMode.VIDEO) {
            // On Android M and later the record permission is not checked here. Below M the check
            // runs once, and if it passes the start is deferred by 500 ms through the VIDEO_RECORD
            // message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || captureMode != ShootMode.VIDEO) {
                startVideoRecord();
            } else if (!permissionGranted) {
                permissionGranted = PermissionHelper.getInstance().checkRecordPermission(getContext());
                if (!permissionGranted) {
                    Toast.makeText(getContext(),
                            getResources().getString(R.string.camera_permission_failed), Toast.LENGTH_SHORT).show();
                } else {
                    handler.sendEmptyMessageDelayed(MyHandler.VIDEO_RECORD, 500L);
                }
            } else {
                startVideoRecord();
            }
        }
    }

    // Steps the preview ratio one position back, so that the following switchRatio lands on the same ratio again
    public final void revertPreviewType() {
        // Example: previewType 1 becomes 0 here, and switchRatio then moves 0 back to 1 and
        // reapplies the 3:4 crop.
        if (previewType == 0) {
            previewType = 2;
        } else if (previewType == 1) {
            previewType = 0;
        } else if (previewType == 2) {
            previewType = 1;
        }
    }

    /**
     * Called when a panel opens. The flag stays set until hideControlPanels runs, which keeps the
     * show*Panel methods from stacking panels.
     */
    @Override
    public void onMenuShow() {
        menuShowing = true;
    }

    /**
     * Restarts the frame animation by setting the drawable again, and keeps a reference so
     * hideLoading can stop it. The cast requires loading_animation to be an animation-list
     * drawable.
     */
    public final void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImg.setImageResource(R.drawable.loading_animation);
        loadingDrawable = (AnimationDrawable) loadingImg.getDrawable();
        loadingDrawable.start();
    }

    /**
     * Clears any running arrow animation, then starts the left one. Its end listener starts the
     * right animation, whose end starts this one again, so the arrows swing back and forth until
     * the image's animation is cleared.
     */
    public final void startArrowLeftAnim() {
        timeMachineMaskIv.clearAnimation();
        if (arrowLeftAnim == null) {
            arrowLeftAnim = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.arrow_left_ani);
        }
        timeMachineMaskIv.startAnimation(arrowLeftAnim);

        arrowLeftAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startArrowRightAnim();
            }
        });
    }

    public final void startArrowRightAnim() {
        timeMachineMaskIv.clearAnimation();
        if (arrowRightAnim == null) {
            arrowRightAnim = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.arrow_right_ani);
        }
        timeMachineMaskIv.startAnimation(arrowRightAnim);

        arrowRightAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                startArrowLeftAnim();
            }
        });
    }

    /**
     * Refreshes the art filter list's locked state. If the time machine mask is up, it is
     * dismissed and the stored photo is opened in TimeMachineActivity, so the flow continues with
     * the photo taken earlier.
     */
    public void onSubscribeStateChanged() {
        if (artFilterControl != null) {
            artFilterControl.notifyAdapterDatasState();
        }

        if (timeMachineMaskLayout.getVisibility() == View.VISIBLE) {
            toggleTimeMachineMask(false);
            if (timeMachineSource != null) {
                TimeMachineActivity.startTimeMachineActivity(getBaseActivity(), timeMachineSource);
            }
        }
    }

    /**
     * With no delay, the picture is requested at once and NEEDPICTURE arms takingPhoto 300 ms
     * later. With a delay, paging is locked and the countdown handler takes the picture when it
     * reaches zero. clickView is made clickable here and released again in onBitmapReady.
     */
    public final void takePhoto() {
        if (isFaceCameraMode()) {
            showLoading();
        }
        clickView.setClickable(true);
        if (delayTime == 0) {
            handler.sendEmptyMessageDelayed(MyHandler.NEEDPICTURE, 300L);
            cameraPreview.takePicture(this, lightOn);
        } else {
            setScrollEnabled(false);
            startCountdown();
        }

    }

    /**
     * Sends the live-finish event with camera facing, sticker name, beauty levels as stored
     * preference steps (defaults 3, 2 and 2) and the filter parameters. The same map, serialised
     * by Gson, is also passed as the label.
     */
    public final void trackLiveFinish() {
        String eventType = "LiveFinishEnt";
        Map<String, Object> params = new HashMap<>();
        params.put("LiveCameraCli", cameraPreview.isFrontCamera() ? "Front" : "Rear");
        params.put("ShootStickersUsed", stickerControl.PASTER_NAME);
        params.put("SkinUse", PrefsUtil.getInt(context, "beauty_face_skin", 3));
        params.put("EnlargeUse", PrefsUtil.getInt(context, "beauty_face_enlarge", 2));
        params.put("FaceliftUse", PrefsUtil.getInt(context, "beauty_face_lift", 2));
        params.put("ShootFilterUsed", filterControl.getFilterParams());
        String label = gson.toJson(params);
        EventTracker.trackEventWithMap(getBaseActivity(), eventType, eventType, params, label);
    }

    /**
     * Works like the live event plus the capture settings. previewType maps 0, 1 and any other
     * value to the 16:9, 3:4 and 1:1 labels, and the delay is sent as its raw 0, 3 or 6.
     */
    public final void trackVideoFinish() {
        String eventType = "VideoFinishEnt";
        Map<String, Object> params = new HashMap<>();
        params.put("ProportionCli",
                previewType == 0 ? "PREVIEW_16_9" : (previewType == 1 ? "PREVIEW_3_4" : "PREVIEW_1_1"));
        params.put("LightCli", lightOn ? "ON" : "OFF");
        params.put("GridCli", gridOn ? "ON" : "OFF");
        params.put("TimeCli", delayTime);
        params.put("TouchCli", touchEnabled ? "ON" : "OFF");
        params.put("CameraCli", cameraPreview.isFrontCamera() ? "Front" : "Rear");
        params.put("ShootStickersUsed", stickerControl.PASTER_NAME);
        params.put("SkinUse", PrefsUtil.getInt(context, "beauty_face_skin", 3));
        params.put("EnlargeUse", PrefsUtil.getInt(context, "beauty_face_enlarge", 2));
        params.put("FaceliftUse", PrefsUtil.getInt(context, "beauty_face_lift", 2));
        params.put("ShootFilterUsed", filterControl.getFilterParams());
        String label = gson.toJson(params);
        EventTracker.trackEventWithMap(getBaseActivity(), eventType, eventType, params, label);
    }

    public void updateStickerResource() {
        if (stickerControl != null) {
            stickerControl.updateResource();
        }
    }

    /**
     * Runs on a new thread. A single segment is previewed directly, while two or more are merged
     * into combinevideo.mp4 in the camera folder, replacing the previous merge. PreviewActivity
     * opens with request code 245 and previewType 1, and the spinner is hidden on the UI thread.
     * An IOException from the merge is only logged, so the spinner is left as it was.
     */
    public final void combineVideos() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    BitmapSaver.createDirectory(StoragePaths.cameraDir);
                    photoPath = StoragePaths.cameraDir + "combinevideo.mp4";
                    if (recordedPaths.size() == 1) {
                        photoPath = recordedPaths.get(0);
                    } else {
                        VideoComposer.mergeVideos(recordedPaths, photoPath);
                    }

                    if (photoPath != null) {
                        trackVideoFinish();
                        Intent intent = new Intent(getBaseActivity(), PreviewActivity.class);
                        intent.putExtra("previewPath", photoPath);
                        intent.putExtra("previewType", 1);
                        // The selected art filter's name is looked up by position in
                        // ArtFilterAdapter.ARTFILTER_NAMES and sent under use_artfilter_name.
                        if (artFilterControl != null && artFilterControl.hasSelectArtFilter()) {
                            intent.putExtra("use_artfilter_name", ArtFilterAdapter.ARTFILTER_NAMES
                                    [artFilterControl.getSelectArtFilterPosition()]);
                        }
                        startActivityForResult(intent, 245);
                        // Paging stays off while the preview is open; resetVideoRecord turns it
                        // back on after a save.
                        setScrollEnabled(false);
                        getBaseActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showVideoLoading(false);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns null when the fragment has no activity. updateHomeIcon checks for that, while other
     * paths cast getBaseActivity directly.
     */
    public final HomeActivity getHomeActivity() {
        if (getBaseActivity() != null) {
            return (HomeActivity) getBaseActivity();
        } else {
            return null;
        }
    }

    /**
     * Stops the frame animation only if showLoading has run at least once; the layout is hidden
     * either way.
     */
    public void hideLoading() {
        if (loadingDrawable != null) {
            loadingDrawable.stop();
        }

        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Returns video mode to its empty state: it drops the segment list, zeroes totalDuration,
     * restores the bottom bar and top icons, re-enables paging and deletes StoragePaths.tempDir.
     * It runs after the preview reports a saved video, when the last segment is deleted, and on
     * leaving the page in video mode.
     */
    public final void resetVideoRecord() {
        if (recordedPaths != null && recordedPaths.size() > 0) {
            recordedPaths.clear();
        }

        recordBtn.reSetVideoMode();
        totalDuration = 0L;
        bottomView.restoreView(sourceType == 39);
        recordTimeLayout.setVisibility(View.GONE);
        previewSettingIv.setVisibility(View.VISIBLE);
        settingIv.setVisibility(View.VISIBLE);
        titlePhotoIv.setVisibility(View.VISIBLE);

        recordBtn.setRecordStatus(RecordState.UNSTART);
        recordSettingIv.setVisibility(View.GONE);
        setScrollEnabled(true);
        FileUtils.deleteFile(StoragePaths.tempDir);
    }

    /**
     * Face-camera mode turns the settings icon into a flashlight toggle with its own listener and
     * hides the ratio button. The other branch restores the icon and hands its clicks back to
     * onClick. The title photo icon is hidden in both branches.
     */
    public final void setFaceModeUi(boolean isFaceMode) {
        if (isFaceMode) {
            DisplayUtil.tintImage(R.mipmap.flashlight_off_icon, R.color.white, settingIv, context);
            settingIv.setImageResource(R.mipmap.flashlight_off_icon);
            homeIv.setImageResource(R.mipmap.home_icon);
            titlePhotoIv.setVisibility(View.GONE);
            previewSettingIv.setVisibility(View.GONE);
            settingIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLight();
                }
            });
        } else {
            settingIv.setImageResource(R.mipmap.setting_icon);
            homeIv.setImageResource(R.mipmap.icon_gall_back_1);
            titlePhotoIv.setVisibility(View.GONE);
            previewSettingIv.setVisibility(View.VISIBLE);
            settingIv.setOnClickListener(this);
        }
    }

    /**
     * Recording continues while the button's elapsed value is below its limit, tracking a continue
     * event when segments already exist. At or past the limit it marks the recording as ended and
     * runs the finish path with no new segment.
     */
    public final void startVideoRecord() {
        if (recordBtn.getSecond() < recordBtn.getMax()) {
            if (recordedPaths != null && recordedPaths.size() > 0) {
                EventTracker.trackEvent(getBaseActivity(), "ContinueCli");
            } else {
                EventTracker.trackEvent(getBaseActivity(), "VideoCli");
            }

            toggleVideoRecord();
        } else {
            recordBtn.setRecordStatus(RecordState.END);
            bottomView.recordingView();
            onRecordFinished(null);
        }
    }

    /**
     * Live mode tints every overlay icon black and hides the ratio, settings and title photo
     * icons. Leaving live mode only shows those three again; their tints are reapplied by
     * updateIconColors through switchRatio.
     */
    public final void setLiveUi(boolean isLive) {
        if (isLive) {
            DisplayUtil.tintImage(R.mipmap.camera_photo_icon, R.color.icon_black, titlePhotoIv, context);
            DisplayUtil.tintImage(R.mipmap.preview_1_1_icon, R.color.icon_black, previewSettingIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_beauty_black_icon, R.color.icon_black, beautyIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_filter_black_icon, R.color.icon_black, filterIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_paster_black_icon, R.color.icon_black, pasterIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_switch_black_icon, R.color.icon_black, cameraSwitchIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_art_effect_icon, R.color.icon_black, artIconIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_art_effect_icon, R.color.icon_black, arFilterIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_photo_icon, R.color.icon_black, albumIv, context);
            updateHomeIcon(false);
            DisplayUtil.tintImage(R.mipmap.setting_icon, R.color.icon_black, settingIv, context);
            recordBtn.setCricleColor(Color.BLACK);
        }
        previewSettingIv.setVisibility(isLive ? View.GONE : View.VISIBLE);
        settingIv.setVisibility(isLive ? View.GONE : View.VISIBLE);
        titlePhotoIv.setVisibility(isLive ? View.GONE : View.VISIBLE);
    }

    /**
     * Picks the home icon when the activity reports otherIn and the back icon otherwise, then
     * tints it white or black to match the current ratio's colours.
     */
    public final void updateHomeIcon(boolean isWhite) {
        if (isWhite) {
            if (getHomeActivity() != null && getHomeActivity().otherIn()) {
                DisplayUtil.tintImage(R.mipmap.home_icon, R.color.white, homeIv, context);
            } else {
                DisplayUtil.tintImage(R.mipmap.icon_gall_back_1, R.color.white, homeIv, context);
            }
        } else if (getHomeActivity() != null && getHomeActivity().otherIn()) {
            DisplayUtil.tintImage(R.mipmap.home_icon, R.color.icon_black, homeIv, context);
        } else {
            DisplayUtil.tintImage(R.mipmap.icon_gall_back_1, R.color.icon_black, homeIv, context);
        }
    }

    /**
     * Request 245 is the video preview opened by combineVideos. Only a result carrying
     * save_video=true clears the segments, so coming back without saving keeps them for further
     * recording.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 245 && data != null
                && data.getBooleanExtra("save_video", false)) {
            resetVideoRecord();
        }
    }

    /**
     * Central click dispatcher. Actions inside the settings panel return early so the panel stays
     * open; every other branch falls through to the last line, which closes the settings panel.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.camera_arfilter_iv) {
            showArtFilterPanel(false);
            EventTracker.trackEvent(getContext(), "PhotoArtFilCli");
        } else if (id == R.id.camera_beauty_iv) {
            // Opens the beauty panel with the same steps as the show*Panel helpers: hide the
            // timer, move the record layout, slide the panel in and fade the bottom bar out. The
            // click is ignored while another panel is showing.
            if (!menuShowing) {
                recordTimeLayout.setVisibility(View.GONE);
                AnimationHelper.moveRecordLayout(true, recordLayout, context);
                AnimationHelper.playPanelAnimation(beautyControl, context, R.anim.anim_gallery_show, View.VISIBLE,
                        this);
                AnimationHelper.playPanelAnimation(bottomView, context, R.anim.fast_faded_out, View.GONE, this);
            }
        } else if (id == R.id.camera_filter_iv) {
            showFilterPanel();
            EventTracker.trackEvent(getContext(), "PhotoArtFilCli");
        } else if (id == R.id.camera_paster_iv) {
            showStickerPanel();
        } else if (id == R.id.camera_setting_iv || id == R.id.camera_setting_record_iv) {
            resetLightIcon();
            if (captureMode == ShootMode.PHOTO) {
                EventTracker.trackEvent(getBaseActivity(), "PhotoMoreCli");
            } else if (captureMode == ShootMode.VIDEO) {
                EventTracker.trackEvent(getBaseActivity(), "MoreCli");
            }

            settingView.setVisibility(View.VISIBLE);
            return;
        } else if (id == R.id.camera_switch_iv || id == R.id.ly_camera_switch) {
            // In face-camera mode, switching away from the rear camera resets the flashlight icon
            // to off before the asynchronous switch starts.
            boolean isFrontCamera = cameraPreview.isFrontCamera();
            if (isFaceCameraMode() && !isFrontCamera) {
                DisplayUtil.tintImage(R.mipmap.flashlight_off_icon, R.color.white, settingIv, context);
            }

            cameraPreview.asyncSwitchCamera(false);
        } else if (id == R.id.faceswap_detect_fail_retake) {
            faceSwapDetectFailLayout.setVisibility(View.GONE);
        } else if (id == R.id.get_result_layout) {
            SubscribeActivity.startActivity(getBaseActivity(), 22);
        } else if (id == R.id.home_page || id == R.id.home_page_1) {
            HomeActivity activity = (HomeActivity) getBaseActivity();
            String label = "Edit";
            // The close label is chosen from sourceType, and source types without a mapping are
            // tracked as Edit.
            if (captureMode == ShootMode.PHOTO) {
                BaseActivity baseActivity = getBaseActivity();
                if (sourceType == 100) {
                    label = "\u4e3b\u9875";
                } else if (sourceType == 0) {
                    label = "Gallery";
                } else if (sourceType == 3) {
                    label = "beauty";
                } else if (sourceType == 5) {
                    label = "Effects";
                }

                EventTracker.trackEventLabel(baseActivity, "PhotoShootCloseCli", label);
            } else if (captureMode == ShootMode.VIDEO) {
                // The visibility of the delete-one icon decides whether the separate unfinished
                // close event or the normal close event is tracked.
                if (bottomView.videoRecordDeleteOneIv.getVisibility() == View.VISIBLE) {
                    EventTracker.trackEvent(getBaseActivity(), "UnfinishPageCloseCli");
                } else {
                    BaseActivity baseActivity = getBaseActivity();
                    if (sourceType == 100) {
                        label = "\u4e3b\u9875";
                    } else if (sourceType == 0) {
                        label = "Gallery";
                    } else if (sourceType == 3) {
                        label = "beauty";
                    } else if (sourceType == 5) {
                        label = "Effects";
                    }

                    EventTracker.trackEventLabel(baseActivity, "ShootCloseCli", label);
                }
            } else {
                EventTracker.trackEvent(getBaseActivity(), "LiveCloseCli");
            }

            if (activity != null) {
                // Source types 100, 101, 102 and 39, and face-camera sessions, keep the activity
                // and move its pager back to the first page. Any other source clears the sticker
                // selection and finishes the activity.
                if (sourceType != 100
                        && sourceType != 101
                        && sourceType != 102
                        && sourceType != 39 && !isFaceCameraMode()) {
                    if (stickerControl != null) {
                        stickerControl.SELECT_POSITION = -1;
                        stickerControl.SELECT_VIEWPAGER = 1;
                        stickerControl.PASTER_NAME = "";
                    }

                    activity.finish();
                } else {
                    activity.mVpMain.setCurrentItem(0);
                }
            }

            hideControlPanels();
        } else if (id == R.id.ly_camera_gallery || id == R.id.title_photo_iv) {
            AnalyticsEvents.logEventPairs("photo_album_click", new Pair[0]);
            startActivity(new Intent(getBaseActivity(), GalleryActivity.class));
        } else if (id == R.id.preview_setting) {
            switchRatio(true);
            if (captureMode == ShootMode.PHOTO) {
                EventTracker.trackEvent(getBaseActivity(), "PhotoProportionCli");
            } else if (captureMode == ShootMode.VIDEO) {
                EventTracker.trackEvent(getBaseActivity(), "ProportionCli");
            }
        } else if (id == R.id.record_btn) {
            AnalyticsEvents.logEventPairs("take_pictures_click", new Pair[0]);
            // Debounces the shutter. Clicks within 800 ms of the last accepted one are ignored,
            // and only accepted clicks update lastClickTime.
            if (System.currentTimeMillis() - lastClickTime >= 800L) {
                lastClickTime = System.currentTimeMillis();
                takeShot();
            }
        } else if (id == R.id.setting_grid_iv) {
            // The preview flips its own grid and returns the new state, which is then persisted
            // and used for the icon tint.
            gridOn = cameraPreview.switchGridlines();
            PrefsUtil.putBoolean(context, "preview_grid_line", gridOn);
            DisplayUtil.tintImage(R.mipmap.camera_grid_icon,
                    gridOn ? R.color.icon_selector_tint : R.color.icon_white, gridIv, context);
            gridTv.setTextColor(getResources().getColor(gridOn ? R.color.main_color : R.color.colorWhite));
            if (captureMode == ShootMode.PHOTO) {
                EventTracker.trackEvent(getBaseActivity(), "PhotoGridCli");
            } else if (captureMode == ShootMode.VIDEO) {
                EventTracker.trackEvent(getBaseActivity(), "GridCli");
            }

            return;
        } else if (id == R.id.setting_light_iv) {
            toggleLight();
            return;
        } else if (id == R.id.setting_time_delayed_iv) {
            // Cycles the delay 0 → 3 → 6 → 0, and any stored value other than 3 or 6 goes to 3.
            // Each step is persisted so loadSettings can restore it.
            if (delayTime == 3) {
                PrefsUtil.putInt("take_photo_delayed", 6);
                delayTime = 6;
                if (captureMode == ShootMode.PHOTO) {
                    EventTracker.trackEvent(getBaseActivity(), "PhotoTimeCli");
                } else if (captureMode == ShootMode.VIDEO) {
                    EventTracker.trackEvent(getBaseActivity(), "TimeCli");
                }
            } else if (delayTime == 6) {
                PrefsUtil.putInt("take_photo_delayed", 0);
                delayTime = 0;
                if (captureMode == ShootMode.PHOTO) {
                    EventTracker.trackEvent(getBaseActivity(), "PhotoTimeCli");
                } else if (captureMode == ShootMode.VIDEO) {
                    EventTracker.trackEvent(getBaseActivity(), "TimeCli");
                }
            } else {
                PrefsUtil.putInt("take_photo_delayed", 3);
                delayTime = 3;
                if (captureMode == ShootMode.PHOTO) {
                    EventTracker.trackEvent(getBaseActivity(), "PhotoTimeCli");
                } else if (captureMode == ShootMode.VIDEO) {
                    EventTracker.trackEvent(getBaseActivity(), "TimeCli");
                }
            }

            updateDelayIcon();
            return;
        } else if (id == R.id.setting_touch_iv) {
            // Flips tap-to-shoot; handleTouch reads this flag to decide whether a tap on the
            // preview takes a shot.
            touchEnabled = !touchEnabled;
            PrefsUtil.putBoolean(context, "take_photo_touch", touchEnabled);
            DisplayUtil.tintImage(R.mipmap.camera_touch_icon,
                    touchEnabled ? R.color.icon_selector_tint : R.color.icon_white, touchIv, context);
            touchTv.setTextColor(
                    getResources().getColor(!touchEnabled ? R.color.colorWhite : R.color.main_color));
            if (captureMode == ShootMode.PHOTO) {
                EventTracker.trackEvent(getBaseActivity(), "PhotoTouchCli");
            } else if (captureMode == ShootMode.VIDEO) {
                EventTracker.trackEventLabel(getBaseActivity(), "TouchCli", touchEnabled ? "ON" : "OFF");
            }

            return;
        } else if (id == R.id.timemachine_sub_50_select_layout) {
            selectTimeMachineAge(0);
        } else if (id == R.id.timemachine_sub_70_select_layout) {
            selectTimeMachineAge(1);
        } else if (id == R.id.timemachine_sub_90_select_layout) {
            selectTimeMachineAge(2);
        } else if (id == R.id.timemachine_sub_cancel) {
            toggleTimeMachineMask(false);
        } else if (id == R.id.timemachine_sub_confirm) {
            SubscribeActivity.startActivity(getBaseActivity(), 22);
        } else if (id == R.id.touch_view) {
            hideControlPanels();
            return;
        }

        settingView.setVisibility(View.GONE);
    }

    /**
     * Releases the preview and drops every pending handler message. orientationListener is created
     * in initViews, so initViews must have run before destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraPreview != null) {
            cameraPreview.destroy();
        }

        orientationListener.disable();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Resumes the intro video only if the time machine overlay was showing when onStop paused it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (timeMachineVideoView != null && timeMachineVideoView.getVisibility() == View.VISIBLE) {
            timeMachineVideoView.start();
        }
    }

    /**
     * Only the selected page takes the camera. It hides the system bars, keeps the screen on,
     * restarts the sensors and preview, and refreshes the bottom bar unless the record button
     * holds recorded time. Any pending store selection is applied last.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isSelected()) {
            getBaseActivity().hideBottomUIMenu();
            if (homeActivity != null) {
                homeActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            if (cameraPreview != null) {
                if (cameraPreview.mSensorControler != null) {
                    cameraPreview.mSensorControler.startListening();
                }

                cameraPreview.setPageSelected(true);
                cameraPreview.onResume();
                if (recordBtn.getSecond() == 0L) {
                    updateBottomView();
                }

                applyPendingResource();
            }
        }

    }

    /**
     * An active recording is stopped first through the same toggle that starts it, so the segment
     * is finished before the preview pauses. The intro video is paused here for onResume to
     * restart.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (recordBtn.getmRecordStatus() == RecordState.RECORDING) {
            toggleVideoRecord();
        }

        if (timeMachineVideoView != null) {
            timeMachineVideoView.pause();
        }

        if (isSelected()) {
            if (cameraPreview != null) {
                if (cameraPreview.mSensorControler != null) {
                    cameraPreview.mSensorControler.stopListening();
                }

                cameraPreview.onPause();
            }
        }

    }

    /**
     * Showing starts the spinner. Hiding stops it and, 500 ms later, sets the record button to
     * STOP, calls its deleteOne and restores the bottom bar and title.
     */
    public void showVideoLoading(boolean isShow) {
        if (rotateAnim == null) {
            rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_animation);
        }

        if (isShow) {
            loadingIv.setVisibility(View.VISIBLE);
            loadingIv.startAnimation(rotateAnim);
        } else {
            loadingIv.clearAnimation();
            loadingIv.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    recordBtn.setRecordStatus(RecordState.STOP);
                    recordBtn.deleteOne();
                    bottomView.stopView(sourceType == 39);
                    homeTitleTv.setVisibility(View.VISIBLE);
                    recordSettingIv.setVisibility(View.GONE);
                }

            }, 500L);
        }
    }

    /**
     * autoSelectPreviousItem is forwarded to the panel; the second flag is true only for
     * sourceType 39 in photo mode.
     */
    public final void showArtFilterPanel(boolean autoSelectPreviousItem) {
        if (!menuShowing) {
            recordTimeLayout.setVisibility(View.GONE);
            artFilterControl.setNormalSelect(autoSelectPreviousItem,
                    sourceType == 39 && captureMode == ShootMode.PHOTO);
            AnimationHelper.moveRecordLayout(true, recordLayout, context);
            AnimationHelper.playPanelAnimation(artFilterControl, context, R.anim.anim_gallery_show, View.VISIBLE,
                    this);
            AnimationHelper.playPanelAnimation(bottomView, context, R.anim.fast_faded_out, View.GONE, this);
        }
    }

    /**
     * Advances the ratio 0 → 1 → 2 → 0 (9:16 → 3:4 → 1:1 → 9:16), persists it and sets the timer
     * text colour, then refreshes the icons and bottom bar. Example: previewType 2 sets the 9:16
     * crop, stores 0 and uses white timer text. isNeedSwitchCamera also restarts the camera
     * asynchronously.
     */
    public final void switchRatio(boolean isNeedSwitchCamera) {
        if (previewType == 0) {
            cameraPreview.setCropMode(CustomPreview.CropMode.RATTO_3_4);
            PrefsUtil.putInt("camera_preview_type", 1);
            previewType = 1;
            recordTimeTv.setTextColor(Color.BLACK);
        } else if (previewType == 1) {
            cameraPreview.setCropMode(CustomPreview.CropMode.RATIO_1_1);
            PrefsUtil.putInt("camera_preview_type", 2);
            previewType = 2;
            recordTimeTv.setTextColor(Color.BLACK);
        } else if (previewType == 2) {
            cameraPreview.setCropMode(CustomPreview.CropMode.RATTO_9_16);
            PrefsUtil.putInt("camera_preview_type", 0);
            previewType = 0;
            recordTimeTv.setTextColor(Color.WHITE);
        }

        ratioChanged = true;
        updatePreviewMode();
        if (isNeedSwitchCamera) {
            cameraPreview.asyncSwitchCamera(true);
        }

    }

    /**
     * In face mode the state is shown on the top settings icon, which setFaceModeUi turned into
     * the flashlight toggle. Otherwise the settings panel's light row is updated. An analytics
     * event is sent in both cases.
     */
    public final void updateLightIcon(boolean lightOn) {
        if (isFaceCameraMode()) {
            if (lightOn) {
                DisplayUtil.tintImage(R.mipmap.flashlight_on_icon, R.color.white, settingIv, context);
            } else {
                DisplayUtil.tintImage(R.mipmap.flashlight_off_icon, R.color.white, settingIv, context);
            }
        } else if (lightOn) {
            DisplayUtil.tintImage(R.mipmap.flashlight_on_icon, R.color.icon_selector_tint, lightIv, context);
            lightTv.setTextColor(getResources().getColor(R.color.main_color));
            lightTv.setText(getResources().getString(R.string.setting_light_on));
        } else {
            lightIv.setImageResource(R.mipmap.flashlight_off_icon);

            lightTv.setTextColor(getResources().getColor(R.color.colorWhite));
            lightTv.setText(getResources().getString(R.string.setting_light_off));
        }

        if (captureMode == ShootMode.PHOTO) {
            EventTracker.trackEvent(getBaseActivity(), "PhotoLightCli");
        } else if (captureMode == ShootMode.VIDEO) {
            EventTracker.trackEventLabel(getBaseActivity(), "LightCli", lightOn ? "ON" : "OFF");
        }

    }

    /**
     * Index 0, 1 or any other value shows exactly one of the three highlights; the intro video is
     * then stopped and started again.
     */
    public final void selectTimeMachineAge(int index) {
        if (index == 0) {
            timeMachineSub50Bg.setVisibility(View.VISIBLE);
            timeMachineSub70Bg.setVisibility(View.GONE);
            timeMachineSub90Bg.setVisibility(View.GONE);
        } else if (index == 1) {
            timeMachineSub70Bg.setVisibility(View.VISIBLE);
            timeMachineSub50Bg.setVisibility(View.GONE);
            timeMachineSub90Bg.setVisibility(View.GONE);
        } else {
            timeMachineSub90Bg.setVisibility(View.VISIBLE);
            timeMachineSub70Bg.setVisibility(View.GONE);
            timeMachineSub50Bg.setVisibility(View.GONE);
        }

        timeMachineVideoView.stopPlayback();
        playIntroVideo();
    }

    /**
     * Runs on the UI thread with each finished segment, or with null from the finish button and
     * the length limit. A RECORDING status means the segment stopped while the session goes on, so
     * the button moves to STOP. END clears the handler and schedules completion: live clips are
     * checked after 600 ms, and video segments are merged after 1000 ms behind a spinner.
     */
    public final void onRecordFinished(String recordPath) {
        RecordState recordStatus = recordBtn.getmRecordStatus();
        // Only video mode keeps segment paths; a live clip's path goes straight into the
        // START_RECORD_LIVE message below.
        if (captureMode == ShootMode.VIDEO && recordPath != null) {
            recordedPaths.add(recordPath);
        }

        if (recordStatus == RecordState.RECORDING) {
            EventTracker.trackEvent(getBaseActivity(), "VideoUnfinishEnt");
            recordBtn.setRecordStatus(RecordState.STOP);
            bottomView.stopView(sourceType == 39);
            recordSettingIv.setVisibility(View.VISIBLE);
        } else if (recordStatus == RecordState.END) {
            if (captureMode == ShootMode.LIVE) {
                // Clearing the handler first drops any earlier pending check or merge, so only
                // this clip is processed.
                handler.removeCallbacksAndMessages(null);
                Message msg = handler.obtainMessage(MyHandler.START_RECORD_LIVE);
                msg.obj = recordPath;
                handler.sendMessageDelayed(msg, 600L);
            } else if (captureMode == ShootMode.VIDEO) {
                showVideoLoading(true);
                handler.removeCallbacksAndMessages(null);
                Message msg = handler.obtainMessage(MyHandler.VIDEO_COMPOUND);
                handler.sendMessageDelayed(msg, 1000L);
            }

            setScrollEnabled(true);
        }
    }

    /**
     * RECORDING hides the home, ratio, settings and title icons and shows the timer, except in
     * live mode. END shows those icons again but keeps the title photo hidden in live mode. Any
     * other state only updates the button.
     */
    public final void updateRecordState(RecordState state) {
        recordBtn.setRecordStatus(state);
        if (state == RecordState.RECORDING) {
            homeIv.setVisibility(View.GONE);
            homeTitleTv.setVisibility(View.GONE);
            previewSettingIv.setVisibility(View.GONE);
            settingIv.setVisibility(View.GONE);
            titlePhotoIv.setVisibility(View.GONE);

            if (captureMode != ShootMode.LIVE) {
                recordTimeLayout.setVisibility(View.VISIBLE);
            }

            bottomView.recordingView();
            recordSettingIv.setVisibility(View.GONE);
        } else if (state == RecordState.END) {
            homeIv.setVisibility(View.VISIBLE);
            homeTitleTv.setVisibility(View.VISIBLE);

            if (captureMode != ShootMode.LIVE) {
                previewSettingIv.setVisibility(View.VISIBLE);
                settingIv.setVisibility(View.VISIBLE);
                titlePhotoIv.setVisibility(View.VISIBLE);
            } else {
                titlePhotoIv.setVisibility(View.GONE);
            }

            recordTimeLayout.setVisibility(View.GONE);
            recordSettingIv.setVisibility(View.GONE);
        }

    }

    /**
     * Decodes the photo and runs landmark detection off the UI thread. A decode failure yields
     * null, which counts as zero faces.
     */
    public final void detectFace(final PhotoSourceBean sourceBean) {
        (new AsyncTask<Void, Void, float[]>() {
            @Override
            public float[] doInBackground(Void... params) {
                Bitmap bitmap = PhotoBitmapDecoder.decodeFromPath(sourceBean);
                float[] faceData;
                if (bitmap != null) {
                    byte[] rgbByte = StasmImageConverter.toBytes(bitmap);
                    faceData = StasmSDKHelper.findFaceLandmarks(bitmap.getWidth(), bitmap.getHeight(),
                            rgbByte);
                } else {
                    faceData = null;
                }

                return faceData;
            }

            @Override
            public void onPostExecute(float[] faceData) {
                super.onPostExecute(faceData);
                // The face count is the array length divided by 166 using integer division. For
                // example, 332 values give 2, 100 values give 0 and null gives 0.
                int faceCount = faceData != null ? faceData.length / 166 : 0;
                String faceSwap = "faceswap";
                if (faceCount > 0) {
                    EventTracker.trackEventLabel(ControlFragment.this.getContext(), "FaceDetectSucc",
                            sourceType != 40 ? "changeold" : faceSwap);
                    if (sourceType == 40) {
                        // Copies the 162 values at indexes 4 to 165, all inside the first
                        // 166-value block, and stores them globally before opening face swap with
                        // the same array.
                        float[] landmarks = new float[162];
                        System.arraycopy(faceData, 4, landmarks, 0, 162);
                        FaceLandmarkManager.setLandmarks(landmarks);
                        FaceSwapActivity.startFaceSwapActivity(ControlFragment.this.context, sourceBean,
                                landmarks);
                    } else if (VipUtil.isVip()) {
                        TimeMachineActivity.startTimeMachineActivity(ControlFragment.this.context, sourceBean);
                    } else {
                        showTimeMachineIntro();
                        toggleTimeMachineMask(true);
                    }
                } else {
                    EventTracker.trackEventLabel(ControlFragment.this.getContext(), "FaceDetectFail",
                            sourceType != 40 ? "changeold" : faceSwap);
                    faceSwapDetectFailLayout.setVisibility(View.VISIBLE);
                }

                // In both outcomes the loading overlay stays up another 300 ms before it is
                // hidden.
                CameraApp.postDelayedRunOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideLoading();
                    }
                }, 300L);
            }
        }).execute(new Void[0]);
    }

    /**
     * Deselection by the pager releases the camera and schedules the UI reset.
     */
    @Override
    public void deselect() {
        super.deselect();
        onLeavePage();
    }

    /**
     * Selection by the pager acquires the camera and applies the session's source type.
     */
    @Override
    public void select() {
        super.select();
        startCamera();
        AnalyticsEvents.logEventPairs("shooting_page_show", new Pair[0]);
    }

    /**
     * Handles a tap on the preview. The settings view and any panel are closed first, and the tap
     * may shoot only if no panel was closed. In photo mode, a tap while a tap shot is pending
     * cancels it by clearing the delay text and every queued message. Otherwise, with tap-to-shoot
     * on, VIP-locked content sends the user to subscription instead. Returns true if anything was
     * closed or the tap was redirected.
     */
    public final boolean handleTouch() {
        boolean settingHidden = hideSettingView();
        boolean panelHidden = hideControlPanels();
        if (!panelHidden) {
            if (captureMode == ShootMode.PHOTO) {
                if (shutterPending) {
                    shutterPending = false;
                    delayTimeTv.setText("");
                    handler.removeCallbacksAndMessages(null);
                    return settingHidden || panelHidden;
                }
                if (touchEnabled) {
                    if (checkVipResource()) {
                        return true;
                    }
                    shutterPending = true;
                    takeShot();
                }
            } else if (captureMode == ShootMode.VIDEO && touchEnabled) {
                if (checkVipResource()) {
                    return true;
                }
                takeShot();
            }
        }

        return settingHidden || panelHidden;
    }

    /**
     * Asks the preview to flip recording. The 60000 limit and the recording UI are set only if the
     * preview reports recording afterwards; stopping is finished later by the recording listener's
     * callback.
     */
    public final void toggleVideoRecord() {
        cameraPreview.videoRecord();
        setScrollEnabled(false);
        if (cameraPreview.isRecording()) {
            recordBtn.setMax(60000);
            updateRecordState(RecordState.RECORDING);
        }
    }

    /**
     * Consumes the pending store selection once. It is applied only for source types 5, 101 and
     * 102 and is discarded for any other source.
     */
    public final void applyPendingResource() {
        if (applyPending) {
            applyPending = false;
            if (sourceType == 5 || sourceType == 101 || sourceType == 102) {
                if (pendingApplyType == -1) {
                    showFilterPanel();
                    filterControl.setApplyData(pendingApplyData);
                } else {
                    stickerControl.setApplyData(-10, pendingApplyData);
                    showStickerPanel();
                }
            }
        }
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Reports takingPhoto to the capture pipeline. It becomes true only when the NEEDPICTURE
     * message arrives, 300 ms after the shot or the end of the countdown.
     */
    @Override
    public boolean wantsBitmap() {
        return takingPhoto;
    }

    /**
     * Clears both shot flags first so a new shot can be armed. It then turns the torch off and
     * releases clickView on the UI thread, and saves the JPEG under a timestamped name. If saving
     * fails, nothing else happens.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap) {
        takingPhoto = false;
        shutterPending = false;
        if (getBaseActivity() != null) {
            getBaseActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    cameraPreview.asyncTakePhotoTorchOFF();
                    clickView.setClickable(false);
                }
            });
        }
        PhotoSourceBean pb;
        String photoName = "ShotStudio_" + BitmapSaver.getTimestamp() + "_a.jpg";
        String savedPath = BitmapSaver.saveBitmap(bitmap, StoragePaths.cameraDir, photoName);
        if (savedPath != null) {
            Intent intent;
            // Every source type builds the same PhotoSourceBean (degree 0, current time, file URI
            // and path) and differs only in where it is sent. The edit, wallpaper and art filter
            // screens finish this activity, 40 and 35 run face detection here, 38, 37, 50 and 51
            // return the bean as an activity result, and all others open PreviewActivity.
            if (sourceType == 1) {
                pb = new PhotoSourceBean();
                pb.setDegree(0);
                pb.setDate(System.currentTimeMillis());
                pb.setUri(Uri.fromFile(new File(savedPath)));
                pb.setPath(savedPath);
                PhotoEditActivity.startPhotoEditActivity(getBaseActivity(), pb);
                getBaseActivity().finish();
            } else if (sourceType == 3) {
                pb = new PhotoSourceBean();
                pb.setDegree(0);
                pb.setDate(System.currentTimeMillis());
                pb.setUri(Uri.fromFile(new File(savedPath)));
                pb.setPath(savedPath);
                PhotoEditActivity.startPhotoEditActivity(getBaseActivity(), pb, 3);
                getBaseActivity().finish();
            } else if (sourceType == 32) {
                pb = new PhotoSourceBean();
                pb.setDegree(0);
                pb.setDate(System.currentTimeMillis());
                pb.setUri(Uri.fromFile(new File(savedPath)));
                pb.setPath(savedPath);
                WallpaperActivity.startWallPaperActivity(getBaseActivity(), pb, 2);
                getBaseActivity().finish();
            } else if (sourceType == 36) {
                pb = new PhotoSourceBean();
                pb.setDegree(0);
                pb.setDate(System.currentTimeMillis());
                pb.setUri(Uri.fromFile(new File(savedPath)));
                pb.setPath(savedPath);
                ArtFilterActivity.startArtFilterActivity(getBaseActivity(), pb, 2);
                EventTracker.trackEventLabel(getBaseActivity(), "ArtFilterEnt", "home_camera");
                getBaseActivity().finish();
            } else if (sourceType == 40) {
                pb = new PhotoSourceBean();
                pb.setDegree(0);
                pb.setDate(System.currentTimeMillis());
                pb.setUri(Uri.fromFile(new File(savedPath)));
                pb.setPath(savedPath);
                detectFace(pb);
                EventTracker.trackEventLabel(getBaseActivity(), "ArtFilterEnt", "home_camera");
            } else if (sourceType == 35) {
                // Stored in a field rather than a local so onSubscribeStateChanged can reopen
                // TimeMachineActivity with this photo after the mask flow.
                timeMachineSource = new PhotoSourceBean();
                timeMachineSource.setDegree(0);
                timeMachineSource.setDate(System.currentTimeMillis());
                timeMachineSource.setUri(Uri.fromFile(new File(savedPath)));
                timeMachineSource.setPath(savedPath);
                detectFace(timeMachineSource);
                EventTracker.trackEventLabel(getBaseActivity(), "ArtFilterEnt", "home_camera");
            } else if (sourceType == 38) {
                pb = new PhotoSourceBean();
                pb.setDegree(0);
                pb.setDate(System.currentTimeMillis());
                pb.setUri(Uri.fromFile(new File(savedPath)));
                pb.setPath(savedPath);
                intent = new Intent();
                intent.putExtra("res_bean", pb);
                getBaseActivity().setResult(GalleryActivity.RESULT_HOME_BACKGROUND_CODE, intent);
                getBaseActivity().finish();
            } else if (sourceType == 37) {
                pb = new PhotoSourceBean();
                pb.setDegree(0);
                pb.setDate(System.currentTimeMillis());
                pb.setUri(Uri.fromFile(new File(savedPath)));
                pb.setPath(savedPath);
                intent = new Intent();
                intent.putExtra("res_bean", pb);
                getBaseActivity().setResult(GalleryActivity.RESULT_HOME_FORE_CODE, intent);
                getBaseActivity().finish();
            } else if (sourceType == 50) {
                pb = new PhotoSourceBean();
                pb.setDegree(0);
                pb.setDate(System.currentTimeMillis());
                pb.setUri(Uri.fromFile(new File(savedPath)));
                pb.setPath(savedPath);
                intent = new Intent();
                intent.putExtra("res_bean", pb);
                getBaseActivity().setResult(GalleryActivity.RESULT_HOME_CHANGE_HAIR_CODE, intent);
                getBaseActivity().finish();
            } else if (sourceType == 51) {
                pb = new PhotoSourceBean();
                pb.setDegree(0);
                pb.setDate(System.currentTimeMillis());
                pb.setUri(Uri.fromFile(new File(savedPath)));
                pb.setPath(savedPath);
                intent = new Intent();
                intent.putExtra("res_bean", pb);
                getBaseActivity().setResult(GalleryActivity.RESULT_HOME_PHOTO_FRAME_CODE, intent);
                getBaseActivity().finish();
            } else {
                // The default preview gets the snapped orientation and the ratio index along with
                // the saved path.
                intent = new Intent(getBaseActivity(), PreviewActivity.class);
                intent.putExtra("previewPath", savedPath);
                intent.putExtra("photo_orientation", currentOrientation);
                intent.putExtra("previewType", 0);
                intent.putExtra("preview_image_type", previewType);
                if (artFilterControl != null && artFilterControl.hasSelectArtFilter()) {
                    intent.putExtra("use_artfilter_name", ArtFilterAdapter.ARTFILTER_NAMES
                            [artFilterControl.getSelectArtFilterPosition()]);
                }

                getBaseActivity().startActivity(intent);
            }
        }

    }

    /**
     * Source types 40 and 35 share the face camera: 3:4 crop, the flashlight on the settings icon,
     * the camera id set in startCamera and the timed face tip.
     */
    public boolean isFaceCameraMode() {
        return sourceType == 40 || sourceType == 35;
    }

    /**
     * Closes whichever panel is visible, checked in the order beauty, filter, art filter, sticker,
     * so only the first visible one is handled. The bottom bar comes back, the record layout moves
     * back, and the timer returns only when the button is in STOP. menuShowing is cleared in every
     * case, and the return value says whether a panel was closed.
     */
    public final boolean hideControlPanels() {
        boolean isHide = false;
        if (beautyControl.getVisibility() == View.VISIBLE) {
            AnimationHelper.moveRecordLayout(false, recordLayout, context);
            AnimationHelper.playPanelAnimation(bottomView, context, R.anim.anim_gallery_show, View.VISIBLE, null);
            AnimationHelper.playPanelAnimation(beautyControl, context, R.anim.fast_faded_out, View.GONE, null);
            if (recordBtn.getmRecordStatus() == RecordState.STOP) {
                recordTimeLayout.setVisibility(View.VISIBLE);
            }

            menuShowing = false;
            isHide = true;
        } else if (filterControl.getVisibility() == View.VISIBLE) {
            AnimationHelper.moveRecordLayout(false, recordLayout, context);
            AnimationHelper.playPanelAnimation(bottomView, context, R.anim.anim_gallery_show, View.VISIBLE, null);

            AnimationHelper.playPanelAnimation(filterControl, context, R.anim.fast_faded_out, View.GONE, null);
            if (recordBtn.getmRecordStatus() == RecordState.STOP) {
                recordTimeLayout.setVisibility(View.VISIBLE);
            }

            menuShowing = false;
            isHide = true;
        } else if (artFilterControl.getVisibility() == View.VISIBLE) {
            AnimationHelper.moveRecordLayout(false, recordLayout, context);
            AnimationHelper.playPanelAnimation(bottomView, context, R.anim.anim_gallery_show, View.VISIBLE, null);
            AnimationHelper.playPanelAnimation(artFilterControl, context, R.anim.fast_faded_out, View.GONE, null);
            if (recordBtn.getmRecordStatus() == RecordState.STOP) {
                recordTimeLayout.setVisibility(View.VISIBLE);
            }

            menuShowing = false;
            isHide = true;
        } else if (stickerControl.getVisibility() == View.VISIBLE) {
            AnimationHelper.moveRecordLayout(false, recordLayout, context);
            AnimationHelper.playPanelAnimation(bottomView, context, R.anim.anim_gallery_show, View.VISIBLE, null);
            AnimationHelper.playPanelAnimation(stickerControl, context, R.anim.fast_faded_out, View.GONE, null);
            if (recordBtn.getmRecordStatus() == RecordState.STOP) {
                recordTimeLayout.setVisibility(View.VISIBLE);
            }

            menuShowing = false;
            isHide = true;
        } else {
            menuShowing = false;
        }

        return isHide;
    }

    /**
     * Returns true if the settings view had to be hidden, which lets handleTouch treat the tap as
     * used.
     */
    public final boolean hideSettingView() {
        if (settingView.getVisibility() == View.VISIBLE) {
            settingView.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns stored steps into levels by multiplying by 0.2, so the defaults 3, 2 and 2 give 0.6,
     * 0.4 and 0.4. sourceType 40 forces the skin level to 1.0 whatever the stored step is.
     */
    public final void applyBeautyLevel() {
        float skinLevel = PrefsUtil.getInt(context, "beauty_face_skin", 3) * 0.2F;
        float enlargeLevel = PrefsUtil.getInt(context, "beauty_face_enlarge", 2) * 0.2F;
        float liftLevel = PrefsUtil.getInt(context, "beauty_face_lift", 2) * 0.2F;
        if (beautyControl != null) {
            beautyControl.initSettingValue();
            float skin = sourceType == 40 ? 1.0F : skinLevel;
            beautyControl.onChangeFaceBeautyLevel(getResources().getString(R.string.beauty_skin), skin);
            beautyControl.onChangeFaceBeautyLevel(getResources().getString(R.string.beauty_enlarge), enlargeLevel);
            beautyControl.onChangeFaceBeautyLevel(getResources().getString(R.string.beauty_facelift), liftLevel);
        }
    }

    /**
     * Runs only while attached to a HomeActivity. Beauty levels and the bottom bar are set before
     * the preview resumes, and the pending store selection is applied after it. Source 39 opens
     * the art filter panel in photo mode, face-camera sources force photo mode and show the timed
     * tip, and all others restore the normal overlay controls.
     */
    public void startCamera() {
        if (getHomeActivity() != null && isAdded()) {
            initialized = true;
            homeActivity = (HomeActivity) getBaseActivity();
            homeActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            applyBeautyLevel();
            updateBottomView();
            if (cameraPreview != null) {
                cameraPreview.setPageSelected(true);
                if (cameraPreview.mSensorControler != null) {
                    cameraPreview.mSensorControler.startListening();
                }

                // Face-camera sources call setCameraId(true) before resuming; onLeavePage sets it
                // back to false.
                if (isFaceCameraMode()) {
                    cameraPreview.setCameraId(true);
                }

                cameraPreview.onResume();
                applyPendingResource();
                if (sourceType == 39) {
                    showArtFilterPanel(true);
                    captureMode = ShootMode.PHOTO;
                    bottomView.setCameraMode(captureMode, false);
                    bottomView.changeMode(previewType, R.id.take_photo_mode);
                } else if (isFaceCameraMode()) {
                    captureMode = ShootMode.PHOTO;
                    bottomView.setCameraMode(captureMode, false);
                    bottomView.changeMode(previewType, R.id.take_photo_mode);
                    showFaceTip();
                    EventTracker.trackEventLabel(getContext(), "FaceCamEnt",
                            sourceType == 40 ? "faceswap" : "changeold");
                } else {
                    setFaceModeUi(false);
                }

                faceSwapTipLayout.setVisibility(!isFaceCameraMode() ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Creates the listener that rotates the icons. Readings count only while the page is selected,
     * and -1, which the platform reports when the device lies close to flat, is ignored.
     */
    public final void initOrientationListener() {
        orientationListener = new OrientationEventListener(getBaseActivity(), 3) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == -1) {
                    return;
                }

                if (isSelected()) {
                    // Snap the sensor angle to the nearest right angle, keeping the last one between the zones
                    if (orientation <= 345 && orientation >= 15) {
                        // Example: 100 snaps to 90, and both 350 and 10 snap to 0. 120 falls in a
                        // gap and keeps the previous value, and the icons rotate only when the
                        // snapped value differs.
                        if (orientation > 75 && orientation < 105) {
                            currentOrientation = 90;
                        } else if (orientation > 165 && orientation < 195) {
                            currentOrientation = 180;
                        } else if (orientation > 255 && orientation < 285) {
                            currentOrientation = 270;
                        }
                    } else {
                        currentOrientation = 0;
                    }

                    if (lastOrientation != currentOrientation) {
                        AnimationHelper.rotateViews(controlViews, lastOrientation, currentOrientation);
                    }

                    lastOrientation = currentOrientation;
                }
            }
        };
        // On devices that cannot detect orientation the listener stays disabled, so the icons
        // never rotate.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    public final void showTimeMachineIntro() {
        playIntroVideo();
        startArrowLeftAnim();
    }

    /**
     * Called by the intro and by each age selection; the video view is given the URI again and
     * restarted every time.
     */
    public final void playIntroVideo() {
        String uri = "android.resource://" + getBaseActivity().getPackageName() + "/";
        timeMachineVideoView.setVideoURI(Uri.parse(uri));
        timeMachineVideoView.start();
    }

    /**
     * Reads the saved touch, ratio, delay, light and grid settings and paints the settings panel.
     * ratioChanged is cleared before updatePreviewMode so loading does not log a ratio change.
     */
    public final void loadSettings() {
        touchEnabled = PrefsUtil.getBoolean(context, "take_photo_touch");
        previewType = PrefsUtil.getInt(context, "camera_preview_type", 0);
        delayTime = PrefsUtil.getInt(context, "take_photo_delayed", 0);
        lightOn = PrefsUtil.getBoolean(context, "preview_light");
        boolean gridLine = PrefsUtil.getBoolean(context, "preview_grid_line");
        ratioChanged = false;

        updatePreviewMode();
        updateDelayIcon();

        DisplayUtil.tintImage(R.mipmap.camera_touch_icon,
                touchEnabled ? R.color.icon_selector_tint : R.color.icon_white, touchIv,
                context);
        touchTv.setTextColor(
                getResources().getColor(touchEnabled ? R.color.main_color : R.color.colorWhite));

        DisplayUtil.tintImage(R.mipmap.camera_grid_icon,
                gridLine ? R.color.icon_selector_tint : R.color.icon_white, gridIv, context);
        gridTv.setTextColor(getResources().getColor(gridLine ? R.color.main_color : R.color.colorWhite));

        // This setCropMode takes the raw previewType index, unlike the CropMode values used
        // elsewhere. switchGridlines flips the preview's grid, so it is called only when the saved
        // state is on.
        cameraPreview.setCropMode(previewType);
        if (gridLine) {
            cameraPreview.switchGridlines();
        }

    }

    /**
     * Delays 3 and 6 tint their own icons in the accent colour; any other value shows the plain
     * icon with white text.
     */
    public final void updateDelayIcon() {
        if (delayTime == 3) {
            DisplayUtil.tintImage(R.mipmap.take_photo_delayed_3, R.color.main_color, delayedIv,
                    CameraApp.getApplication());
            delayedTv.setTextColor(getResources().getColor(R.color.main_color));
        } else if (delayTime == 6) {
            DisplayUtil.tintImage(R.mipmap.take_photo_delayed_6, R.color.main_color, delayedIv,
                    CameraApp.getApplication());
            delayedTv.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            delayedTv.setTextColor(getResources().getColor(R.color.colorWhite));
            delayedIv.setImageResource(R.mipmap.take_photo_delayed_icon);
        }

    }

    /**
     * Runs after every ratio change. It repaints the icons, tells the filter panel the ratio and
     * refreshes the bottom bar, keeping the live mode button selected while in live mode.
     */
    public final void updatePreviewMode() {
        updateIconColors();
        filterControl.changePreviewMode(this.previewType);
        if (captureMode == ShootMode.LIVE) {
            bottomView.changeMode(previewType, R.id.take_live_mode);
        } else {
            bottomView.changeMode(previewType, -1);
        }

    }

    /**
     * Face-camera mode hands over to setFaceModeUi and stops there. Otherwise the icons are tinted
     * per ratio: 3:4 (1) uses white top icons and picks white or black bottom icons from the
     * bottom bar's isReSetMagrin, 1:1 (2) uses black, and 9:16 (0) uses white. A ratio analytics
     * event is logged only when ratioChanged is set.
     */
    public final void updateIconColors() {
        if (isFaceCameraMode()) {
            setFaceModeUi(true);
            return;
        }
        setFaceModeUi(false);

        if (previewType == 1) {
            if (ratioChanged) {
                AnalyticsEvents.logEventPairs("photo_frame_ratio_click",
                        new Pair<String, String>("photo_frame_ratio_type", "4:3"));
            }

            if (bottomView.isReSetMagrin()) {
                DisplayUtil.tintImage(R.mipmap.camera_beauty_black_icon, R.color.icon_white, beautyIv, context);
                DisplayUtil.tintImage(R.mipmap.camera_filter_black_icon, R.color.icon_white, filterIv, context);
                DisplayUtil.tintImage(R.mipmap.camera_paster_black_icon, R.color.icon_white, pasterIv, context);
                DisplayUtil.tintImage(R.mipmap.camera_art_effect_icon, R.color.icon_white, arFilterIv, context);
                DisplayUtil.tintImage(R.mipmap.camera_art_effect_icon, R.color.icon_white, artIconIv, context);
                DisplayUtil.tintImage(R.mipmap.camera_photo_icon, R.color.icon_white, albumIv, context);
            } else {
                DisplayUtil.tintImage(R.mipmap.camera_beauty_black_icon, R.color.icon_black, beautyIv, context);
                DisplayUtil.tintImage(R.mipmap.camera_filter_black_icon, R.color.icon_black, filterIv, context);
                DisplayUtil.tintImage(R.mipmap.camera_paster_black_icon, R.color.icon_black, pasterIv, context);
                DisplayUtil.tintImage(R.mipmap.camera_art_effect_icon, R.color.icon_black, arFilterIv, context);
                DisplayUtil.tintImage(R.mipmap.camera_art_effect_icon, R.color.icon_black, artIconIv, context);
                DisplayUtil.tintImage(R.mipmap.camera_photo_icon, R.color.icon_black, albumIv, context);
            }

            DisplayUtil.tintImage(R.mipmap.preview_3_4_icon, R.color.icon_white, previewSettingIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_photo_icon, R.color.icon_white, titlePhotoIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_switch_black_icon, R.color.icon_white, cameraSwitchIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_switch_black_icon, R.color.icon_black, switchIconIv, context);
            DisplayUtil.tintImage(R.mipmap.ic_camera_callery, R.color.icon_black, galleryIv, context);
            galleryTv.setTextColor(Color.BLACK);
            switchTv.setTextColor(Color.BLACK);
            updateHomeIcon(true);
            DisplayUtil.tintImage(R.mipmap.setting_icon, R.color.icon_white, settingIv, context);
            DisplayUtil.tintImage(R.mipmap.setting_icon, R.color.icon_white, recordSettingIv, context);
            recordBtn.setCricleColor(Color.BLACK);
            titleTv.setTextColor(Color.WHITE);
        } else if (previewType == 2) {
            if (ratioChanged) {
                AnalyticsEvents.logEventPairs("photo_frame_ratio_click",
                        new Pair<String, String>("photo_frame_ratio_type", "1:1"));
            }

            DisplayUtil.tintImage(R.mipmap.camera_photo_icon, R.color.icon_black, titlePhotoIv, context);
            DisplayUtil.tintImage(R.mipmap.preview_1_1_icon, R.color.icon_black, previewSettingIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_beauty_black_icon, R.color.icon_black, beautyIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_filter_black_icon, R.color.icon_black, filterIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_paster_black_icon, R.color.icon_black, pasterIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_art_effect_icon, R.color.icon_black, arFilterIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_switch_black_icon, R.color.icon_black, cameraSwitchIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_switch_black_icon, R.color.icon_black, switchIconIv, context);
            DisplayUtil.tintImage(R.mipmap.ic_camera_callery, R.color.icon_black, galleryIv, context);
            galleryTv.setTextColor(Color.BLACK);
            switchTv.setTextColor(Color.BLACK);
            DisplayUtil.tintImage(R.mipmap.camera_art_effect_icon, R.color.icon_black, artIconIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_photo_icon, R.color.icon_black, albumIv, context);
            updateHomeIcon(false);
            DisplayUtil.tintImage(R.mipmap.setting_icon, R.color.icon_black, settingIv, context);
            DisplayUtil.tintImage(R.mipmap.setting_icon, R.color.icon_black, recordSettingIv, context);
            recordBtn.setCricleColor(Color.BLACK);
            titleTv.setTextColor(Color.BLACK);
        } else if (previewType == 0) {
            if (ratioChanged) {
                AnalyticsEvents.logEventPairs("photo_frame_ratio_click",
                        new Pair<String, String>("photo_frame_ratio_type", "16:9"));
            }

            DisplayUtil.tintImage(R.mipmap.preview_9_16_icon, R.color.icon_white, previewSettingIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_beauty_black_icon, R.color.icon_white, beautyIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_filter_black_icon, R.color.icon_white, filterIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_paster_black_icon, R.color.icon_white, pasterIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_art_effect_icon, R.color.icon_white, arFilterIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_photo_icon, R.color.icon_white, titlePhotoIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_switch_black_icon, R.color.icon_white, cameraSwitchIv,
                    context);
            DisplayUtil
                    .tintImage(R.mipmap.camera_switch_black_icon, R.color.icon_white, switchIconIv, context);
            DisplayUtil.tintImage(R.mipmap.ic_camera_callery, R.color.icon_white, galleryIv, context);
            galleryTv.setTextColor(Color.WHITE);
            switchTv.setTextColor(Color.WHITE);
            DisplayUtil.tintImage(R.mipmap.camera_art_effect_icon, R.color.icon_white, artIconIv, context);
            DisplayUtil.tintImage(R.mipmap.camera_photo_icon, R.color.icon_white, albumIv, context);
            updateHomeIcon(true);
            DisplayUtil.tintImage(R.mipmap.setting_icon, R.color.icon_white, settingIv, context);
            DisplayUtil.tintImage(R.mipmap.setting_icon, R.color.icon_white, recordSettingIv, context);
            recordBtn.setCricleColor(Color.WHITE);
            titleTv.setTextColor(Color.WHITE);
        }
    }

    /**
     * Wires the three listeners that drive recording. The preview's CameraControl reports progress
     * and finished segments, the bottom bar reports mode changes, deletes and finish, and the
     * record button starts and stops capture. It dereferences views bound in initData.
     */
    public final void initListeners() {
        cameraPreview.setVideoRecordingListener(new CameraControl() {

            @Override
            public void setDelay(Long time) {
                // Shows the running total, the previous segments plus the current one, on the
                // button and the timer; negative totals are skipped.
                final Long total = totalDuration + time;
                getBaseActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (total >= 0L) {
                            recordBtn.setSecond(total);
                            recordTimeTv.setText(DisplayUtil.formatDuration(total));
                        }

                    }
                });
            }

            @Override
            public void onPause() {
                CameraApp.postRunOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (artFilterControl != null) {
                            artFilterControl.clearArtFilter();
                        }

                    }
                });
            }

            @Override
            public void onResume() {
                CameraApp.postRunOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (artFilterControl != null) {
                            artFilterControl.onResumeFilter();
                        }

                    }
                });
            }

            @Override
            public void setPreference(final String path, Long time) {
                if (captureMode == ShootMode.VIDEO) {
                    totalDuration = totalDuration + time;
                    lastClipDuration = time;
                }

                getBaseActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onRecordFinished(path);
                    }
                });
            }

            // The preview asks this when it is tapped. The answer comes from handleTouch, which
            // may also start a shot.
            @Override
            public boolean isEnabled() {
                return handleTouch();
            }

            // true clears stickers and resets the filter without touching the art filter; false
            // only resets the art filter selection.
            @Override
            public void setEnabled(final boolean enable) {
                CameraApp.postRunOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (enable) {
                            if (stickerControl != null) {
                                stickerControl.clearPaster();
                            }

                            if (filterControl != null && filterControl.hasInit()) {
                                filterControl.reset(false);
                            }
                        } else if (artFilterControl != null) {
                            artFilterControl.resetSelectPositionState();
                        }

                    }
                });
            }
        });

        bottomView.setOnItemClickListener(new CameraButtomView.OnModeClickListener() {

            @Override
            public void onModeChanged(ShootMode captureMode, int modeId) {
                recordBtn.setRecordType(captureMode);
                recordBtn.setRecordStatus(RecordState.UNSTART);
                lastCaptureMode = ControlFragment.this.captureMode;
                ControlFragment.this.captureMode = captureMode;
                cameraPreview.setCameraMode(captureMode);

                settingView.setVisibility(View.GONE);
                albumIv.setVisibility(
                        ControlFragment.this.captureMode == ShootMode.PHOTO ? View.VISIBLE : View.GONE);
                if (modeId == R.id.take_live_mode) {
                    liveRecordTv.setVisibility(View.VISIBLE);
                    liveRecordTv.setAlpha(1.0F);
                    liveRecordTv.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            liveRecordTv.animate()
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            liveRecordTv.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }
                                    }).alpha(0.0F).setDuration(1000L);
                        }
                    }, 2000L);
                    setLiveUi(true);
                    recordBtn.setSecond(0L);
                    titlePhotoIv.setVisibility(View.GONE);
                    cameraPreview.setCropMode(CustomPreview.CropMode.LIVE);
                    cameraPreview.asyncSwitchCamera(true);
                } else {
                    liveRecordTv.setVisibility(View.GONE);
                    setLiveUi(false);
                    revertPreviewType();
                    // This else branch runs only when the new mode is not live, so the camera
                    // restarts only when leaving live mode; switching between photo and video
                    // keeps it running.
                    if (lastCaptureMode != ShootMode.LIVE && ControlFragment.this.captureMode != ShootMode.LIVE) {
                        switchRatio(false);
                    } else {
                        switchRatio(true);
                    }

                    // Video mode on a 3:4 or 1:1 ratio uses the icon_black resource colour for the
                    // timer text instead of the plain black switchRatio set.
                    if (modeId == R.id.take_video_mode && previewType != 0) {
                        recordTimeTv.setTextColor(getResources().getColor(R.color.icon_black));
                    }
                }

                // The bottom bar layout is not refreshed in live mode.
                if (ControlFragment.this.captureMode != ShootMode.LIVE) {
                    updateBottomView();
                }

            }

            @Override
            public void onDeleteClick() {
                EventTracker.trackEvent(getBaseActivity(), "DeleteCli");
                deleteLastClip();
            }

            @Override
            public void onGalleryClick() {
                GalleryActivity.startGalleryForResultActivity(getBaseActivity(), sourceType, 10002);
            }

            @Override
            public void onSuccess() {
                recordBtn.setRecordStatus(RecordState.END);
                bottomView.recordingView();
                EventTracker.trackEventLabel(getBaseActivity(), "FinishCli", String.valueOf(totalDuration));
                onRecordFinished(null);
            }

            @Override
            public void onArtFilterClick() {
                showArtFilterPanel(false);
                EventTracker.trackEvent(getContext(), "PhotoArtFilCli");
            }
        });
        recordBtn.setOnRecordListener(new RecordBtn.OnRecordListener() {

            @Override
            public void onStartRecord() {
                cameraPreview.videoRecord();
                updateRecordState(RecordState.RECORDING);
            }

            @Override
            public void onStopRecord() {
                cameraPreview.videoRecord();
                updateRecordState(RecordState.END);
            }

            // VIP content blocks a live clip before it starts: a VIP filter and sticker together
            // open subscription with code 8 and true, either one alone opens code 8, and a
            // selected art filter for non-VIP users opens code 20. Otherwise the art filter name
            // goes to LiveActivity through its static field, and recording starts with a 3800
            // limit.
            @Override
            public void onLiveRecord() {
                hideControlPanels();
                int vipResourceCount;
                if (filterControl != null && filterControl.isUseVipResource()) {
                    vipResourceCount = 1;
                } else {
                    vipResourceCount = 0;
                }

                if (stickerControl != null && stickerControl.isUseVipResource()) {
                    ++vipResourceCount;
                }

                if (vipResourceCount == 2) {
                    SubscribeActivity.startActivity(ControlFragment.this.context, 8, true);
                } else if (vipResourceCount != 0) {
                    SubscribeActivity.startActivity(ControlFragment.this.context, 8);
                } else if (!VipUtil.isVip() && artFilterControl != null
                        && artFilterControl.hasSelectArtFilter()) {
                    SubscribeActivity.startActivity(ControlFragment.this.context, 20);
                } else {
                    if (artFilterControl != null && artFilterControl.hasSelectArtFilter()) {
                        LiveActivity.artFilterName = ArtFilterAdapter.ARTFILTER_NAMES
                                [artFilterControl.getSelectArtFilterPosition()];
                    } else {
                        LiveActivity.artFilterName = null;
                    }

                    EventTracker.trackEvent(getBaseActivity(), "LiveCli");
                    recordBtn.setMax(3800);
                    recordBtn.reSetVideoMode();
                    recordBtn.addCircleAnim();
                    cameraPreview.videoRecord();
                    setScrollEnabled(false);
                    updateRecordState(RecordState.RECORDING);
                    AnimationHelper.shiftRecordLayout(true, recordLayout);
                }
            }
        });
        // The panel's photo button picks from the gallery as source 36 with request 10002.
        artFilterControl.setOnButtomClickListener(new ArtfilterControlView.ArtfilterControlListener() {

            @Override
            public void onPhotoClick() {
                GalleryActivity.startGalleryForResultActivity(getBaseActivity(), 36, 10002);
            }

            @Override
            public void onPackUpClick() {
                hideControlPanels();
            }
        });
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * Restores the record button after a live clip and does nothing outside live mode. The ring
     * width is 5 dp converted to pixels.
     */
    public final void resetLiveRecordBtn() {
        if (captureMode == ShootMode.LIVE) {
            AnimationHelper.shiftRecordLayout(false, recordLayout);
            recordBtn.setScal();
            recordBtn.setringWidth(DensityUtil.dpToPx(context, 5.0F));
        }
    }

    /**
     * Sets the bottom bar flags from sourceType. Face-camera sources among the listed others get
     * their own preview layout, and everything else uses setPreviewMode(true). Paging stays on
     * only for sources 100 and 101, the crop is reapplied, and any exception is logged and
     * ignored.
     */
    public final void updateBottomView() {
        try {
            bottomView.setArtCameraMode(sourceType == 39, isFaceCameraMode(),
                    captureMode == ShootMode.PHOTO);
            if (sourceType != 0 && sourceType != 5
                    && sourceType != 39 && sourceType != 100
                    && sourceType != 101) {
                if (isFaceCameraMode()) {
                    bottomView.setPreviewMode_forFaceSwapAndOld();
                } else {
                    bottomView.setPreviewMode(true);
                }
            } else {
                bottomView.setPreviewMode(true);
            }

            titlePhotoIv.setVisibility(View.GONE);
            if (captureMode == ShootMode.LIVE) {
                titlePhotoIv.setVisibility(View.GONE);
            }

            setScrollEnabled(sourceType == 100 || sourceType == 101);
            applyCropMode();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns live mode to idle after every clip, whether or not it produced a preview.
     */
    public final void resetLiveState() {
        recordBtn.setSecond(0L);
        recordBtn.setRecordStatus(RecordState.UNSTART);
        bottomView.restoreView(sourceType == 39);
        setLiveUi(true);
    }

    /**
     * With the front camera the light row is forced to show off; with the rear camera the current
     * display is kept.
     */
    public final void resetLightIcon() {
        if (cameraPreview != null && cameraPreview.isFrontCamera()) {
            lightIv.setImageResource(R.mipmap.flashlight_off_icon);
            lightTv.setTextColor(getResources().getColor(R.color.colorWhite));
            lightTv.setText(getResources().getString(R.string.setting_light_off));
        }
    }

    /**
     * Flips and persists the light state. The icon is updated only for the rear camera, while the
     * front camera only records the click. takePicture receives lightOn, so the flag affects the
     * next shot.
     */
    public final void toggleLight() {
        lightOn = !lightOn;
        PrefsUtil.putValue(context, "preview_light", Boolean.valueOf(lightOn));
        if (cameraPreview != null && !cameraPreview.isFrontCamera()) {
            updateLightIcon(lightOn);
        } else {
            EventTracker.trackEvent(getBaseActivity(), "PhotoLightCli");
        }
    }

    /**
     * Ignored while a panel is showing. Otherwise it makes sure the filter data is loaded, hides
     * the timer, moves the record layout and swaps the bottom bar for the panel.
     */
    public final void showFilterPanel() {
        if (!menuShowing) {
            recordTimeLayout.setVisibility(View.GONE);
            filterControl.checkInitDatasState();
            AnimationHelper.moveRecordLayout(true, recordLayout, context);
            AnimationHelper.playPanelAnimation(filterControl, context, R.anim.anim_gallery_show, View.VISIBLE, this);
            AnimationHelper.playPanelAnimation(bottomView, context, R.anim.fast_faded_out, View.GONE, this);
        }
    }

    /**
     * Same steps for stickers, calling setNormalSelect before the panel slides in.
     */
    public void showStickerPanel() {
        if (!menuShowing) {
            recordTimeLayout.setVisibility(View.GONE);
            stickerControl.setNormalSelect();
            AnimationHelper.moveRecordLayout(true, recordLayout, context);
            AnimationHelper.playPanelAnimation(stickerControl, context, R.anim.anim_gallery_show, View.VISIBLE,
                    this);
            AnimationHelper.playPanelAnimation(bottomView, context, R.anim.fast_faded_out, View.GONE, this);
        }
    }

    /**
     * Second setup step, reading the fields bound in initData. It creates Gson for analytics
     * labels, wires the listeners, loads saved settings and beauty levels and starts the
     * orientation listener. The camera starts here only if the page is already selected and select
     * has not already started it.
     */
    @Override
    public void initViews() {
        gson = new Gson();
        initListeners();
        loadSettings();
        applyBeautyLevel();
        initOrientationListener();
        stickerControl.checkInitDatasState(false);
        if (!initialized && isSelected()) {
            startCamera();
        }
    }

    /**
     * Binds every view from rootView and registers this fragment as their click listener. Views
     * added to controlViews rotate with the device. The beauty and sticker panels share the
     * preview's FURenderer, and an outer sticker item click removes the art filter from the
     * preview.
     */
    @Override
    public void initData() {
        controlViews = new ArrayList<>();
        titleTv = (TextView) rootView.findViewById(R.id.tv_camera_control_title);
        homeTitleTv = (TextView) rootView.findViewById(R.id.home_page_1);
        homeIv = (ImageView) rootView.findViewById(R.id.home_page);
        controlViews.add(homeIv);
        recordSettingIv = (ImageView) rootView.findViewById(R.id.camera_setting_record_iv);
        controlViews.add(recordSettingIv);
        previewSettingIv = (ImageView) rootView.findViewById(R.id.preview_setting);
        controlViews.add(previewSettingIv);
        settingIv = (ImageView) rootView.findViewById(R.id.camera_setting_iv);
        controlViews.add(settingIv);
        titlePhotoIv = (ImageView) rootView.findViewById(R.id.title_photo_iv);
        controlViews.add(titlePhotoIv);
        cameraSwitchIv = (ImageView) rootView.findViewById(R.id.camera_switch_iv);
        controlViews.add(cameraSwitchIv);
        recordTimeLayout = (LinearLayout) rootView.findViewById(R.id.record_time_layout);
        settingView = (CameraSettingView) rootView.findViewById(R.id.setting_more_recycler);
        beautyControl = (BeautyControlView) rootView.findViewById(R.id.beauty_control_layout);
        // Outer item clicks on the beauty panel are accepted and ignored.
        beautyControl.setOuterArStickerItemClickListener(new OuterItemClickListener() {
            @Override
            public void onOuterItemClick() {
            }
        });
        filterControl = (FilterControlView) rootView.findViewById(R.id.filter_control_layout);
        stickerControl = (ArStickerControlView) rootView.findViewById(R.id.paster_control_layout);
        artFilterControl = (ArtfilterControlView) rootView.findViewById(R.id.arfilter_control_layout);
        bottomView = (CameraButtomView) rootView.findViewById(R.id.camera_buttom_view);
        bottomView.setControlFraghment(this);
        recordIndicator = rootView.findViewById(R.id.record_indicator);
        recordTimeTv = (TextView) rootView.findViewById(R.id.record_time);
        recordBtn = (RecordBtn) rootView.findViewById(R.id.record_btn);
        beautyIv = (ImageView) rootView.findViewById(R.id.camera_beauty_iv);
        controlViews.add(beautyIv);
        filterIv = (ImageView) rootView.findViewById(R.id.camera_filter_iv);
        controlViews.add(filterIv);
        pasterIv = (ImageView) rootView.findViewById(R.id.camera_paster_iv);
        controlViews.add(pasterIv);
        arFilterIv = (ImageView) rootView.findViewById(R.id.camera_arfilter_iv);
        controlViews.add(arFilterIv);
        artIconIv = (ImageView) rootView.findViewById(R.id.camera_art_icon);
        controlViews.add(artIconIv);
        albumIv = (ImageView) rootView.findViewById(R.id.artfilter_album);
        controlViews.add(albumIv);
        cameraPreview = (CustomPreview) rootView.findViewById(R.id.custom_preview);
        cameraPreview.setFaceDetectStateListener(this);
        rootView.findViewById(R.id.touch_view).setOnClickListener(this);
        recordLayout = (RelativeLayout) rootView.findViewById(R.id.record_layout);
        touchIv = (ImageView) rootView.findViewById(R.id.setting_touch_iv);
        gridIv = (ImageView) rootView.findViewById(R.id.setting_grid_iv);
        touchTv = (TextView) rootView.findViewById(R.id.setting_touch_tv);
        gridTv = (TextView) rootView.findViewById(R.id.setting_grid_tv);
        clickView = rootView.findViewById(R.id.click_view);
        liveRecordTv = (AcromTextView) rootView.findViewById(R.id.live_record_tv);
        delayedIv = (ImageView) rootView.findViewById(R.id.setting_time_delayed_iv);
        delayedTv = (TextView) rootView.findViewById(R.id.setting_time_delayed_tv);
        lightIv = (ImageView) rootView.findViewById(R.id.setting_light_iv);
        lightTv = (TextView) rootView.findViewById(R.id.setting_light_tv);
        delayTimeTv = (TextView) rootView.findViewById(R.id.delay_time_tv);
        loadingIv = (ImageView) rootView.findViewById(R.id.loading_iv);
        faceSwapTipLayout = rootView.findViewById(R.id.faceswap_tip_layout);
        faceSwapTipTv = (TextView) rootView.findViewById(R.id.faceswap_tip_textview);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        loadingImg = (ImageView) rootView.findViewById(R.id.loading_img);
        faceSwapDetectFailLayout = rootView.findViewById(R.id.faceswap_detect_fail_layout);
        rootView.findViewById(R.id.faceswap_detect_fail_retake).setOnClickListener(this);
        timeMachineMaskLayout = rootView.findViewById(R.id.sub_top_mask_layout);
        timeMachineMaskIv = (ImageView) rootView.findViewById(R.id.timemachine_sub_mask_right_iv);
        rootView.findViewById(R.id.timemachine_sub_confirm).setOnClickListener(this);
        rootView.findViewById(R.id.timemachine_sub_cancel).setOnClickListener(this);
        timeMachineVideoView = (VideoView) rootView.findViewById(R.id.timemachinevideoview);
        timeMachineSub50Bg = rootView.findViewById(R.id.timemachine_sub_50_select_bg);
        timeMachineSub70Bg = rootView.findViewById(R.id.timemachine_sub_70_select_bg);
        timeMachineSub90Bg = rootView.findViewById(R.id.timemachine_sub_90_select_bg);
        rootView.findViewById(R.id.timemachine_sub_90_select_layout).setOnClickListener(this);
        rootView.findViewById(R.id.timemachine_sub_70_select_layout).setOnClickListener(this);
        rootView.findViewById(R.id.timemachine_sub_50_select_layout).setOnClickListener(this);
        rootView.findViewById(R.id.get_result_layout).setOnClickListener(this);
        timeMachineMaskLayout.setOnClickListener(this);
        faceSwapDetectFailLayout.setOnClickListener(this);
        loadingLayout.setOnClickListener(this);
        cameraPreview.setActivity(getBaseActivity());
        stickerControl.setActivity(getBaseActivity());
        beautyControl.setOnFUControlListener(cameraPreview.getFURenderer());
        stickerControl.setOnFUControlListener(cameraPreview.getFURenderer());
        stickerControl.setOuterArStickerItemClickListener(new OuterItemClickListener() {
            @Override
            public void onOuterItemClick() {
                if (cameraPreview != null) {
                    cameraPreview.removeArtFilter();
                }
            }
        });
        filterControl.setCameraView(cameraPreview);
        artFilterControl.setCameraView(cameraPreview);
        homeIv.setOnClickListener(this);
        homeTitleTv.setOnClickListener(this);
        recordSettingIv.setOnClickListener(this);
        previewSettingIv.setOnClickListener(this);
        settingIv.setOnClickListener(this);
        titlePhotoIv.setOnClickListener(this);
        cameraSwitchIv.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        beautyIv.setOnClickListener(this);
        filterIv.setOnClickListener(this);
        pasterIv.setOnClickListener(this);
        arFilterIv.setOnClickListener(this);
        delayedIv.setOnClickListener(this);
        touchIv.setOnClickListener(this);
        gridIv.setOnClickListener(this);
        lightIv.setOnClickListener(this);
        galleryLayout = (LinearLayout) rootView.findViewById(R.id.ly_camera_gallery);
        galleryIv = (ImageView) rootView.findViewById(R.id.iv_camera_gallery);
        galleryTv = (TextView) rootView.findViewById(R.id.tv_camera_gallery);
        switchLayout = (LinearLayout) rootView.findViewById(R.id.ly_camera_switch);
        switchIconIv = (ImageView) rootView.findViewById(R.id.iv_camera_switch);
        switchTv = (TextView) rootView.findViewById(R.id.tv_camera_switch);
        galleryLayout.setOnClickListener(this);
        switchLayout.setOnClickListener(this);
    }

    /**
     * Stores every tracking result. Unless the timed face tip is showing, it then updates the tip
     * on the UI thread, showing the detect-fail message when no face is found and hiding it when
     * one is.
     */
    @Override
    public void onDetectionChanged(final boolean isSuccess) {
        faceDetected = isSuccess;
        Log.d("onTrackingStatus", "isSuccess : " + isSuccess);
        if (faceTipShown) {
            return;
        }

        CameraApp.postRunOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isSuccess) {
                    faceSwapTipTv.setVisibility(View.GONE);
                } else {
                    faceSwapTipTv.setVisibility(View.VISIBLE);
                    faceSwapTipTv.setText(R.string.camera_face_detect_fail);
                }

            }
        });
    }

    /**
     * Reapplies the stored beauty levels each time the page becomes visible.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        applyBeautyLevel();
    }

    /**
     * Passes resource events on to the sticker panel with the same flags.
     */
    @Override
    public void onEvent(String name, boolean keepSelected, boolean force) {
        super.onEvent(name, keepSelected, force);
        if (stickerControl != null) {
            stickerControl.refleshDatas(name, keepSelected, force);
        }

    }

    /**
     * Filter updates always refresh the filter panel. Sticker updates refresh it only when the
     * home activity is not in front or this page is not selected, so a sticker list in use on
     * screen is left alone.
     */
    public void onResourceUpdated(int resourceType) {
        if (resourceType == ResourceType.FILTER.getValue()) {
            if (filterControl != null) {
                filterControl.updateResource();
            }
        } else if (resourceType == ResourceType.AR_STICKER.getValue() && stickerControl != null
                && (!getHomeActivity().isFront || !isSelected())) {
            stickerControl.updateResource();
        }

    }

    /**
     * A filter picked in the store is selected at once. A sticker pick is stored as pending,
     * applied on the next onStart or startCamera, and is also passed to the sticker panel when it
     * has a name.
     */
    public void onResourceSelected(int requestCode, Intent intent) {
        if (requestCode == HomeActivity.STORE_FILTER_REQUEST_CODE) {
            if (filterControl != null) {
                String name = IntentExtras.getResPackageName(intent);
                StoreTypeBean bean = IntentExtras.getStoreTypeBean(intent);
                if (!TextUtils.isEmpty(name)) {
                    filterControl.selectFilter(name, bean);
                }
            }
        } else if (requestCode == HomeActivity.STORE_ARSTICKER_REQUEST_CODE && stickerControl != null) {
            String name = IntentExtras.getResPackageName(intent);
            int type = IntentExtras.getResServerId(intent);
            applyPendingFilter(type, name);
            if (!TextUtils.isEmpty(name)) {
                stickerControl.setApplyDownLoadPaster(type, name);
            }
        }
    }

    /**
     * Records a store selection for applyPendingResource, which reads it once and clears the flag.
     */
    public void applyPendingFilter(int pendingApplyType, String pendingApplyData) {
        this.pendingApplyType = pendingApplyType;
        this.pendingApplyData = pendingApplyData;
        this.applyPending = true;
    }

    /**
     * Handles back in priority order: dismiss the face detect failure, then the time machine mask.
     * In video mode it then stops an active recording or, if segments exist, deletes the last one.
     * Only when none of these applies does the pager return to the first page. Ignored when the
     * fragment is not visible.
     */
    public void handleBack() {
        if (isVisible()) {
            if (faceSwapDetectFailLayout != null
                    && faceSwapDetectFailLayout.getVisibility() == View.VISIBLE) {
                faceSwapDetectFailLayout.setVisibility(View.GONE);
            } else if (timeMachineMaskLayout != null
                    && timeMachineMaskLayout.getVisibility() == View.VISIBLE) {
                toggleTimeMachineMask(false);
            } else {
                if (captureMode == ShootMode.VIDEO) {
                    if (recordBtn.getmRecordStatus() == RecordState.RECORDING) {
                        toggleVideoRecord();
                        return;
                    }

                    if (totalDuration != 0L) {
                        deleteLastClip();
                        return;
                    }
                }

                ((HomeActivity) getBaseActivity()).mVpMain.setCurrentItem(0);
                AnalyticsEvents.logEventPairs("close_click", new Pair[0]);
            }
        }
    }

    /**
     * Removes the newest segment path, takes the new total from recordBtn and shows it. A total of
     * 0 resets video mode completely, including the temp folder.
     */
    public final void deleteLastClip() {
        if (recordedPaths.size() > 0) {
            recordedPaths.remove(recordedPaths.size() - 1);
        }

        totalDuration = recordBtn.deleteStopTime();
        recordTimeTv.setText(DisplayUtil.formatDuration(totalDuration));
        if (totalDuration == 0L) {
            resetVideoRecord();
        }
    }

    /**
     * Shows the positioning tip for 2000 ms, then fades it out over 1000 ms. At the end the
     * detect-fail message stays if no face is tracked, the alpha is restored and detection updates
     * may change the tip again.
     */
    public final void showFaceTip() {
        faceTipShown = true;
        faceSwapDetectFailLayout.setVisibility(View.GONE);
        faceSwapTipTv.setVisibility(View.VISIBLE);
        faceSwapTipTv.setText(R.string.face_location_tip_text);
        faceSwapTipTv.setAlpha(1.0F);
        faceSwapTipTv.postDelayed(new Runnable() {

            @Override
            public void run() {
                faceSwapTipTv.animate()
                        .setListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (!faceDetected) {
                                    faceSwapTipTv.setText(R.string.camera_face_detect_fail);
                                    faceSwapTipTv.setVisibility(View.VISIBLE);
                                } else {
                                    faceSwapTipTv.setVisibility(View.GONE);
                                }

                                faceSwapTipTv.setAlpha(1.0F);
                                faceTipShown = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        }).alpha(0.0F).setDuration(1000L);
            }
        }, 2000L);
    }

    /**
     * Returns true and opens subscription when the shot would use locked content. A VIP filter and
     * sticker together use code 16 with true, a VIP sticker alone uses 8, a VIP filter alone uses
     * 10, and a selected art filter for non-VIP users uses 20. Returns false when the shot may go
     * ahead.
     */
    public final boolean checkVipResource() {
        int vipResourceCount;
        if (filterControl != null && filterControl.isUseVipResource()) {
            vipResourceCount = 1;
        } else {
            vipResourceCount = 0;
        }

        if (stickerControl != null && stickerControl.isUseVipResource()) {
            ++vipResourceCount;
        }

        if (vipResourceCount == 2) {
            SubscribeActivity.startActivity(context, 16, true);
            return true;
        }

        if (vipResourceCount != 0) {
            if (stickerControl != null && stickerControl.isUseVipResource()) {
                SubscribeActivity.startActivity(context, 8);
            } else if (filterControl != null && filterControl.isUseVipResource()) {
                SubscribeActivity.startActivity(context, 10);
            }

            return true;
        }

        if (!VipUtil.isVip()) {
            if (artFilterControl != null && artFilterControl.hasSelectArtFilter()) {
                SubscribeActivity.startActivity(context, 20);
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the counter one above the delay because every tick decrements first, so a delay of 3
     * shows 3, 2 and 1 one second apart and then takes the picture. Clearing the handler drops any
     * earlier countdown.
     */
    public final void startCountdown() {
        countdown = delayTime + 1;
        handler.removeCallbacksAndMessages(null);
        Message msg = handler.obtainMessage(MyHandler.START_RECORD);
        handler.sendMessage(msg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_camera_control;
    }

    /**
     * Callback set on the beauty and sticker panels in initData; only the sticker one does
     * anything.
     */
    public interface OuterItemClickListener {
        void onOuterItemClick();
    }

    /**
     * Runs the fragment's timed steps on the looper of the thread that created it. It holds the
     * fragment weakly, so queued messages do not keep it reachable, and messages that arrive after
     * it is gone are dropped.
     */
    @SuppressLint("HandlerLeak")
    public static class MyHandler extends Handler {

        /**
         * Message codes: START_RECORD is a countdown tick, NEEDPICTURE arms the bitmap flag,
         * START_RECORD_LIVE checks a live clip, VIDEO_COMPOUND merges segments and VIDEO_RECORD
         * starts a deferred video.
         */
        public static final int NEEDPICTURE = 5;
        public static final int START_RECORD = 1;
        public static final int START_RECORD_LIVE = 3;
        public static final int VIDEO_COMPOUND = 2;
        public static final int VIDEO_RECORD = 6;
        public WeakReference<ControlFragment> fragmentRef;

        public MyHandler(ControlFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ControlFragment controlFragment = fragmentRef.get();
            if (controlFragment != null) {
                switch (msg.what) {
                    // Decrement first. While above zero, show the number with a scale animation
                    // and schedule the next tick in 1000 ms. At zero, arm the bitmap flag in 300
                    // ms, hide the number, re-enable paging and take the picture with the saved
                    // light setting.
                    case START_RECORD:
                        controlFragment.countdown--;
                        if (controlFragment.countdown > 0) {
                            controlFragment.delayTimeTv.setText("" + controlFragment.countdown);
                            AnimationHelper.playPanelAnimation(controlFragment.delayTimeTv,
                                    controlFragment.context, R.anim.anim_text_scale, View.VISIBLE, null);
                            controlFragment.menuShowing = false;
                            controlFragment.handler.sendEmptyMessageDelayed(START_RECORD, 1000L);
                        } else {
                            controlFragment.handler.sendEmptyMessageDelayed(NEEDPICTURE, 300L);
                            controlFragment.delayTimeTv.setVisibility(View.GONE);
                            controlFragment.setScrollEnabled(true);
                            controlFragment.cameraPreview.takePicture(controlFragment,
                                    controlFragment.lightOn);
                        }
                        break;
                    // Reads the clip's duration in milliseconds to confirm it was written. A
                    // positive duration finishes the clip, but only clips of at least 200 open
                    // LiveActivity; shorter ones only reset the controls.
                    case START_RECORD_LIVE:
                        String path = (String) msg.obj;
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        if (path != null) {
                            try {
                                mmr.setDataSource(path);
                                String duration = mmr
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                if (duration != null && Integer.parseInt(duration) > 0) {
                                    controlFragment.retryCount = 0;
                                    controlFragment.livePending = false;
                                    controlFragment.resetLiveRecordBtn();
                                    controlFragment.trackLiveFinish();
                                    if (Integer.parseInt(duration) >= 200) {
                                        Intent intent = new Intent(controlFragment.context,
                                                LiveActivity.class);
                                        intent.putExtra("previewPath", path);
                                        controlFragment.startActivity(intent);
                                    }

                                    controlFragment.resetLiveState();
                                } else {
                                    // The clip may not be fully written yet: retry a few times before giving up
                                    if (controlFragment.retryCount < 8) {
                                        Message handlerMessage = controlFragment.handler
                                                .obtainMessage(START_RECORD_LIVE);
                                        handlerMessage.obj = path;
                                        controlFragment.handler.sendMessageDelayed(handlerMessage, 300L);
                                    } else {
                                        // Retries run 300 ms apart while retryCount is below 8.
                                        // After that the clip is abandoned and the button and live
                                        // state are reset.
                                        controlFragment.retryCount = 0;
                                        controlFragment.resetLiveRecordBtn();
                                        controlFragment.resetLiveState();
                                    }

                                    controlFragment.retryCount++;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                controlFragment.resetLiveRecordBtn();
                                controlFragment.resetLiveState();
                            }
                        } else {
                            controlFragment.resetLiveRecordBtn();
                            controlFragment.resetLiveState();
                        }
                        break;
                    case VIDEO_COMPOUND:
                        controlFragment.combineVideos();
                        break;
                    // Only arms the flag; the bitmap itself arrives later through onBitmapReady.
                    case NEEDPICTURE:
                        controlFragment.takingPhoto = true;
                        break;
                    case VIDEO_RECORD:
                        controlFragment.startVideoRecord();
                        break;
                    default:
                        break;
                }
            }
            // The base handler runs for every message, including those that arrive after the
            // fragment is gone.
            super.handleMessage(msg);
        }
    }
}
