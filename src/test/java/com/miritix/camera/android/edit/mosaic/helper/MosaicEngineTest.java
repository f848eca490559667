/*
 * Drives the shared MosaicEngine with synthetic touch strokes on a 64-pixel test image. It checks
 * which pixels each style changes, that the original and effect views can be switched, and how
 * undo and redo behave. Every test starts from init on a fresh image and ends with reset. Styles
 * are chosen by looking up beans in MosaicData.
 */
package com.miritix.camera.android.edit.mosaic.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.miritix.camera.android.edit.mosaic.MosaicData;
import com.miritix.camera.android.edit.mosaic.bean.MosaicBean;
import com.miritix.camera.android.edit.mosaic.bean.MosaicType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MosaicEngineTest {

    private static final int SIZE = 64;

    /**
     * getInstance returns one engine shared by all tests, so state left by a test carries over
     * unless tearDown clears it.
     */
    private final MosaicEngine engine = MosaicEngine.getInstance();
    private Bitmap original;

    @Before
    public void setUp() {
        // Every pixel has its own colour, so any mosaic cell changes the pixels it covers.
        int[] colors = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Red grows by 4 per column and green by 4 per row, reaching at most 252, so every
                // pixel differs from its neighbours in both directions.
                colors[y * SIZE + x] = 0xFF000000 | (x * 4 << 16) | (y * 4 << 8) | ((x + y) & 0xff);
            }
        }
        original = Bitmap.createBitmap(colors, SIZE, SIZE, Bitmap.Config.ARGB_8888);
        engine.init(RuntimeEnvironment.getApplication(), original);
    }

    @After
    public void tearDown() {
        // reset clears the singleton's strokes and history so the next test starts clean.
        engine.reset();
    }

    /**
     * Returns the first bean of the given type and fails the test, naming the type, if none
     * exists.
     */
    private static MosaicBean bean(MosaicType type) {
        for (MosaicBean bean : MosaicData.mosaicBeans) {
            if (bean.getType() == type) {
                return bean;
            }
        }
        throw new AssertionError(type);
    }

    /**
     * One down, move and up gesture counts as one undo step, as the undo tests show.
     */
    private void stroke(int x1, int y1, int x2, int y2) {
        engine.touchDown(x1, y1);
        engine.touchMove(x2, y2);
        engine.touchUp();
    }

    @Test
    public void squareStrokePixelatesOnlyTheBrushedBand() {
        engine.setMosaicBean(bean(MosaicType.SQUARE));
        stroke(20, 20, 40, 20);

        Bitmap result = engine.getCombinedBitmap();
        // 64 px gives 4 px cells; a brushed pixel takes the colour at its cell's centre.
        assertEquals(original.getPixel(30, 22), result.getPixel(30, 21));
        assertNotEquals(original.getPixel(30, 21), result.getPixel(30, 21));
        // 20 px from the stroke, beyond the 10 px brush (10dp at the default size).
        assertEquals(original.getPixel(30, 40), result.getPixel(30, 40));
        // While the effect is shown, the displayed mosaic bitmap matches the combined result.
        assertEquals(result.getPixel(30, 21), engine.getMosaicBitmap().getPixel(30, 21));
        assertTrue(engine.canUndo());

        engine.showOriginal();
        assertEquals(original.getPixel(30, 21), engine.getMosaicBitmap().getPixel(30, 21));
        engine.showEffect();
        assertEquals(result.getPixel(30, 21), engine.getMosaicBitmap().getPixel(30, 21));
    }

    @Test
    public void undoRestoresThePixelsAndRedoRepaintsThem() {
        engine.setMosaicBean(bean(MosaicType.HEXAGON));
        stroke(10, 10, 50, 50);
        engine.setMosaicBean(bean(MosaicType.TRIANGLE));
        stroke(10, 50, 50, 10);
        Bitmap painted = engine.getCombinedBitmap();

        engine.undo();
        // Two strokes need two undos before canUndo turns false.
        engine.undo();
        assertFalse(engine.canUndo());
        assertTrue(engine.canRedo());
        // sameAs compares every pixel, so no trace of either stroke remains after the undos.
        assertTrue(engine.getCombinedBitmap().sameAs(original));
        assertTrue(engine.getMosaicBitmap().sameAs(original));

        engine.redo();
        engine.redo();
        assertTrue(engine.getCombinedBitmap().sameAs(painted));
        assertFalse(engine.canRedo());

        // A new stroke after an undo drops what could be redone.
        engine.undo();
        stroke(0, 0, 5, 5);
        assertFalse(engine.canRedo());
    }

    @Test
    public void eraserBringsBackTheOriginalUnderIt() {
        engine.setMosaicBean(bean(MosaicType.RHOMBUS));
        stroke(10, 32, 54, 32);
        // The stroke runs along row 32, so row 33 is inside the brush and must change.
        assertNotEquals(original.getPixel(32, 33), engine.getCombinedBitmap().getPixel(32, 33));

        engine.setMosaicBean(bean(MosaicType.ERASER));
        stroke(10, 32, 54, 32);
        // Erasing along the same path restores every pixel, and the erase is itself an undoable
        // step.
        assertTrue(engine.getCombinedBitmap().sameAs(original));
        assertTrue(engine.canUndo());
    }

    @Test
    public void nothingIsPaintedWithoutAStyle() {
        // setMosaicBean is never called, so the stroke has no style and records no step.
        stroke(10, 10, 50, 50);
        assertFalse(engine.canUndo());
        assertTrue(engine.getCombinedBitmap().sameAs(original));
    }
}
