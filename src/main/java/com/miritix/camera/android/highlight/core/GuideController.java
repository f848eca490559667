/*
 * next(page) looks up the step in the builder, adds a full-screen GuideLayout to the activity's
 * content view on first use, and fills it with the step's layout and components.
 * GuideLayout.onDraw dims the screen and clears the step's area, which it works out again on every
 * draw. dismiss removes the overlay, and next does the same when the page is out of range or the
 * fragment has no activity.
 */
package com.miritix.camera.android.highlight.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miritix.camera.android.highlight.model.GuideComponent;
import com.miritix.camera.android.highlight.model.HighlightArea;
import com.miritix.camera.android.highlight.model.HighlightItem;

/**
 * Shows the guide's steps one at a time in an overlay over the host activity's content. A tap on
 * the overlay runs the step's next action; a cancelable guide closes on the back key.
 */
public class GuideController {
    private final HighlightBuilder builder;
    private GuideLayout overlay;
    private int current = -1;

    GuideController(HighlightBuilder builder) {
        this.builder = builder;
    }

    /** Shows step {@code page}; past the last step the guide closes. */
    public void next(int page) {
        Activity activity = builder.fragment.getActivity();
        // Calling next(items.size()) from the last step closes the guide through this branch.
        if (activity == null || page < 0 || page >= builder.items.size()) {
            dismiss();
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        // One overlay serves every step; only its children and its area change between steps.
        if (overlay == null) {
            overlay = new GuideLayout(activity);
            content.addView(overlay, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        current = page;
        HighlightItem item = builder.items.get(page);
        // Drops the previous step's layout and components before this step adds its own.
        overlay.removeAllViews();
        HighlightArea area = item.getArea();
        overlay.area = area;
        // The rect is taken once here to place the components; the cleared hole is worked out
        // again at draw time.
        RectF rect = area == null ? new RectF() : area.getRect(overlay);
        if (item.getLayout() != 0) {
            View view = LayoutInflater.from(activity).inflate(item.getLayout(), overlay, false);
            overlay.addView(view);
            if (item.getOnViewInflatedListener() != null) {
                item.getOnViewInflatedListener().onViewInflated(view, this);
            }
        }
        if (area != null && area.options != null) {
            for (GuideComponent component : area.options.components) {
                component.inflate(overlay, rect, this);
            }
            // The controller never advances on its own; a tap does only what the step's nextAction
            // does.
            overlay.setOnClickListener(area.options.nextAction);
        } else {
            // Without options the listener is cleared, and because the overlay is still clickable
            // it swallows taps.
            overlay.setOnClickListener(null);
        }
        overlay.invalidate();
        if (builder.onStepChangedListener != null) {
            builder.onStepChangedListener.onStepChanged(page);
        }
    }

    public void dismiss() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }

    /** The dimmed layer with the current step's area left clear. */
    private class GuideLayout extends FrameLayout {
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        HighlightArea area;

        GuideLayout(Context context) {
            super(context);
            setWillNotDraw(false);
            // Clickable, so touches stop at the overlay and do not reach the screen below.
            setClickable(true);
            // Focus lets the overlay receive the back key in dispatchKeyEvent.
            setFocusableInTouchMode(true);
            // A software layer gives the CLEAR mode its own buffer to cut a transparent hole in,
            // instead of leaving the area black.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            requestFocus();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // An alpha of 0xB0 out of 0xFF dims the screen by about 69%.
            canvas.drawColor(Color.argb(0xB0, 0, 0, 0));
            if (area != null) {
                // getRect is called on every draw, so the hole follows a target view that moves.
                canvas.drawRect(area.getRect(this), clearPaint);
            }
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Only the key-up of back acts, so one press closes the guide once; other keys, and
            // guides that are not cancelable, go on to the default handling.
            if (builder.cancelable && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
