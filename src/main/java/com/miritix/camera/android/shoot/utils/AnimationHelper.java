/*
 * Static helpers that animate camera page views for DURATION milliseconds each: translations of
 * the shutter row, a loaded view animation for panels, and counter-rotation of icons. Each helper
 * returns early when given a null view.
 */
package com.miritix.camera.android.shoot.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.miritix.camera.android.shoot.common.Callback2;
import com.sq.magic.camera.R;

import java.util.List;

/**
 * Animations of the camera page: panels sliding in and out, the shutter row making room for a
 * panel or for the live-clip ring, and icons turning with the device.
 */
public class AnimationHelper {

    /**
     * Used by both the translation and the rotation animations, in milliseconds.
     */
    public static final long DURATION = 200L;

    /**
     * Raises the shutter row above an open panel (up) or brings it back down.
     */
    public static void moveRecordLayout(boolean up, RelativeLayout recordLayout, Context context) {
        if (recordLayout == null) {
            return;
        }
        // Raising uses a negative translation of camera_panel_shift pixels; lowering animates back
        // to 0, the laid-out position.
        float shift = up ? -context.getResources().getDimensionPixelSize(R.dimen.camera_panel_shift) : 0f;
        recordLayout.animate().translationY(shift).setDuration(DURATION).start();
    }

    /**
     * Plays animRes on the view and leaves it with the given visibility. The callback hears that
     * a panel is now showing.
     */
    public static void playPanelAnimation(View view, Context context, int animRes, int visibility,
                                          Callback2 callback) {
        if (view == null) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(context, animRes);
        // Any running animation is cleared before the visibility changes, so the new one starts
        // from its beginning.
        view.clearAnimation();
        view.setVisibility(visibility);
        view.startAnimation(animation);
        if (callback != null) {
            // The callback is called right away, while the animation is still running.
            callback.onMenuShow();
        }
    }

    /**
     * Turns each view against the device's rotation, from the old angle to the new one the short
     * way round, so the icons stay upright.
     */
    public static void rotateViews(List<View> views, int fromDegree, int toDegree) {
        if (views == null) {
            return;
        }
        float start = -fromDegree;
        float end = -toDegree;
        // Example: turning from 270 to 0 gives start -270 and end 0; the gap of 270 exceeds 180,
        // so end becomes -360 and the view turns 90 degrees.
        if (end - start > 180) {
            end -= 360;
        } else if (start - end > 180) {
            end += 360;
        }
        for (View view : views) {
            if (view != null) {
                // Setting the start angle first makes every view begin from the old angle,
                // wherever it was left.
                view.setRotation(start);
                view.animate().rotation(end).setDuration(DURATION).start();
            }
        }
    }

    /**
     * Lowers the shutter row while a live clip records (down) or puts it back.
     */
    public static void shiftRecordLayout(boolean down, RelativeLayout recordLayout) {
        if (recordLayout == null) {
            return;
        }
        // Lowering uses a positive camera_live_shift; the resources come from the view itself, so
        // no context is needed.
        float shift = down ? recordLayout.getResources().getDimensionPixelSize(R.dimen.camera_live_shift) : 0f;
        recordLayout.animate().translationY(shift).setDuration(DURATION).start();
    }
}
