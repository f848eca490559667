/*
 * Draws and drives the shutter button from state the host pushes in: setRecordStatus,
 * setRecordType and setSecond change what onDraw paints, and setSecond also calls onStopRecord
 * once when the recorded time reaches max. Clip ends build up in stopTimes each time RECORDING
 * gives way to STOP or END. deleteStopTime and deleteOne take them back off, and reSetVideoMode
 * clears them. A finger lift becomes performClick, or onLiveRecord in live mode. setScal undoes
 * addCircleAnim by restoring the ring width saved before the growth.
 */
package com.miritix.camera.android.shoot.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.shoot.common.RecordState;
import com.miritix.camera.android.shoot.common.ShootMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The shutter: a filled circle inside a ring. While a clip records, the ring fills with the
 * recorded time out of the maximum, with a mark where each earlier clip stopped. A tap takes a
 * photo or starts/stops a video through the click listener; in live mode it starts the live clip.
 * Reaching the maximum stops the recording through the record listener.
 */
public class RecordBtn extends View {

    /**
     * In the same milliseconds as second, so 60 s of recording.
     */
    public static final int DEFAULT_MAX = 60000;

    public RecordState mRecordStatus = RecordState.UNSTART;
    public ShootMode recordType = ShootMode.PHOTO;
    /**
     * Recorded time in ms: the clips kept so far plus the one recording now.
     */
    public long second;
    public int max = DEFAULT_MAX;
    /**
     * The recorded time at the end of each kept clip, in order.
     */
    public List<Long> stopTimes = new ArrayList<>();
    /**
     * Keeps onStopRecord to one call per clip. It is cleared on entering RECORDING, by
     * reSetVideoMode and by deleteStopTime.
     */
    public boolean maxReached;
    public OnRecordListener onRecordListener;

    public int circleColor = Color.WHITE;
    public int ringColor = Color.parseColor("#80FFFFFF");
    public int progressColor = Color.parseColor("#FFFF4081");
    public int markColor = Color.WHITE;
    /**
     * Ring stroke in pixels, 5 dp unless set otherwise; onDraw sizes both circles from it.
     */
    public int ringWidth;
    public float scale = 1f;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF ringRect = new RectF();
    public ValueAnimator circleAnim;
    /**
     * Ring width before the live growth; setScal restores it.
     */
    private int baseRingWidth;

    public interface OnRecordListener {
        void onStartRecord();

        void onStopRecord();

        void onLiveRecord();
    }

    public RecordBtn(Context context) {
        this(context, null);
    }

    public RecordBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringWidth = (int) (5 * getResources().getDisplayMetrics().density);
        setClickable(true);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        onRecordListener = listener;
    }

    public RecordState getmRecordStatus() {
        return mRecordStatus;
    }

    /**
     * Leaving RECORDING keeps the clip just ended: its end time becomes a mark. Going to END from
     * STOP marks the finish point again; deleteOne takes that mark back off.
     */
    public void setRecordStatus(RecordState status) {
        // Trace: RECORDING to STOP at 9000 gives [4000, 9000]. Then STOP to END adds 9000 again,
        // giving [4000, 9000, 9000].
        if (status == RecordState.STOP || status == RecordState.END) {
            if (mRecordStatus == RecordState.RECORDING
                    || (status == RecordState.END && mRecordStatus == RecordState.STOP)) {
                stopTimes.add(second);
            }
        }
        if (status == RecordState.RECORDING) {
            // Lets the new clip stop itself at the maximum even if an earlier clip already did.
            maxReached = false;
        }
        mRecordStatus = status;
        invalidate();
    }

    public void setRecordType(ShootMode type) {
        recordType = type;
        invalidate();
    }

    public long getSecond() {
        return second;
    }

    /**
     * Updates the recorded time. Reaching the maximum while recording stops the recording once.
     */
    public void setSecond(long second) {
        this.second = second;
        invalidate();
        // With max 60000, a tick of 60010 while recording calls onStopRecord. Later ticks skip it
        // because maxReached is set.
        if (mRecordStatus == RecordState.RECORDING && second >= max && !maxReached) {
            maxReached = true;
            if (onRecordListener != null) {
                onRecordListener.onStopRecord();
            }
        }
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Drops every clip mark and the recorded time, ready for a new recording.
     */
    public void reSetVideoMode() {
        stopTimes.clear();
        second = 0;
        maxReached = false;
        invalidate();
    }

    /**
     * Takes off a finish mark that repeats the mark before it (see setRecordStatus).
     */
    public void deleteOne() {
        int size = stopTimes.size();
        // Only an exact repeat of the previous mark is removed; [4000, 9000] stays as it is.
        if (size >= 2 && stopTimes.get(size - 1).equals(stopTimes.get(size - 2))) {
            stopTimes.remove(size - 1);
        }
        invalidate();
    }

    /**
     * Removes the last kept clip and returns the recorded time that is left, which is the end of
     * the clip before it (0 when none is left).
     */
    public Long deleteStopTime() {
        if (!stopTimes.isEmpty()) {
            stopTimes.remove(stopTimes.size() - 1);
        }
        // From [4000, 9000] this removes 9000 and sets second to 4000. From an empty list it sets
        // 0.
        second = stopTimes.isEmpty() ? 0L : stopTimes.get(stopTimes.size() - 1);
        maxReached = false;
        invalidate();
        return second;
    }

    public void setCricleColor(int color) {
        circleColor = color;
        invalidate();
    }

    public void setringWidth(int width) {
        ringWidth = width;
        invalidate();
    }

    /**
     * The live clip's look: the button grows and its ring thickens while the clip records.
     */
    public void addCircleAnim() {
        if (circleAnim != null) {
            circleAnim.cancel();
        }
        // Saves the base only at normal size, so a second call during the growth doesn't take the
        // thickened width as the base.
        if (scale == 1f) {
            baseRingWidth = ringWidth;
        }
        final int startWidth = baseRingWidth;
        circleAnim = ValueAnimator.ofFloat(0f, 1f);
        circleAnim.setDuration(300);
        circleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                scale = 1f + 0.2f * f;
                // Over 300 ms the scale goes from 1 to 1.2 and the ring from its base width to
                // double. At f = 0.5 a 10 px ring is 15 px.
                ringWidth = (int) (startWidth * (1f + f));
                setScaleX(scale);
                setScaleY(scale);
                invalidate();
            }
        });
        circleAnim.start();
    }

    /**
     * Back to the normal size after the live clip.
     */
    public void setScal() {
        if (circleAnim != null) {
            circleAnim.cancel();
        }
        // Only a grown button restores the width; at scale 1, baseRingWidth may never have been
        // saved.
        if (scale != 1f) {
            ringWidth = baseRingWidth;
        }
        scale = 1f;
        setScaleX(1f);
        setScaleY(1f);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false leaves the event unconsumed while disabled.
            return false;
        }
        // Only the finger lift acts. Every event is consumed so that the lift still arrives after
        // the down.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (recordType == ShootMode.LIVE) {
                // In live mode a tap never reaches performClick, and while recording it does
                // nothing, so a tap can't stop the live clip.
                if (mRecordStatus != RecordState.RECORDING && onRecordListener != null) {
                    onRecordListener.onLiveRecord();
                }
            } else {
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is centred on the radius, so the ring stays inside the view. A 200x160 view
        // with a 10 px ring gives min(100, 80) - 5 = 75.
        float radius = Math.min(cx, cy) - ringWidth / 2f;
        if (radius <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(ringColor);
        canvas.drawCircle(cx, cy, radius, paint);

        // Photo mode and zero recorded time show only the plain ring.
        if (recordType != ShootMode.PHOTO && max > 0 && second > 0) {
            ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            paint.setColor(progressColor);
            // Starts at the top (-90°). 15000 of 60000 sweeps 90°, and time past max stays at a
            // full 360°.
            canvas.drawArc(ringRect, -90, 360f * Math.min(second, max) / max, false, paint);
            paint.setColor(markColor);
            for (Long stop : stopTimes) {
                // Each mark is a 2° arc centred on its clip's end angle.
                canvas.drawArc(ringRect, -90 + 360f * Math.min(stop, max) / max - 1, 2, false, paint);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mRecordStatus == RecordState.RECORDING && recordType != ShootMode.PHOTO
                ? progressColor : circleColor);
        // The ring's inner edge is at radius - ringWidth/2, so the filled circle leaves a
        // ringWidth/2 gap: 65 against 70 in the example above.
        canvas.drawCircle(cx, cy, radius - ringWidth, paint);
    }
}
