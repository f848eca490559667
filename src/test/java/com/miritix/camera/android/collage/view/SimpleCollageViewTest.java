/*
 * Exercises the collage view that places photos into a layout's blocks, one child SingleBlockView
 * per block. The collage helper attaches the view to a live activity and runs the main looper, so
 * measuring and layout are done before any assertion. A recording cover delegate turns the view's
 * callbacks into names in the calls list, so a test can assert the exact order of pop, cover, move
 * and swap events. The padding test calls CollageUtils.createPath directly. It compares the bounds
 * of the block paths with and without a distance.
 */
package com.miritix.camera.android.collage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.miritix.camera.android.collage.CollageCoverDelegate;
import com.miritix.camera.android.collage.CollageLayouts;
import com.miritix.camera.android.collage.entity.CollageLayout;
import com.miritix.camera.android.collage.entity.Ratios;
import com.miritix.camera.android.collage.utils.CollageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleCollageViewTest {
    /**
     * Every test gets a new instance, so this list starts empty and holds only that test's
     * callbacks, in order.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * One landscape and one portrait bitmap; the tests tell blocks apart by bitmap identity, not
     * by pixels.
     */
    private final Bitmap a = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    private final Bitmap b = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);

    /**
     * The FrameLayout params give the space offered to the view; the view then sizes itself from
     * the layout's ratio inside it.
     */
    private SimpleCollageView collage(CollageLayout layout, int width, int height) {
        SimpleCollageView view = new SimpleCollageView(RuntimeEnvironment.getApplication());
        view.setSourceBitmaps(Arrays.asList(a, b));
        view.setTemplet(layout);
        view.setCoverDelegate(new CollageCoverDelegate() {
            public void closeCollageCover() { calls.add("close"); }
            public void closePopView() { calls.add("closePop"); }
            public void showCollageCover(SingleBlockView v, float x, float y) { calls.add("cover"); }
            public void moveCollageCover(float x, float y) { calls.add("move"); }
            public void showMoveCover(SingleBlockView v, float x, float y, float lx, float ly) { calls.add("moveCover"); }
            public void closeCollageCoverAndChangBitmap() { calls.add("swapped"); }
            public void showPopView(SingleBlockView v) { calls.add("pop"); }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.addContentView(view, new FrameLayout.LayoutParams(width, height));
        // Runs the posted measure and layout pass, so the measured sizes and child views exist
        // when the helper returns.
        ShadowLooper.idleMainLooper();
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are equal and meta state is 0. Coordinates are relative to the
        // view because the event is dispatched to it directly.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static CollageLayout fourBlocks() {
        // Takes the first square four-block layout in the list under key 1; with none, the test
        // fails with an AssertionError instead of a null layout.
        for (CollageLayout layout : CollageLayouts.layoutsByCount.get(1)) {
            if (layout.getBlockCount() == 4 && layout.getRatio() == Ratios.Ratio.RATIO_1_1) {
                return layout;
            }
        }
        throw new AssertionError("no 2x2 layout");
    }

    @Test
    public void moreBlocksThanPhotosReuseThemAndTheCollageKeepsTheLayoutRatio() {
        // 400 by 1000 is offered, but the 1:1 layout limits the height to the width, so the view
        // measures 400 by 400.
        SimpleCollageView view = collage(fourBlocks(), 400, 1000);
        assertEquals(400, view.getMeasuredWidth());
        assertEquals(400, view.getMeasuredHeight());
        assertEquals(4, view.getChildCount());
        for (int i = 0; i < 4; i++) {
            // Two photos for four blocks are reused in turn, block i getting photo i % 2: a, b, a,
            // b.
            assertSame(i % 2 == 0 ? a : b, ((SingleBlockView) view.getChildAt(i)).getSourceBitmap());
        }
        // The composed bitmap takes the view's measured size.
        Bitmap composed = view.getCollageBitmap();
        assertEquals(400, composed.getWidth());
        assertEquals(400, composed.getHeight());

        // Starts from the first layout under key 2, so the test still has one; the loop keeps the
        // last 3:4 layout it finds.
        CollageLayout tall = CollageLayouts.layoutsByCount.get(2).get(0);
        for (CollageLayout layout : CollageLayouts.layoutsByCount.get(2)) {
            if (layout.getRatio() == Ratios.Ratio.RATIO_3_4) {
                tall = layout;
            }
        }
        SimpleCollageView tallView = collage(tall, 300, 1000);
        // A 3:4 ratio at width 300 gives a height of 300 * 4 / 3 = 400, well under the 1000
        // offered.
        assertEquals(400, tallView.getMeasuredHeight());
    }

    @Test
    public void distanceGivesEvenGapsAtTheFrameAndBetweenBlocks() {
        CollageLayout layout = fourBlocks();
        RectF plain = new RectF();
        RectF first = new RectF();
        RectF second = new RectF();
        // With distance 0, block 0 of the square layout fills the top-left quarter of 400 by 400
        // exactly.
        CollageUtils.createPath(layout.getBlock(0), 400, 400, 0, 0).computeBounds(plain, true);
        CollageUtils.createPath(layout.getBlock(0), 400, 400, 50, 0).computeBounds(first, true);
        CollageUtils.createPath(layout.getBlock(1), 400, 400, 50, 0).computeBounds(second, true);
        // The distance argument is a percentage of maxPadding, so 50 gives half of it.
        float padding = 50 / 100f * CollageUtils.maxPadding;
        assertEquals(new RectF(0, 0, 200, 200), plain);
        // The same padding appears at the outer frame (left, top, right) and as the gap between
        // the two blocks; 0.5 absorbs rounding.
        assertEquals(padding, first.left, 0.5f);
        assertEquals(padding, first.top, 0.5f);
        assertEquals(padding, second.left - first.right, 0.5f);
        assertEquals(400 - padding, second.right, 0.5f);
    }

    @Test
    public void tapSelectsABlockForReplaceAndLongPressDragSwapsPhotos() {
        SimpleCollageView view = collage(fourBlocks(), 400, 400);
        Bitmap c = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // With no block selected, changeBitmap has nothing to replace and returns -1.
        assertEquals(-1, view.changeBitmap(c));

        touch(view, MotionEvent.ACTION_DOWN, 300, 100);
        touch(view, MotionEvent.ACTION_UP, 300, 100);
        // A short tap only shows the pop view; no cover is shown.
        assertEquals(Arrays.asList("pop"), calls);
        // After the tap selected a block, changeBitmap returns 1 and puts c into that block.
        assertEquals(1, view.changeBitmap(c));
        assertSame(c, ((SingleBlockView) view.getChildAt(3)).getSourceBitmap());

        // the first block, filtered, is dragged onto the last: its filter goes with it
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        Bitmap filtered = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The two-argument form sets a as the source and the filtered bitmap as what the block
        // displays.
        view.changeBitmap(a, filtered);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // A second of main-looper time passes while the finger stays down, so the touch becomes a
        // long press and the cover shows.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(view, MotionEvent.ACTION_MOVE, 300, 300);
        touch(view, MotionEvent.ACTION_UP, 300, 300);
        // Each tap adds one pop, the long press adds the cover, the drag adds a move and the
        // release over another block adds the swap.
        assertEquals(Arrays.asList("pop", "pop", "cover", "move", "swapped"), calls);
        assertSame(c, ((SingleBlockView) view.getChildAt(0)).getSourceBitmap());
        assertSame(a, ((SingleBlockView) view.getChildAt(3)).getSourceBitmap());
        // The display bitmap moves together with its source, so the filtered look follows the
        // photo.
        assertSame(filtered, ((SingleBlockView) view.getChildAt(3)).displayBitmap);
    }
}
