/*
 * Drives an android Scroller for two kinds of animation, a scale change (state 3) and a fling
 * (state 2; state 1 is handled the same way in advance). startScroll or fling sets the state and
 * the start values in last. The caller then calls advance once per frame until it returns null.
 * stop() halts the scroller and sets the state to 0, after which advance returns null.
 */
package com.miritix.camera.android.image.tile.view;

import android.content.Context;
import android.widget.Scroller;

public class TileFlingController {
    public Scroller scroller;
    /**
     * 0 means idle, 2 a fling and 3 a scale animation; advance also treats 1 as a fling, and
     * setState may store any value.
     */
    public int state = 0;
    public ScrollPoint last;
    public ScrollPoint current;
    public ScrollPoint target;

    public class ScrollPoint {
        public float x;
        public float y;
        public float xOffset;
        public float yOffset;
    }

    public TileFlingController(Context context) {
        scroller = new Scroller(context);
        current = new ScrollPoint();
        last = new ScrollPoint();
        target = new ScrollPoint();
    }

    public void stop() {
        scroller.forceFinished(true);
        state = 0;
    }

    public int getState() {
        return state;
    }

    // Scales are run through the integer scroller as fixed-point values (x 100000)
    public void startScroll(float startX, float startY, float startScale, float endScale) {
        state = 3;
        // last.x keeps the start scale in fixed point while the scroller runs from 0 to the scaled
        // difference. For start 1.0 and end 2.0, last.x is 100000 and dx is 100000, so a current x
        // of 50000 gives (100000 + 50000) / 100000 = 1.5.
        last.x = Math.round(startScale * 100000);
        last.y = 0;
        // The start point goes into current's offsets; advance never changes them, so the caller
        // can read them from each returned point.
        current.xOffset = startX;
        current.yOffset = startY;
        target.x = endScale;
        target.y = endScale;
        scroller.startScroll(0, 0, Math.round((endScale - startScale) * 100000), 0);
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        state = 2;
        last.x = startX;
        last.y = startY;
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public ScrollPoint advance() {
        if (scroller.computeScrollOffset()) {
            if (state == 3) {
                int x = scroller.getCurrX();
                // On the final step the exact end scale is used, so no rounding error from the
                // fixed-point path is left.
                if (x == scroller.getFinalX()) {
                    current.x = current.y = target.x;
                } else {
                    current.x = current.y = (last.x + (float)x) / 100000f;
                }
                return current;
            } else if (state == 2 || state == 1) {
                // During a fling, current holds the movement since the previous frame, not the
                // absolute position, so last must be updated after the difference is taken.
                current.x = scroller.getCurrX() - last.x;
                current.y = scroller.getCurrY() - last.y;
                last.x = scroller.getCurrX();
                last.y = scroller.getCurrY();
                return current;
            }
        }
        // Null means the scroller has finished or the state is neither a fling nor a scale.
        return null;
    }

    public boolean isFinished() {
        return scroller.isFinished();
    }

    public void setState(int state) {
        this.state = state;
    }
}
