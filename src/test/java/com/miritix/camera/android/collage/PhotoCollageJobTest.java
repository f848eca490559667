/*
 * Runs the collage flow on Robolectric from start to end. Four two-colour photos go into a test
 * media provider, and the home screen's collage tile opens the gallery. Picked cells then start
 * PhotoCollageActivity, whose SimpleCollageView bitmap is sampled to check each block. The single
 * test covers the empty-pick tip, a four-photo collage, and a two-photo collage taken through
 * template change, border steps, mirror, rotate, drag swap, replacement through the gallery's
 * result, and save. Colours match when each channel is within 40, to allow for small shifts from
 * decoding and scaling.
 */
package com.miritix.camera.android.collage;

import static com.miritix.camera.android.gallery.GalleryJobTest.cell;
import static com.miritix.camera.android.gallery.GalleryJobTest.gallery;
import static com.miritix.camera.android.gallery.GalleryJobTest.home;
import static com.miritix.camera.android.gallery.GalleryJobTest.idleUntil;
import static com.miritix.camera.android.gallery.GalleryJobTest.photo;
import static com.miritix.camera.android.gallery.GalleryJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.collage.entity.CollageLayout;
import com.miritix.camera.android.collage.entity.Ratios;
import com.miritix.camera.android.collage.view.SimpleCollageView;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.image.source.TestMediaProvider;
import com.miritix.camera.android.main.HomeActivity;
import com.sq.magic.camera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCollageJobTest {
    /**
     * Left and right colour of each photo; row i is photo i, and photo 0 is the newest, so it is
     * the first grid cell.
     */
    private static final int[][] HALVES = {
            { Color.RED, Color.GREEN }, { Color.BLUE, Color.YELLOW }, { Color.CYAN, Color.MAGENTA }, { Color.BLACK, Color.GRAY } };

    @Before
    public void setUp() throws Exception {
        TestMediaProvider.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        // four photos, each with a left and a right colour, the first the newest
        for (int i = 0; i < HALVES.length; i++) {
            // Each photo is 120x120, with columns 0..59 in the first colour and columns 60..119
            // repainted in the second.
            Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(HALVES[i][0]);
            for (int x = 60; x < 120; x++) {
                for (int y = 0; y < 120; y++) {
                    bitmap.setPixel(x, y, HALVES[i][1]);
                }
            }
            // The last argument falls from 100 for photo 0 to 97 for photo 3, which keeps grid
            // order equal to index order.
            photo("DCIM/Camera", i + ".jpg", bitmap, 100 - i);
        }
    }

    /** The collage screen started from the home tile's gallery with the first count photos picked. */
    private static PhotoCollageActivity collage(HomeActivity home, int count) throws Exception {
        GalleryActivity gallery = gallery(home, R.id.home_collage);
        RecyclerView grid = gallery.findViewById(R.id.gallery_rv);
        for (int i = 0; i < count; i++) {
            // Taps the mask view of the first count cells, so photos 0 to count-1 are picked in
            // grid order.
            tap(cell(grid, i).findViewById(R.id.galler_mask_view));
        }
        tap(gallery.findViewById(R.id.collage_start));
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        PhotoCollageActivity collage = Robolectric.buildActivity(PhotoCollageActivity.class, intent).setup().get();
        // Waits until the first block has a laid-out width, because colour sampling needs the
        // block's bounds.
        idleUntil(() -> collage.collageView.getChildCount() > 0 && collage.collageView.getChildAt(0).getWidth() > 0);
        return collage;
    }

    /**
     * Maps fx and fy in 0..1 onto the block's first through last pixel, offset by the block's
     * position; for example, left 10, width 101 and fx 0.1 give x = 10 + round(0.1 × 100) = 20.
     * Passing the view itself samples the whole collage from 0, 0.
     */
    private static int colorAt(SimpleCollageView view, View block, float fx, float fy) {
        Bitmap bitmap = view.getCollageBitmap();
        int left = block == view ? 0 : block.getLeft();
        int top = block == view ? 0 : block.getTop();
        return bitmap.getPixel(left + Math.round(fx * (block.getWidth() - 1)), top + Math.round(fy * (block.getHeight() - 1)));
    }

    private static boolean near(int expected, int color) {
        return Math.abs(Color.red(expected) - Color.red(color)) < 40 && Math.abs(Color.green(expected) - Color.green(color)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(color)) < 40;
    }

    private static void assertColor(int expected, int color) {
        if (!near(expected, color)) {
            // Prints both colours as six hex digits with the alpha byte masked off.
            throw new AssertionError(String.format("expected #%06X, was #%06X", expected & 0xFFFFFF, color & 0xFFFFFF));
        }
    }

    private static void touch(View view, int action, View at) {
        long now = SystemClock.uptimeMillis();
        // The touch point is the centre of at, in view's coordinates, because at is one of view's
        // children here.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2f,
                at.getTop() + at.getHeight() / 2f, 0));
    }

    @Test
    public void pickedPhotosMakeACollageThatIsEditedAndSavedAtTheTemplateRatio() throws Exception {
        HomeActivity home = home();
        // starting with no photo picked only shows the tip
        GalleryActivity empty = gallery(home, R.id.home_collage);
        // With nothing picked, collage_start starts no activity and only shows the tip toast.
        tap(empty.findViewById(R.id.collage_start));
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertEquals(empty.getString(R.string.collage_no_photo_tips), ShadowToast.getTextOfLatestToast());

        // four photos: one block each
        PhotoCollageActivity four = collage(home, 4);
        SimpleCollageView fourView = four.collageView;
        // The child count must equal the block count of the first four-photo layout.
        assertEquals(CollageLayouts.layoutsByCount.get(4).get(0).getBlockCount(), fourView.getChildCount());
        for (int i = 0; i < 4; i++) {
            // Each block's left-side sample must differ from every earlier block's, so no two
            // blocks show the same photo.
            int color = colorAt(fourView, fourView.getChildAt(i), 0.1f, 0.5f);
            for (int j = 0; j < i; j++) {
                assertNotEquals(colorAt(fourView, fourView.getChildAt(j), 0.1f, 0.5f), color);
            }
        }

        // two photos: pick another template, the border, then turn, mirror and swap blocks
        PhotoCollageActivity collage = collage(home, 2);
        SimpleCollageView view = collage.collageView;
        RecyclerView templets = collage.findViewById(R.id.templet_list);
        CollageLayout first = CollageLayouts.layoutsByCount.get(2).get(0);
        // Starts at 1 and skips templates with the same ratio as the first, so the chosen template
        // changes the view's shape.
        int position = 1;
        while (collage.templetAdapter.items.get(position).getRatio() == first.getRatio()) {
            position++;
        }
        CollageLayout template = collage.templetAdapter.items.get(position);
        templets.scrollToPosition(position);
        // The scroll and the click each need a looper pass, first to bind the holder and then to
        // apply the new layout.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        templets.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Ratios.ratios is indexed by the ratio enum's ordinal, and the view's width over height
        // must match it within 0.02.
        float ratio = Ratios.ratios[template.getRatio().ordinal()];
        assertEquals(ratio, view.getWidth() / (float) view.getHeight(), 0.02f);

        View block = view.getChildAt(0);
        // With the starting border, the collage's corner pixel is white, not photo.
        assertColor(Color.WHITE, colorAt(view, view, 0, 0));
        // Three taps reach the last border step, which is none.
        for (int i = 0; i < 3; i++) {
            tap(collage.findViewById(R.id.collage_border));
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // the last border step is none: the photo reaches the collage's corner
        assertColor(HALVES[0][0], colorAt(view, view, 0, 0));

        // Before any edit, block 0's left edge shows photo 0's left colour.
        assertColor(HALVES[0][0], colorAt(view, block, 0.05f, 0.5f));
        // A down and an up at block 0's centre select it and show the edit bar.
        touch(view, MotionEvent.ACTION_DOWN, block);
        touch(view, MotionEvent.ACTION_UP, block);
        assertEquals(View.VISIBLE, collage.editLayout.getVisibility());
        // The horizontal mirror puts the right colour at the block's left edge.
        tap(collage.findViewById(R.id.filp_h));
        assertColor(HALVES[0][1], colorAt(view, block, 0.05f, 0.5f));
        tap(collage.findViewById(R.id.rotate));
        // After the rotate, the left colour is at the top and the right colour at the bottom.
        int top = colorAt(view, block, 0.5f, 0.05f);
        int bottom = colorAt(view, block, 0.5f, 0.95f);
        assertColor(HALVES[0][0], top);
        assertColor(HALVES[0][1], bottom);

        View other = view.getChildAt(1);
        touch(view, MotionEvent.ACTION_DOWN, block);
        // Idles one second with the finger down before moving onto the other block; releasing
        // there swaps the photos, so block 0 then shows photo 1.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(view, MotionEvent.ACTION_MOVE, other);
        touch(view, MotionEvent.ACTION_UP, other);
        assertColor(HALVES[1][0], colorAt(view, view.getChildAt(0), 0.05f, 0.5f));

        // replace: the collage's gallery (mode 31) hands one photo back for the edited block
        tap(collage.findViewById(R.id.gallery));
        // Peeking leaves the request in place, and its intent is handed back to receiveResult
        // below.
        Intent replace = shadowOf(collage).peekNextStartedActivityForResult().intent;
        assertEquals(31, replace.getIntExtra("type_album_or_edit", 0));
        GalleryActivity pick = gallery(collage, 0);
        // In mode 31, one tap on the third cell (photo 2) finishes the gallery with RESULT_OK,
        // with no start button.
        tap(cell(pick.findViewById(R.id.gallery_rv), 2).findViewById(R.id.galler_mask_view));
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The pick's result is delivered to the collage by hand, using the same request intent.
        shadowOf(collage).receiveResult(replace, Activity.RESULT_OK,
                shadowOf(pick).getResultIntent());
        // The replacement loads asynchronously, so the test waits until block 0's left edge shows
        // photo 2's left colour.
        idleUntil(() -> near(HALVES[2][0], colorAt(view, view.getChildAt(0), 0.05f, 0.5f)));

        // saving writes the collage at the template's ratio and opens the saved photos
        File dir = new File(AppConstants.appPhotoPath);
        // Creates the folder first, so list() is not null when the files are counted before the
        // save.
        dir.mkdirs();
        int before = dir.list().length;
        tap(collage.findViewById(R.id.edit_confirm));
        idleUntil(() -> shadowOf(collage).peekNextStartedActivity() != null);
        Intent saved = shadowOf(collage).getNextStartedActivity();
        assertEquals(BigPhotoActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals(-1, saved.getIntExtra("index", 0));
        File[] files = dir.listFiles();
        assertEquals(before + 1, files.length);
        // Sorts newest first, so files[0] is the file the save wrote.
        Arrays.sort(files, (x, y) -> Long.compare(y.lastModified(), x.lastModified()));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(files[0].getAbsolutePath(), bounds);
        // The bounds-only decode reads the saved size without loading pixels, and width over
        // height must match the template's ratio.
        assertEquals(ratio, bounds.outWidth / (float) bounds.outHeight, 0.02f);
    }
}
