/*
 * Checks the face-point helpers. translate shifts a flat x, y array by an offset. normalize fits a
 * box onto the points from the last translate, which it remembers until reset. Each built-in
 * template's four face corners must lie inside its picture. FaceWarpRenderer.hullFan turns
 * landmarks into a triangle fan over their convex hull.
 */
package com.miritix.camera.android.faceSwap.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miritix.camera.android.faceSwap.bean.FaceSwapItem;
import com.miritix.camera.android.faceSwap.filter.renderer.FaceWarpRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PointUtilsTest {

    @After
    public void forget() {
        // PointUtils keeps the points from the last translate between calls, so each test clears
        // them.
        PointUtils.reset();
    }

    /** The face's points, moved into its rectangle's frame, are laid into the template's face box. */
    @Test
    public void translatedFaceIsFittedIntoTheTemplateBox() {
        float[] face = {110, 220, 130, 260, 150, 240};
        // Subtracting (100, 200) from each pair maps (110, 220) to (10, 20), and likewise for the
        // others.
        float[] local = PointUtils.translate(face, 100, 200);
        assertArrayEquals(new float[]{10, 20, 30, 60, 50, 40}, local, 0f);

        float[] box = {70, 80, 70, 210, 170, 210, 170, 80};
        float[] fitted = PointUtils.normalize(box);
        // The translated points span x 10 to 50 and y 20 to 60, and the box spans x 70 to 170 and
        // y 80 to 210. Each x maps as 70 + (x - 10) * 2.5 and each y as 80 + (y - 20) * 3.25. So
        // (30, 60) becomes (120, 210) and (50, 40) becomes (170, 145).
        assertArrayEquals(new float[]{70, 80, 120, 210, 170, 145}, fitted, 1e-4f);

        PointUtils.reset();
        // With no points remembered, normalize returns the box values unchanged.
        assertArrayEquals(box, PointUtils.normalize(box), 0f);
    }

    @Test
    public void everyTemplateFaceLiesInsideItsPicture() {
        ArrayList<FaceSwapItem> items = FaceSwapDataUtil.getFaceSwapItems();
        assertTrue(items.size() > 0);
        for (FaceSwapItem item : items) {
            // The item's getOrder value is decoded as the picture's drawable resource id.
            Bitmap picture = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), item.getOrder());
            float[] corners = item.getLandmarks();
            // Eight floats hold four corner points.
            assertEquals(8, corners.length);
            // left 0, bottom 3, right 4, top 7, as the filter crops the face
            assertTrue(item.getName(), 0 <= corners[0] && corners[0] < corners[4] && corners[4] < picture.getWidth());
            // Top y is at least 0, less than bottom y, and bottom y is less than the picture
            // height.
            assertTrue(item.getName(), 0 <= corners[7] && corners[7] < corners[3] && corners[3] < picture.getHeight());
        }
    }

    /** Face swap reads back the face alone: a fan over the landmarks' convex hull. */
    @Test
    public void warpDrawsTheLandmarksHull() {
        // Four square corners with two inner points, (5, 5) and (3, 7), which the hull must drop.
        float[] points = {0, 0, 10, 0, 5, 5, 10, 10, 0, 10, 3, 7};
        float[] fan = FaceWarpRenderer.hullFan(points);
        // centre, 4 corners, the first corner again
        assertEquals(12, fan.length);
        // For this square the fan's centre is (5, 5), the middle of its four corners.
        assertArrayEquals(new float[]{5, 5}, new float[]{fan[0], fan[1]}, 1e-5f);
        assertArrayEquals(new float[]{fan[2], fan[3]}, new float[]{fan[10], fan[11]}, 0f);
        for (int i = 2; i < 10; i += 2) {
            // Every rim point is one of the square's corners, so neither inner point appears.
            assertTrue((fan[i] == 0 || fan[i] == 10) && (fan[i + 1] == 0 || fan[i + 1] == 10));
        }
    }
}
