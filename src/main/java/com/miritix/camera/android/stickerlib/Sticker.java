/*
 * Keeps the transform of an overlay that can be dragged, pinch-scaled and twisted, and turns touch
 * gestures into changes to it. A subclass supplies the view through createView. getView creates it
 * once, centres it in a FrameLayout parent and registers this object as its touch listener.
 * onTouch then updates scale, translateX, translateY and rotation, and applyTransform copies them
 * onto the view after every move. The public fields may also be set directly, followed by a call
 * to applyTransform.
 */
package com.miritix.camera.android.stickerlib;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A view of a given size that the user drags with one finger and, where enabled, scales and
 * rotates with two. The transform is kept in the fields and put on the view by applyTransform.
 */
public abstract class Sticker implements View.OnTouchListener {
    /**
     * Both flags start off, so a two-finger gesture changes nothing until one of them is enabled.
     */
    public boolean scaleEnabled;
    public boolean rotateEnabled;
    public float scale = 1.0f;
    public float translateX;
    public float translateY;
    public float rotation;

    private final float width;
    private final float height;
    private View view;
    /**
     * lastX and lastY hold the raw screen position of the last one-finger event. lastX is NaN
     * after one finger lifts while others stay down, so the next move only re-anchors.
     */
    private float lastX;
    private float lastY;
    /**
     * lastSpan and lastAngle hold the span and angle of the last two-finger event, already
     * converted to screen scale and screen rotation.
     */
    private float lastSpan;
    private float lastAngle;

    public Sticker(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public abstract View createView();

    /** The sticker's view, created on first use, sized and centred for a FrameLayout parent. */
    public View getView() {
        if (view == null) {
            view = createView();
            // width and height are truncated to whole pixels. With CENTER gravity, the
            // translations are offsets from the parent's centre.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height);
            params.gravity = android.view.Gravity.CENTER;
            view.setLayoutParams(params);
            view.setOnTouchListener(this);
            // Applies any transform that was set before the view existed.
            applyTransform();
        }
        return view;
    }

    public void applyTransform() {
        // Until getView creates the view this does nothing, but the fields keep their values for
        // later.
        if (view == null) {
            return;
        }
        view.setTranslationX(translateX);
        view.setTranslationY(translateY);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setRotation(rotation);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Drags are read in screen coordinates, which do not move with the sticker.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getRawX();
            lastY = event.getRawY();
            break;
        // When one of two fingers lifts, the remaining finger's raw position differs from lastX
        // and lastY. Marking lastX NaN keeps the next move from jumping the sticker by that
        // distance.
        case MotionEvent.ACTION_POINTER_UP:
            lastX = Float.NaN;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            if (event.getPointerCount() == 2) {
                // Pointer coordinates arrive in the view's own scaled and rotated frame.
                // Multiplying by scale and adding rotation turns them into screen measures:
                // fingers 200 px apart on screen over a sticker at scale 2 read 100 px locally,
                // giving 200.
                lastSpan = span(event) * scale;
                lastAngle = angle(event) + rotation;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (event.getPointerCount() >= 2) {
                float span = span(event) * scale;
                float angle = angle(event) + rotation;
                // Continuing the example, if the fingers move to 300 px apart they read 150 at
                // scale 2. span is then 300, and scale becomes 2 * 300 / 200 = 3. The lastSpan > 0
                // check avoids dividing when both fingers were at one point.
                if (scaleEnabled && lastSpan > 0) {
                    scale *= span / lastSpan;
                }
                if (rotateEnabled) {
                    rotation += angle - lastAngle;
                }
                // These are updated even when scaling or rotating is off, so enabling either
                // mid-gesture starts from the current finger positions.
                lastSpan = span;
                lastAngle = angle;
            } else {
                if (!Float.isNaN(lastX)) {
                    translateX += event.getRawX() - lastX;
                    translateY += event.getRawY() - lastY;
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
            }
            applyTransform();
            break;
        default:
            break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this listener.
        return true;
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.hypot(dx, dy);
    }

    private static float angle(MotionEvent event) {
        // Gives the direction from pointer 0 to pointer 1, in degrees between -180 and 180, the
        // unit View.setRotation takes.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
