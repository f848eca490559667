/*
 * Draws a circular focus ring where the user taps and passes tap and pinch gestures to a
 * FocusCallback. Each touch reaches onTouchEvent, which feeds a GestureDetector for single taps
 * and a ScaleGestureDetector for pinches. A tap the callback does not block reports a focus start;
 * if focus is enabled and the tap lies inside the vertical bounds, a spring grows the ring toward
 * its end size, the focus area is reported, and the ring hides 600 ms after the spring settles.
 */
package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

public class FocusView extends View implements View.OnTouchListener {

    /**
     * Ring side length in dp; focusSize converts it to pixels.
     */
    public static final int SSIDELENGTH = 75;

    public Paint focusPaint;
    public boolean drawing = false;
    public SpringSystem springSystem;
    public Spring focusSpring;
    public Path focusPath;
    /**
     * Posted once the spring settles and removed on each new tap, so an earlier tap cannot hide a
     * newer ring.
     */
    public Runnable hideFocusTask = new Runnable() {
        @Override
        public void run() {
            hidenFocus();
        }
    };
    /**
     * Full ring side in pixels, used for the reported focus area; currentSize is the animated side
     * used for drawing.
     */
    public int focusSize;
    public int currentSize;
    public FocusCallback focusListener;
    public boolean focusEnabled = true;

    /**
     * Taps must fall strictly between these y values: 30 dp from the top and 30 dp above the
     * screen height.
     */
    public int maxBottomBound;
    public int minTopBound;

    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;

    public void hidenFocus() {
        drawing = false;
        invalidate();
    }

    /**
     * Reports a square of focusSize centred on the tap, e.g. a tap at (500, 800) with focusSize
     * 150 gives (425, 725, 575, 875).
     */
    public void notifyFocusChange(int x, int y, boolean succ) {
        if (focusListener != null) {
            int side = focusSize / 2;
            Rect rect = new Rect(x - side, y - side, x + side, y + side);
            focusListener.onFocusChange(rect, succ);
        }
    }

    public interface FocusCallback {

        void onFocusChange(Rect area, boolean status);

        boolean isFocusBlocked();

        void onFocusStart();

        void onScale(ScaleGestureDetector detector);

    }

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFocusView();
    }

    public final void initFocusView() {

        // At density 2 this gives 150 px.
        focusSize = (int) (SSIDELENGTH * getContext().getResources().getDisplayMetrics().density);
        currentSize = focusSize;
        springSystem = SpringSystem.create();
        focusPaint = new Paint();

        focusPaint.setColor(Color.WHITE);
        focusPaint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1.0F));
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setAntiAlias(true);

        minTopBound = DensityUtil.dpToPx(getContext(), 30.0F);
        maxBottomBound = ScreenUtil.getScreenHeight() - DensityUtil.dpToPx(getContext(), 30.0F);
        gestureDetector = new GestureDetector(new GestureListener());
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        setFocusEnable(true);
        setClickable(true);
        setOnTouchListener(this);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Reuses one Path, reset on each call, holding a circle inscribed in a square of side
     * currentSize centred on (x, y).
     */
    public final Path buildFocusPath(int x, int y) {
        int side = currentSize / 2;
        if (focusPath == null) {
            focusPath = new Path();
        }
        focusPath.reset();
        RectF rectF = new RectF(x - side, y - side, x + side, y + side);
        focusPath.addOval(rectF, Path.Direction.CW);
        return focusPath;
    }


    /**
     * Destroys any running spring so the old one stops redrawing, then animates toward the end
     * value; each update scales currentSize by the spring value and rebuilds the path.
     */
    public void startDrawFocus(final int x, final int y) {
        drawing = true;
        if (focusSpring != null) {
            focusSpring.destroy();
            focusSpring = null;
        }

        focusSpring = springSystem.createSpring();
        focusSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                super.onSpringUpdate(spring);
                double v = spring.getCurrentValue();
                // Once the spring reports exactly its end value, the ring stops resizing and
                // hiding is scheduled 600 ms later.
                if (1.2000000476837158D == v) {
                    postDelayed(hideFocusTask, 600);
                    return;

                }

                // With focusSize 150 and a spring value of 0.5 the ring side is 75 px.
                currentSize = (int) (focusSize * v);
                focusPath = buildFocusPath(x, y);

                invalidate();
            }
        });
        focusSpring.setEndValue(1.2000000476837158D);
        removeCallbacks(hideFocusTask);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After hidenFocus clears drawing and invalidates, nothing visible is drawn.
        if (drawing) {
            drawFocus(canvas);
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }

    }


    public final void drawFocus(Canvas canvas) {
        canvas.drawPath(focusPath, focusPaint);

    }

    /**
     * y is view-relative but compared with bounds based on the screen height; e.g. at 3 px per dp
     * on a 2000 px screen only y between 90 and 1910, exclusive, starts the ring.
     */
    public final void handleTouch(MotionEvent event) {
        final int y = (int) event.getY();
        int x = (int) event.getX();
        if (y > minTopBound && y < maxBottomBound) {
            startDrawFocus(x, y);
            notifyFocusChange((int) event.getX(), (int) event.getY(), true);
        }
    }

    /**
     * Returning false lets onTouchEvent still receive every event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        gestureDetector.onTouchEvent(event);

        scaleDetector.onTouchEvent(event);

        // setClickable(true) makes super return true, so the view keeps getting the rest of each
        // gesture.
        return super.onTouchEvent(event);
    }

    public void setFocusEnable(boolean enable) {
        focusEnabled = enable;
    }

    public class GestureListener implements GestureDetector.OnGestureListener {

        public GestureListener() {

        }

        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // A blocking callback suppresses both the start notice and the ring; with focus
            // disabled the start notice is still sent but no ring is drawn.
            boolean focusBlock = false;
            if (null != focusListener) {
                focusBlock = focusListener.isFocusBlocked();
            }
            if (!focusBlock) {
                notifyFocusStart();
                if (focusEnabled) {
                    handleTouch(event);
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {

        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            return false;
        }

    }

    public final void notifyFocusStart() {
        if (null != focusListener) {
            focusListener.onFocusStart();
        }
    }

    public void setOnFocusChangeListener(FocusCallback listener) {
        focusListener = listener;
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (focusListener != null) {
                focusListener.onScale(detector);
            }
            return super.onScale(detector);
        }
    }

}
