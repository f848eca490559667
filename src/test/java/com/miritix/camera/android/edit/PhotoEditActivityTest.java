/*
 * Drives PhotoEditActivity end to end under Robolectric with native graphics. Before each test a
 * 1200x800 JPEG is written, red on its left half and blue on its right. open() builds the editor
 * from a gallery start or a share intent and spins the main looper until the background decode
 * fills bitmapHolder. openTool then switches to main tab 2 and clicks the tool's row in the Adjust
 * list. Each tool is confirmed or cancelled through the activity's buttons. Results are read from
 * bitmapHolder by size and by isRed and isBlue pixel checks, which allow for JPEG colour drift.
 */
package com.miritix.camera.android.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.edit.adjust.AdjustFunctionController;
import com.miritix.camera.android.edit.base.EditFunctionRegistry;
import com.miritix.camera.android.edit.home.HomeEditController;
import com.miritix.camera.android.edit.mosaic.MosaicEditController;
import com.miritix.camera.android.edit.mosaic.helper.MosaicEngine;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.sq.magic.camera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The editor's jobs, from opening a photo to saving it, the way a user goes through them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditActivityTest {

    /**
     * 1200/800 = 1.5, the width-to-height ratio the first test expects of the shown bitmap.
     */
    private static final int W = 1200;
    private static final int H = 800;

    private final Application app = RuntimeEnvironment.getApplication();
    private File photoFile;

    /** A 3:2 photo, red on the left half and blue on the right. */
    @Before
    public void writePhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, W / 2f, H, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(W / 2f, 0, W, H, paint);
        // The file sits in the app cache dir and is rewritten before every test, so each test
        // starts from the same photo.
        photoFile = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            // Quality 95 keeps the colours close to pure red and blue, and the isRed and isBlue
            // thresholds absorb the rest of the JPEG error.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 500 ms of fake time, so work posted with a
        // short delay after a click also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Starts the editor and waits for the photo's background decode. */
    private static PhotoEditActivity open(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible. The photo decodes
        // off the main thread, so bitmapHolder may still be null when this returns.
        PhotoEditActivity activity = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        long end = SystemClock.uptimeMillis() + 20000;
        // Stops early if the activity finishes, otherwise fails the test after 20 s of uptime.
        // Each pass sleeps and then idles so the decode result can be delivered.
        while (activity.bitmapHolder == null && !activity.isFinishing()) {
            assertTrue("photo never decoded", SystemClock.uptimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
        // One more idle lets work posted after the decode run before a test looks at views.
        idle();
        return activity;
    }

    private PhotoEditActivity openShared() throws InterruptedException {
        // ACTION_SEND with EXTRA_STREAM is the share path, and the file Uri points at the photo
        // written in writePhoto.
        Intent share = new Intent(Intent.ACTION_SEND).setClass(app, PhotoEditActivity.class)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photoFile));
        return open(share);
    }

    private static boolean isRed(int color) {
        // Thresholds of 180 and 80 leave room for JPEG and scaling drift: pure red (255, 0, 0)
        // passes and pure blue fails.
        return Color.red(color) > 180 && Color.blue(color) < 80;
    }

    private static boolean isBlue(int color) {
        return Color.blue(color) > 180 && Color.red(color) < 80;
    }

    /** Main tab Adjust, then the tool's item in the Adjust list. */
    private static void openTool(PhotoEditActivity activity, int id) {
        // Function id 2 is the Adjust tab, reached by clicking functionViews index 2. The click is
        // skipped when the editor is already there, as it is after a confirm.
        if (activity.currentFunctionId != 2) {
            activity.functionViews.get(2).performClick();
            idle();
        }
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.adjust_recyclerview);
        // Scrolls the list to the tool, as a user would.
        for (int i = 0; i < EditFunctionRegistry.getEditFunctions().size(); i++) {
            // Finds the tool's position by registry id. RecyclerView only has children for
            // laid-out rows, so a row far down the list would be missing from the search below
            // without the scroll.
            if (EditFunctionRegistry.getEditFunctions().get(i).getId() == id) {
                list.scrollToPosition(i);
                idle();
            }
        }
        // Rows are matched by their FunctionItem tag, not by index, because a child index counts
        // from the first laid-out row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (((EditFunctionRegistry.FunctionItem) item.getTag()).getId() == id) {
                item.performClick();
                idle();
                assertEquals(id, activity.currentFunctionId);
                return;
            }
        }
        // Reached when no laid-out row carries the id.
        throw new AssertionError("no tool " + id + " in the Adjust list");
    }

    @Test
    public void opensThePhotoAsTheGallerySendsItAndFromAShare() throws Exception {
        // A plain Activity acts as the caller, so its shadow records the intent
        // startPhotoEditActivity sends.
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoSourceBean bean = PhotoSourceBean.createFromUri(gallery, Uri.fromFile(photoFile));
        PhotoEditActivity.startPhotoEditActivity(gallery, bean, 1);
        // getNextStartedActivity gives the intent the gallery started, and open builds the editor
        // from it.
        PhotoEditActivity fromGallery = open(shadowOf(gallery).getNextStartedActivity());
        Bitmap shown = fromGallery.bitmapHolder.getValue();
        assertEquals(1.5f, shown.getWidth() / (float) shown.getHeight(), 0.01f);
        // The base image view shows the decoded bitmap object itself.
        assertSame(shown, ((BitmapDrawable) fromGallery.baseImageView.getDrawable()).getBitmap());
        assertTrue(fromGallery.currentFunction instanceof HomeEditController);
        assertEquals(View.VISIBLE, fromGallery.tabLayout.getVisibility());
        assertEquals(2, fromGallery.tabLayout.getChildCount());

        PhotoEditActivity fromShare = openShared();
        // Pixel (10, 10) is in the left half, so the shared photo arrives with its red half still
        // on the left.
        assertTrue(isRed(fromShare.bitmapHolder.getValue().getPixel(10, 10)));

        // An intent with no photo: the editor is already finishing right after setup.
        PhotoEditActivity nothing = Robolectric.buildActivity(PhotoEditActivity.class,
                new Intent(app, PhotoEditActivity.class)).setup().get();
        assertTrue(nothing.isFinishing());
    }

    @Test
    public void adjustSliderAndBlurApplyThroughTheFilterCore() throws Exception {
        PhotoEditActivity activity = openShared();
        Bitmap before = activity.bitmapHolder.getValue();
        // Tool 9's controller is cast to AdjustFunctionController and used as the brightness
        // slider.
        openTool(activity, 9);
        AdjustFunctionController brightness = (AdjustFunctionController) activity.currentFunction;
        // Progress 80 gives 80/100 - 0.5 = 0.3, the value checked next.
        brightness.seekBar.setProgress(80);
        // 0..100 maps linearly onto -0.5..0.5.
        assertEquals(0.3f, brightness.baseAdjustFilter.brightness, 0.001f);
        activity.confirmButton.performClick();
        idle();
        // GLES renders nothing here, but the render runs to its end and its picture becomes the photo.
        Bitmap adjusted = activity.bitmapHolder.getValue();
        // A new bitmap replaces the old one, rather than the old one being changed in place.
        assertNotSame(before, adjusted);
        assertEquals(before.getWidth(), adjusted.getWidth());
        // Confirm returns to the Adjust tab, id 2.
        assertEquals(2, activity.currentFunctionId);

        openTool(activity, 12);
        // The linear blur button turns tilt-shift on in the GPU image view. Confirm bakes the blur
        // into a new bitmap and turns tilt-shift off again.
        activity.findViewById(R.id.blur_linear).performClick();
        assertTrue(activity.gpuImageView.isTiltShiftEnable());
        activity.confirmButton.performClick();
        idle();
        assertNotSame(adjusted, activity.bitmapHolder.getValue());
        assertFalse(activity.gpuImageView.isTiltShiftEnable());
    }

    @Test
    public void cropOneToOneGivesASquare() throws Exception {
        PhotoEditActivity activity = openShared();
        int height = activity.bitmapHolder.getValue().getHeight();
        // Tool 7 is crop, and its panel makes bottomLayout visible.
        openTool(activity, 7);
        assertEquals(View.VISIBLE, activity.bottomLayout.getVisibility());

        activity.findViewById(R.id.crop_1_1).performClick();
        activity.confirmButton.performClick();
        idle();

        Bitmap cropped = activity.bitmapHolder.getValue();
        // 1:1 on a 1200x800 photo gives an 800x800 square at full height.
        assertEquals(height, cropped.getWidth());
        assertEquals(height, cropped.getHeight());
        // The centred square holds both halves.
        assertTrue(isRed(cropped.getPixel(5, height / 2)));
        // The centred square spans x 200 to 1000 of the photo. Its x 5 was photo x 205 (red) and
        // its x 795 was photo x 995 (blue).
        assertTrue(isBlue(cropped.getPixel(height - 5, height / 2)));
        assertEquals(2, activity.currentFunctionId);
        // hasChanged is now true, the state under which exit asks before leaving.
        assertTrue(activity.bitmapHolder.hasChanged());
    }

    @Test
    public void rotateRightThenFlipVertically() throws Exception {
        PhotoEditActivity activity = openShared();
        Bitmap before = activity.bitmapHolder.getValue();
        // Tool 8 holds the rotate and flip buttons.
        openTool(activity, 8);
        activity.findViewById(R.id.rotate_right).performClick();
        activity.confirmButton.performClick();
        idle();
        Bitmap rotated = activity.bitmapHolder.getValue();
        // A quarter turn swaps width and height, so 1200x800 becomes 800x1200.
        assertEquals(before.getHeight(), rotated.getWidth());
        assertEquals(before.getWidth(), rotated.getHeight());
        // Turned clockwise, the red left half is now on top.
        assertTrue(isRed(rotated.getPixel(rotated.getWidth() / 2, 10)));
        assertTrue(isBlue(rotated.getPixel(rotated.getWidth() / 2, rotated.getHeight() - 10)));

        // Cancel drops a turn; flip vertical with confirm keeps it.
        openTool(activity, 8);
        activity.findViewById(R.id.rotate_left).performClick();
        // After cancel, bitmapHolder still holds the same object, so the left turn never reached
        // the photo.
        activity.cancelButton.performClick();
        idle();
        assertSame(rotated, activity.bitmapHolder.getValue());
        openTool(activity, 8);
        activity.findViewById(R.id.flip_vertical).performClick();
        activity.confirmButton.performClick();
        idle();
        Bitmap flipped = activity.bitmapHolder.getValue();
        // Flipping the rotated photo vertically puts the blue half, which was at the bottom, on
        // top.
        assertTrue(isBlue(flipped.getPixel(flipped.getWidth() / 2, 10)));
    }

    @Test
    public void mosaicStrokeChangesTheTouchedPixelsAndUndoRestoresThem() throws Exception {
        PhotoEditActivity activity = openShared();
        // Tool 33 opens MosaicEditController, whose topView already has a width thanks to the idle
        // in openTool.
        openTool(activity, 33);
        MosaicEditController mosaic = (MosaicEditController) activity.currentFunction;
        View view = mosaic.topView;
        assertTrue(view.getWidth() > 0);
        // MosaicEngine is a singleton, and its combined bitmap is read before and after the stroke
        // so the two can be compared with sameAs.
        MosaicEngine engine = MosaicEngine.getInstance();
        Bitmap start = engine.getCombinedBitmap();
        assertNotNull(start);
        // Undo starts disabled because no stroke has been made yet.
        assertFalse(activity.undoButton.isEnabled());

        // A stroke across the red/blue border: the brush's square cells mix the colours there.
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The stroke runs 60 px through the view's centre, where the red and blue halves meet.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 30, cy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, cx + 30, cy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, cx + 30, cy, 0));
        Bitmap painted = engine.getCombinedBitmap();
        assertFalse(painted.sameAs(start));
        assertTrue(activity.undoButton.isEnabled());

        activity.undoButton.performClick();
        // Undo restores exactly the starting pixels, and redo below restores exactly the painted
        // ones.
        assertTrue(engine.getCombinedBitmap().sameAs(start));
        assertTrue(activity.redoButton.isEnabled());
        activity.redoButton.performClick();
        assertTrue(engine.getCombinedBitmap().sameAs(painted));

        activity.confirmButton.performClick();
        idle();
        // Confirm carries the painted result into bitmapHolder pixel for pixel.
        assertTrue(activity.bitmapHolder.getValue().sameAs(painted));
    }

    @Test
    public void exitAsksOnceChangedAndSaveWritesAWatermarkedPhoto() throws Exception {
        PhotoEditActivity activity = openShared();
        openTool(activity, 8);
        activity.findViewById(R.id.rotate_right).performClick();
        // Compare shows the photo as it was while held down.
        long t = SystemClock.uptimeMillis();
        // While compare is held, the tool's preview shows the bitmapHolder photo, which does not
        // yet have the turn because confirm has not been pressed.
        activity.compareButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        android.widget.ImageView preview = (android.widget.ImageView) activity.currentFunction.topView;
        assertSame(activity.bitmapHolder.getValue(), ((BitmapDrawable) preview.getDrawable()).getBitmap());
        activity.compareButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        activity.confirmButton.performClick();
        idle();
        // Clicking tab 2 from inside Adjust goes back to the home controller.
        activity.functionViews.get(2).performClick();
        idle();
        assertTrue(activity.currentFunction instanceof HomeEditController);

        // After a confirmed change, exit shows exitDialog and leaves the activity running instead
        // of finishing it.
        activity.exitText.performClick();
        assertSame(activity.exitDialog, ShadowDialog.getLatestDialog());
        assertTrue(activity.exitDialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.exitDialog.dismiss();

        Bitmap edited = activity.bitmapHolder.getValue();
        File dir = new File(AppConstants.appPhotoPath);
        // Files already in the photo folder are recorded so the one written by this save can be
        // picked out. listFiles is only called when the folder exists.
        List<File> before = dir.exists() ? Arrays.asList(dir.listFiles()) : new ArrayList<File>();
        activity.saveText.performClick();
        long end = SystemClock.uptimeMillis() + 20000;
        Dialog dialog = null;
        // The success dialog is the one with the close button (not the loading one).
        while (dialog == null || dialog.findViewById(R.id.iv_close) == null || !dialog.isShowing()) {
            // Fails after 20 s. Each pass sleeps, runs due main-looper work and fetches the newest
            // dialog again.
            assertTrue("no success dialog", SystemClock.uptimeMillis() < end);
            Thread.sleep(20);
            idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        List<File> saved = new ArrayList<>(Arrays.asList(dir.listFiles()));
        saved.removeAll(before);
        // The save writes exactly one new file.
        assertEquals(1, saved.size());
        Bitmap file = BitmapFactory.decodeFile(saved.get(0).getPath());
        assertEquals(edited.getWidth(), file.getWidth());
        // Not VIP: the 96x32 watermark, scaled to the photo's area, lies in the bottom-right
        // corner, over the blue half; the red top is as it was.
        float rate = (float) Math.sqrt(edited.getWidth() * edited.getHeight() / (1920f * 1410f));
        // Centre of the watermark: a 30-unit margin plus half of the 96 width in from the right.
        // That gives x = 800 - 17.9 - 28.6 ≈ 754.
        int x = Math.round(edited.getWidth() - 30 * rate - 48 * rate);
        // Likewise y = 1200 - 17.9 - 9.5 ≈ 1173, from the margin plus half of the 32 height.
        int y = Math.round(edited.getHeight() - 30 * rate - 16 * rate);
        assertTrue(isBlue(edited.getPixel(x, y)));
        // edited is the in-memory photo, which is still blue at that point; the saved file has the
        // watermark over it.
        assertFalse(isBlue(file.getPixel(x, y)));
        // (754, 20) is at the top, in the red half after the right turn and away from the
        // watermark.
        assertTrue(isRed(file.getPixel(x, 20)));

        // The dialog leads on to the save-complete screen with the saved photo, which shares it.
        dialog.findViewById(R.id.topViewGroup).performClick();
        // Clicking the dialog starts PhotoSaveCompleteActivity, with the saved file's Uri as
        // INTENT_URI.
        Intent complete = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoSaveCompleteActivity.class.getName(), complete.getComponent().getClassName());
        Uri savedUri = complete.getParcelableExtra(PhotoSaveCompleteActivity.INTENT_URI);
        assertNotNull(savedUri);
        PhotoSaveCompleteActivity screen = Robolectric.buildActivity(PhotoSaveCompleteActivity.class, complete).setup().get();
        screen.findViewById(R.id.other_layout).performClick();
        // The share may be wrapped in a chooser, so the Uri is read from the inner EXTRA_INTENT
        // when there is one, otherwise from the intent itself.
        Intent share = shadowOf(screen).getNextStartedActivity();
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(savedUri, (sent != null ? sent : share).getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
