/*
 * A vertical LinearLayout that inflates the bottom controls, keeps the selected shooting mode and
 * the flags that decide which controls show, and forwards taps to one OnModeClickListener. Tab
 * taps go through changeCameraMode and setCameraMode, which recolour the tabs, update the album
 * and art buttons and report the mode with its view id. changeMode and setArtCameraMode change the
 * same state without reporting it. The page moves the bar between restoreView, recordingView and
 * stopView as a video is started, recorded and paused. Child views are looked up in setupViews, so
 * they are null until inflation has finished.
 */
package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.camera.android.shoot.common.ShootMode;
import com.sq.magic.camera.R;

/**
 * The bar under the shutter: the live/photo/video mode tabs, the album and art-filter buttons,
 * and while a video is under way the delete-last-clip and finish buttons.
 */
public class CameraButtomView extends LinearLayout implements View.OnClickListener {

    public View modeLayout;
    public TextView liveModeTv;
    public TextView photoModeTv;
    public TextView videoModeTv;
    public View galleryBtn;
    public View artBtn;
    public View videoRecordDeleteOneIv;
    public View successBtn;

    public Fragment controlFragment;
    public OnModeClickListener listener;
    /**
     * The mode whose tab is highlighted; it starts at PHOTO.
     */
    public ShootMode cameraMode = ShootMode.PHOTO;
    /**
     * The preview ratio code described at changeMode; it decides the colour of the unselected
     * tabs.
     */
    public int previewType;
    public boolean artCamera;
    public boolean faceCamera;
    /**
     * Whether the album button may show in photo mode; setPreviewMode changes it.
     */
    public boolean galleryShown = true;

    public interface OnModeClickListener {
        void onModeChanged(ShootMode mode, int modeId);

        void onDeleteClick();

        void onGalleryClick();

        void onSuccess();

        void onArtFilterClick();
    }

    public CameraButtomView(Context context) {
        this(context, null);
    }

    public CameraButtomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
    }

    public void setupViews() {
        // When the bar was declared in XML with its children already present, nothing more is
        // inflated; otherwise the layout is added to this view.
        if (findViewById(R.id.take_photo_mode) == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.camera_buttom_view, this, true);
        }
        modeLayout = findViewById(R.id.camera_mode_layout);
        liveModeTv = (TextView) findViewById(R.id.take_live_mode);
        photoModeTv = (TextView) findViewById(R.id.take_photo_mode);
        videoModeTv = (TextView) findViewById(R.id.take_video_mode);
        galleryBtn = findViewById(R.id.buttom_gallery_tv);
        artBtn = findViewById(R.id.buttom_art_tv);
        videoRecordDeleteOneIv = findViewById(R.id.buttom_delete_tv);
        successBtn = findViewById(R.id.buttom_success_tv);
        liveModeTv.setOnClickListener(this);
        photoModeTv.setOnClickListener(this);
        videoModeTv.setOnClickListener(this);
        galleryBtn.setOnClickListener(this);
        artBtn.setOnClickListener(this);
        videoRecordDeleteOneIv.setOnClickListener(this);
        successBtn.setOnClickListener(this);
        // Starts from the plain state, which also clears the art-camera flag.
        restoreView(false);
    }

    public void setControlFraghment(Fragment fragment) {
        controlFragment = fragment;
    }

    public void setOnItemClickListener(OnModeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no listener is set or while the owning fragment is not attached,
        // so no callback reaches a detached page.
        if (listener == null || (controlFragment != null && !controlFragment.isAdded())) {
            return;
        }
        int id = v.getId();
        if (id == R.id.take_live_mode) {
            changeCameraMode(ShootMode.LIVE);
        } else if (id == R.id.take_photo_mode) {
            changeCameraMode(ShootMode.PHOTO);
        } else if (id == R.id.take_video_mode) {
            changeCameraMode(ShootMode.VIDEO);
        } else if (id == R.id.buttom_gallery_tv) {
            listener.onGalleryClick();
        } else if (id == R.id.buttom_art_tv) {
            listener.onArtFilterClick();
        } else if (id == R.id.buttom_delete_tv) {
            listener.onDeleteClick();
        } else if (id == R.id.buttom_success_tv) {
            listener.onSuccess();
        }
    }

    public final void changeCameraMode(ShootMode mode) {
        // Tapping the tab that is already selected does nothing and is not reported.
        if (mode != cameraMode) {
            setCameraMode(mode, true);
        }
    }

    /**
     * modeId and modeOf map each mode to its tab id and back; any id that matches no tab reads as
     * PHOTO.
     */
    public static int modeId(ShootMode mode) {
        if (mode == ShootMode.LIVE) {
            return R.id.take_live_mode;
        } else if (mode == ShootMode.VIDEO) {
            return R.id.take_video_mode;
        }
        return R.id.take_photo_mode;
    }

    public static ShootMode modeOf(int modeId) {
        if (modeId == R.id.take_live_mode) {
            return ShootMode.LIVE;
        } else if (modeId == R.id.take_video_mode) {
            return ShootMode.VIDEO;
        }
        return ShootMode.PHOTO;
    }

    /**
     * Selects the tab of the mode; with notify the listener switches the camera to it.
     */
    public void setCameraMode(ShootMode mode, boolean notify) {
        cameraMode = mode;
        updateTabs();
        updateButtons();
        if (notify && listener != null) {
            listener.onModeChanged(mode, modeId(mode));
        }
    }

    /**
     * Recolours the bar for the preview ratio (0 16:9, 1 3:4, 2 1:1) and, for a mode id other
     * than -1, marks that tab. The listener is not called.
     */
    public void changeMode(int previewType, int modeId) {
        this.previewType = previewType;
        // -1 keeps the current mode; the album and art buttons only need updating when the mode
        // may change.
        if (modeId != -1) {
            cameraMode = modeOf(modeId);
            updateButtons();
        }
        updateTabs();
    }

    public final void updateTabs() {
        if (photoModeTv == null) {
            return;
        }
        // Unselected tabs are white where they sit over the camera image and black otherwise. They
        // are over it in 16:9, and in 3:4 when that preview is pushed to the top of the screen;
        // LIVE always uses black. Example: previewType 2 (1:1) gives black, and previewType 0 in
        // PHOTO gives white.
        boolean onPreview = cameraMode != ShootMode.LIVE
                && (previewType == 0 || (previewType == 1 && isReSetMagrin()));
        int normal = onPreview ? Color.WHITE : Color.BLACK;
        int selected = ContextCompat.getColor(getContext(), R.color.camera_mode_selected);
        liveModeTv.setTextColor(cameraMode == ShootMode.LIVE ? selected : normal);
        photoModeTv.setTextColor(cameraMode == ShootMode.PHOTO ? selected : normal);
        videoModeTv.setTextColor(cameraMode == ShootMode.VIDEO ? selected : normal);
    }

    public final void updateButtons() {
        if (galleryBtn == null) {
            return;
        }
        // The album and art buttons only appear in photo mode; the art button also needs the art
        // camera.
        galleryBtn.setVisibility(galleryShown && cameraMode == ShootMode.PHOTO ? VISIBLE : GONE);
        artBtn.setVisibility(artCamera && cameraMode == ShootMode.PHOTO ? VISIBLE : GONE);
    }

    /**
     * Back to the start: tabs, album and (art camera) art button shown, clip buttons hidden.
     */
    public void restoreView(boolean artCam) {
        artCamera = artCam;
        // The tabs stay hidden for the art and face cameras, which take photos only.
        modeLayout.setVisibility(artCamera || faceCamera ? GONE : VISIBLE);
        videoRecordDeleteOneIv.setVisibility(GONE);
        successBtn.setVisibility(GONE);
        updateButtons();
    }

    /**
     * While recording everything is hidden.
     */
    public void recordingView() {
        // Visibility is set directly, without the mode flags, so restoreView or stopView is needed
        // to bring the controls back.
        modeLayout.setVisibility(GONE);
        galleryBtn.setVisibility(GONE);
        artBtn.setVisibility(GONE);
        videoRecordDeleteOneIv.setVisibility(GONE);
        successBtn.setVisibility(GONE);
    }

    /**
     * Between clips: delete-last and finish are offered instead of the tabs.
     */
    public void stopView(boolean artCam) {
        // The flag is kept so that a later updateButtons decides the art button correctly; the
        // button itself stays hidden here.
        artCamera = artCam;
        modeLayout.setVisibility(GONE);
        galleryBtn.setVisibility(GONE);
        artBtn.setVisibility(GONE);
        videoRecordDeleteOneIv.setVisibility(VISIBLE);
        successBtn.setVisibility(VISIBLE);
    }

    /**
     * The art camera and the face cameras take photos only, so their tabs are hidden; the art
     * button shows in the art camera's photo mode.
     */
    public void setArtCameraMode(boolean art, boolean face, boolean photo) {
        artCamera = art;
        faceCamera = face;
        if (art || face) {
            // The mode is forced to PHOTO without notifying the listener, and the album button
            // keeps its visibility, since updateButtons is not called here.
            cameraMode = ShootMode.PHOTO;
        }
        modeLayout.setVisibility(art || face ? GONE : VISIBLE);
        artBtn.setVisibility(art && photo ? VISIBLE : GONE);
        updateTabs();
    }

    /**
     * Shows or hides the album button of the photo mode.
     */
    public void setPreviewMode(boolean showGallery) {
        galleryShown = showGallery;
        updateButtons();
    }

    /**
     * Face swap and time machine: one photo, no tabs; the album stays for picking a photo.
     */
    public void setPreviewMode_forFaceSwapAndOld() {
        // galleryShown is set back to true, so a later updateButtons shows the album in photo
        // mode.
        galleryShown = true;
        modeLayout.setVisibility(GONE);
        updateButtons();
    }

    /**
     * True when the 3:4 preview does not fit between the top bar and the bottom controls, so it
     * starts at the top of the screen (under the top bar) instead.
     */
    public boolean isReSetMagrin() {
        return isMarginReset(getContext());
    }

    public static boolean isMarginReset(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int topBar = context.getResources().getDimensionPixelSize(R.dimen.camera_top_bar_height);
        int bottomMin = context.getResources().getDimensionPixelSize(R.dimen.camera_bottom_min_height);
        // The 3:4 preview is the width times 4/3 high. Example: a 1080 × 1920 screen with a 150 px
        // top bar and a 400 px bottom minimum needs 1440 + 150 + 400 = 1990 px, more than 1920, so
        // the result is true.
        return metrics.widthPixels * 4 / 3 + topBar + bottomMin > metrics.heightPixels;
    }
}
