/*
 * Checks how the sticker colour-adjust helper turns slider levels into an Android ColorMatrix and
 * a Paint. Each test calls prepare on a new helper before reading anything, then checks cells of
 * the matrix's 20-float array, which is row-major with four rows of five. Index 0 is red from red,
 * 1 is red from green, 4 is the red offset, 5 is green from red, 11 is blue from green and 18 is
 * alpha from alpha.
 */
package com.miritix.camera.android.edit.sticker.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the android.graphics classes that the matrix and paint come from.
 */
@RunWith(RobolectricTestRunner.class)
public class AdjustHelperTest {

    @Test
    public void defaultsLeaveColoursAlone() {
        AdjustHelper helper = new AdjustHelper();
        // With no level changed, the helper reports nothing altered and no paint in use, and the
        // matrix is the identity.
        helper.prepare();
        assertFalse(helper.isAltered());
        assertFalse(helper.isPaintEnabled());
        float[] m = helper.getColorMatrix().getArray();
        assertEquals(1f, m[0], 1e-4f);
        assertEquals(0f, m[1], 1e-4f);
        assertEquals(0f, m[4], 1e-4f);
        assertEquals(1f, m[18], 1e-4f);
    }

    @Test
    public void levelsMapOntoTheColourMatrix() {
        AdjustHelper helper = new AdjustHelper();
        helper.prepare();
        helper.setBrightness(100);
        assertTrue(helper.isPaintEnabled());
        // Brightness 100 puts 127.5 on the red offset, which is half of 255. Level 50 is the
        // neutral point that the later steps return to.
        assertEquals(127.5f, helper.getColorMatrix().getArray()[4], 1e-3f);

        helper.setBrightness(50);
        helper.setContrast(100);
        float[] m = helper.getColorMatrix().getArray();
        // Contrast 100 scales each channel by 2 about mid grey: (x - 128) * 2 + 128 = 2x - 128.
        // That gives a gain of 2 and an offset of -128.
        assertEquals(2f, m[0], 1e-4f);
        assertEquals(-128f, m[4], 1e-3f);

        helper.setContrast(50);
        helper.setSaturation(0);
        m = helper.getColorMatrix().getArray();
        // Grey: every output channel takes the same weights of red, green and blue.
        assertEquals(m[0], m[5], 1e-4f);
        // Red-from-green must match blue-from-green, just as red-from-red matched green-from-red.
        assertEquals(m[1], m[11], 1e-4f);

        helper.setSaturation(50);
        helper.setHue(180);
        m = helper.getColorMatrix().getArray();
        // Pure red turned half way round the colour wheel has no red left above grey.
        assertTrue(m[0] < m[5]);

        helper.setAlpha(50);
        // Alpha 50 means half opacity: 50% of 255 is 127.5, which becomes 128 on the paint.
        assertEquals(128, helper.getPaint().getAlpha());

        helper.reset();
        assertFalse(helper.isAltered());
        // Reset clears the altered flag and returns the alpha slider to full, 100, not to the 50
        // used by the other levels.
        assertEquals(100, helper.getAlphaProgress());
    }
}
