/*
 * Checks MathUtil's angle helpers with vectors whose angles are known exactly, allowing an error
 * of 1e-6 degrees.
 */
package com.miritix.camera.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The collage corner padding rests on these angles. */
public class MathUtilTest {

    @Test
    public void directionsFollowTheQuadrantOfTheVector() {
        // From a corner at (10, 10): a neighbour up and to the right, and one down and to the left.
        Line up = new Line(10, 10, 20, 0);
        Line down = new Line(10, 10, 0, 20);
        // (10, -10) in screen coordinates, where y grows downward, points up and right and gives
        // 45 degrees. The opposite vector (-10, 10) gives 225, so angles run counter-clockwise as
        // seen on screen.
        assertEquals(45, MathUtil.getDegreeFromX(up, MathUtil.getLocation(10, -10)), 1e-6);
        assertEquals(225, MathUtil.getDegreeFromX(down, MathUtil.getLocation(-10, 10)), 1e-6);
        // A right-angle corner (right and down) spans 90 degrees.
        Line right = new Line(0, 0, 10, 0);
        Line below = new Line(0, 0, 0, 10);
        double a = MathUtil.getDegreeFromX(right, MathUtil.getLocation(10, 0));
        double b = MathUtil.getDegreeFromX(below, MathUtil.getLocation(0, 10));
        // The difference is folded into 0 to 180, so the check holds whichever angle is larger or
        // whether one wraps past 360.
        double diff = Math.abs(a - b);
        assertEquals(90, Math.min(diff, 360 - diff), 1e-6);
    }

    @Test
    public void degreeBetweenTwoPointsSeenFromTheCentre() {
        // Seen from (0, 0), the points (1, 0) and (0, 1) are 90 degrees apart. The points (1, 0)
        // and (-3, 0) are 180 apart, so distance from the centre plays no part.
        assertEquals(90, MathUtil.getDegree(0, 0, 1, 0, 0, 1), 1e-6);
        assertEquals(180, MathUtil.getDegree(0, 0, 1, 0, -3, 0), 1e-6);
    }
}
