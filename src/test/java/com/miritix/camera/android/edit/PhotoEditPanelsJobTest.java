/*
 * Runs the editor's beauty, hair, body, sticker, text and filter panels, each started through
 * startPhotoEditActivity with a gallery mode number. Helpers write a small red and blue JPEG, open
 * the editor from a plain Activity's started intent, and wait with idleUntil. tapTool, drag and
 * stroke lay views out at fixed sizes and feed them clicks or touch events. Where a panel renders
 * through GL, drawFrame calls the session's surface and draw callbacks directly on the test
 * thread. Tests that need stickers, filters, fonts or templates first start the store server and
 * preload the preset resources. tearDown stops the server and closes and clears the shared
 * database instance.
 */
package com.miritix.camera.android.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.filter.FilterBean;
import com.miritix.camera.android.database.text.TextTemplet;
import com.miritix.camera.android.database.text.TextTypeface;
import com.miritix.camera.android.edit.base.EditFunctionRegistry;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.beauty.BeautyFilter;
import com.miritix.camera.android.edit.beauty.enlarge.EnlargeEditFragment;
import com.miritix.camera.android.edit.beauty.facelift.FaceliftEditFragment;
import com.miritix.camera.android.edit.beauty.hair.view.HairView;
import com.miritix.camera.android.edit.beauty.skin.SkinBeautyFragment;
import com.miritix.camera.android.edit.beauty.smooth.SmoothBeautyFragment;
import com.miritix.camera.android.edit.filter.FilterEditPage;
import com.miritix.camera.android.edit.filter.view.FilterOperationView;
import com.miritix.camera.android.edit.source.sticker.StickerPackage;
import com.miritix.camera.android.edit.sticker.StickerEditPanel;
import com.miritix.camera.android.edit.sticker.view.StickerEditView;
import com.miritix.camera.android.edit.text.TextEditController;
import com.miritix.camera.android.edit.ui.NumberSeekBar;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.image.ImageFilterSession;
import com.miritix.camera.android.gallery.GalleryPick;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.preference.PreferenceConfig;
import com.miritix.camera.android.store.util.StoreHttpUtils;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.sq.magic.camera.R;
import storeserver.StoreServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The editor's panels as a user taps them, in PhotoEditActivity opened as the gallery opens it for
 * a picked photo. The GL preview is Robolectric's no-op GLES: where a panel's result is read back
 * from GL, the test draws the frame the GL thread would draw, and the pixels read back are blank.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditPanelsJobTest {

    /** A 120x90 photo: left half red, right half blue. */
    static PhotoSourceBean pickedPhoto() throws Exception {
        // Red fill with the right 60 columns set to blue: x 0 to 59 red, x 60 to 119 blue.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = 60; x < 120; x++) {
            for (int y = 0; y < 90; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        return pickedPhoto(bitmap);
    }

    /**
     * Every call writes the same cache file name, so the newest photo overwrites the last one.
     * Only the path is set on the bean.
     */
    static PhotoSourceBean pickedPhoto(Bitmap bitmap) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        PhotoSourceBean bean = new PhotoSourceBean();
        bean.setPath(file.getAbsolutePath());
        return bean;
    }

    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Polls at most 200 times, 20 ms apart, running main-looper tasks on each pass. The final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** The editor as GalleryAdapter starts it for a photo picked in the given gallery mode. */
    static PhotoEditActivity openEditor(int galleryMode) throws Exception {
        return openEditor(galleryMode, pickedPhoto());
    }

    static PhotoEditActivity openEditor(int galleryMode, PhotoSourceBean photo) throws Exception {
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        // The gallery's shadow records the started intent, which is then used to build the editor.
        PhotoEditActivity.startPhotoEditActivity(gallery, photo, galleryMode);
        final PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        // Both the decoded photo and the first panel must be ready before a test acts.
        idleUntil(() -> editor.bitmapHolder != null && editor.currentFunction != null);
        return editor;
    }

    /** Taps the row of a panel's tool list that carries the given function. */
    static void tapTool(RecyclerView list, int functionId) {
        // An exact 2000x200 layout makes the RecyclerView create rows for the tools. Children
        // exist only after layout, and rows beyond 2000 px would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((EditFunctionRegistry.FunctionItem) row.getTag()).getId() == functionId) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tool " + functionId);
    }

    /** Drags a slider to the given value as a finger would. */
    static void drag(NumberSeekBar numberSeekBar, int value) {
        // The NumberSeekBar's first child is the SeekBar that receives the touches.
        SeekBar bar = (SeekBar) numberSeekBar.getChildAt(0);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 60);
        // Maps the value onto the track between the paddings. With max 100 and value 40, the touch
        // lands 40% of the way along.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * value / (float) bar.getMax();
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 30, 0));
        // The touch must put the NumberSeekBar on exactly the value, or the test stops here.
        assertEquals(value, numberSeekBar.getProgress());
    }

    static NumberSeekBar slider(PhotoEditActivity editor) {
        return findFirst((ViewGroup) editor.currentFunction.getBottomView(), NumberSeekBar.class);
    }

    /**
     * Searches depth first in child order and gives null when no view of the type is found.
     */
    static <T extends View> T findFirst(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = findFirst((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** One frame of the preview, as the GL thread draws it (GLES itself is a no-op here). */
    static void drawFrame(PhotoEditActivity editor) {
        ImageFilterSession session = editor.gpuImageView.getGPUImage().session;
        session.onSurfaceCreated(null, null);
        // The 60x45 surface size is why the photo read back after the beauty confirm is 60 wide.
        session.onSurfaceChanged(null, 60, 45);
        session.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static float rendererLevel(BeautyFilter filter, String level) {
        // Reads a named float field of the filter's renderer through reflection.
        return ReflectionHelpers.getField(filter.renderer, level);
    }

    @Test
    public void beautyLevelsReachTheFaceRendererAndSmoothingApplies() throws Exception {
        // GalleryPick.portrait supplies a 120x160 picture for the face tools. Mode 1 followed by a
        // click on tab 3 reaches the beauty list.
        PhotoEditActivity editor = openEditor(1, pickedPhoto(GalleryPick.portrait(120, 160, true)));
        editor.functionViews.get(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tools = editor.currentFunction.getBottomView().findViewById(R.id.beauty_recyclerview);

        tapTool(tools, 18);
        drag(slider(editor), 40);
        BeautyFilter skin = ((SkinBeautyFragment) editor.currentFunction).beautyProcessor;
        // Slider 40 gives 0.4 to both the colour and red levels of tool 18.
        assertEquals(0.4f, rendererLevel(skin, "colorLevel"), 1e-4);
        assertEquals(0.4f, rendererLevel(skin, "redLevel"), 1e-4);
        // Cancel after each tool returns to the beauty list, so the next tapTool finds its row.
        // The photo stays unchanged, as checked after eye enlarge.
        editor.cancelButton.performClick();

        // The face renderer tracks the photo's face: past the 51 frames the panels wait for one,
        // face-lift shows no failure view and eye enlarge no tip.
        tapTool(tools, 19);
        for (int frame = 0; frame < 52; frame++) {
            drawFrame(editor);
        }
        // The bottom bar is face-lift's failure view, and GONE after the frames means a face was
        // tracked.
        assertEquals(View.GONE, ((FaceliftEditFragment) editor.currentFunction).getBottomBarView().getVisibility());
        drag(slider(editor), 30);
        // Slider 30 on face-lift gives thinFaceLevel 0.6, twice the slider fraction.
        assertEquals(0.6f, rendererLevel(((FaceliftEditFragment) editor.currentFunction).beautyFilter, "thinFaceLevel"), 1e-4);
        editor.cancelButton.performClick();

        tapTool(tools, 20);
        for (int frame = 0; frame < 52; frame++) {
            drawFrame(editor);
        }
        // No toast was shown, which means eye enlarge gave no tip.
        assertNull(ShadowToast.getTextOfLatestToast());
        drag(slider(editor), 70);
        // Slider 70 gives eyeEnlargeLevel 1.4, again twice the fraction.
        assertEquals(1.4f, rendererLevel(((EnlargeEditFragment) editor.currentFunction).beautyFilter, "eyeEnlargeLevel"), 1e-4);
        editor.cancelButton.performClick();
        assertFalse(editor.bitmapHolder.hasChanged());

        tapTool(tools, 17);
        SmoothBeautyFragment smooth = (SmoothBeautyFragment) editor.currentFunction;
        drag(slider(editor), 80);
        // Slider 80 gives blurLevel 0.8, and the smoothing processor is the filter set on the GPU
        // image.
        assertEquals(0.8f, rendererLevel(smooth.beautyProcessor, "blurLevel"), 1e-4);
        assertSame(smooth.beautyProcessor, editor.gpuImageView.getGPUImage().filter);
        Bitmap before = editor.bitmapHolder.getValue();
        editor.confirmButton.performClick();
        // The frame drawn after confirm is the one read back into bitmapHolder.
        drawFrame(editor);

        // The frame read back after confirm becomes the photo (blank here: GL is a no-op) and the
        // editor is back on the beauty list.
        assertTrue(editor.bitmapHolder.hasChanged());
        assertNotSame(before, editor.bitmapHolder.getValue());
        // 60 wide because drawFrame set the surface to 60x45.
        assertEquals(60, editor.bitmapHolder.getValue().getWidth());
        // 3 is the beauty list's function id.
        assertEquals(3, editor.currentFunctionId);
    }

    @Test
    public void faceLiftWithNoFaceInThePhotoShowsTheFailureViewAndConfirmKeepsThePhoto() throws Exception {
        // The default red and blue picture, which has no face in it.
        PhotoEditActivity editor = openEditor(1);
        editor.functionViews.get(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapTool((RecyclerView) editor.currentFunction.getBottomView().findViewById(R.id.beauty_recyclerview), 19);
        FaceliftEditFragment faceLift = (FaceliftEditFragment) editor.currentFunction;
        // Hidden at first, while the panel waits for frames.
        assertEquals(View.GONE, faceLift.getBottomBarView().getVisibility());

        // The face stand-in finds no face; after 51 frames without one the panel gives up.
        for (int frame = 0; frame < 52; frame++) {
            drawFrame(editor);
        }
        assertEquals(View.VISIBLE, faceLift.getBottomBarView().getVisibility());
        // With no face found, the slider is disabled, so no level can be set.
        assertFalse(slider(editor).isEnabled());

        editor.confirmButton.performClick();
        drawFrame(editor);
        // Confirm with no face leaves the photo unchanged and stays on face-lift (19) instead of
        // returning to the list.
        assertFalse(editor.bitmapHolder.hasChanged());
        assertEquals(19, editor.currentFunctionId);
    }

    static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** A finger stroke from (x1, y) to (x2, y) on a view. */
    static void stroke(View view, float x1, float x2, float y) {
        // Sends DOWN, a MOVE at the midpoint, a MOVE at the end and UP, 10 ms apart, then runs
        // posted work. Passing x1 == x2 makes a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x2, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the colour row at the given position of the hair panel's list. */
    static void tapColour(RecyclerView list, int position) {
        // A 4000 px wide layout gives the list children up to the tapped position.
        layout(list, 4000, 200);
        list.getChildAt(position).findViewById(R.id.hair_item_root_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean reddish(int colour) {
        return Color.red(colour) > 180 && Color.blue(colour) < 80;
    }

    /**
     * Opens beauty from mode 1, taps tool 22, and waits until the panel's loading overlay is
     * hidden.
     */
    static PhotoEditActivity openHairPanel() throws Exception {
        PhotoEditActivity editor = openEditor(1);
        editor.functionViews.get(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapTool((RecyclerView) editor.currentFunction.getBottomView().findViewById(R.id.beauty_recyclerview), 22);
        final View loading = editor.currentFunction.getTopView().findViewById(R.id.loading_layout);
        idleUntil(() -> loading.getVisibility() == View.GONE);
        return editor;
    }

    @Test
    public void hairColourIsBrushedOnErasedInPartAndApplied() throws Exception {
        PhotoEditActivity editor = openHairPanel();
        View panel = editor.currentFunction.getBottomView();
        HairView hairView = editor.currentFunction.getTopView().findViewById(R.id.hair_view);
        int w = editor.bitmapHolder.getValue().getWidth();
        int h = editor.bitmapHolder.getValue().getHeight();
        // Shown at the photo's own size, so view and photo pixels are the same.
        layout(hairView, w, h);
        // brushed right after entry: the pre-selected row's colour
        panel.findViewById(R.id.hair_mode_img).performClick();
        // The stroke covers 5% to 45% of the width at a quarter of the height, all inside the red
        // half, which ends at 50%.
        stroke(hairView, w * 0.05f, w * 0.45f, h / 4f);
        assertTrue(editor.undoButton.isEnabled());
        // the editor's undo and redo buttons take the stroke off and put it back
        editor.undoButton.performClick();
        // 35% across lies inside the stroke. It is red again once undone, and redo tints it so its
        // red drops below 150.
        assertTrue("undone: as it was", reddish(hairView.getApplyBitmap().getPixel(w * 35 / 100, h / 4)));
        editor.redoButton.performClick();
        assertTrue("redone: tinted", Color.red(hairView.getApplyBitmap().getPixel(w * 35 / 100, h / 4)) < 150);
        // The eraser takes the colour off from 5% to 20%. That is why w/10 stays red at the end
        // while 35% keeps its tint.
        panel.findViewById(R.id.eraser).performClick();
        stroke(hairView, w * 0.05f, w * 0.2f, h / 4f);

        // The first confirm leaves brush mode but stays in the hair tool, id 22.
        editor.confirmButton.performClick();
        assertEquals(22, editor.currentFunctionId);
        // back in auto mode, the colour tapped again (original, then the first colour)
        RecyclerView colours = panel.findViewById(R.id.hair_list);
        tapColour(colours, 0);
        tapColour(colours, 1);
        // The second confirm applies the colour to the photo and returns to the beauty list, id 3.
        editor.confirmButton.performClick();

        Bitmap result = editor.bitmapHolder.getValue();
        assertTrue(editor.bitmapHolder.hasChanged());
        assertEquals(3, editor.currentFunctionId);
        assertTrue("brushed and kept: tinted", Color.red(result.getPixel(w * 35 / 100, h / 4)) < 150);
        assertTrue("dark half, found as hair without a stroke: tinted", Color.blue(result.getPixel(w * 3 / 4, h * 3 / 4)) < 180);
        assertTrue("brushed, then erased: as it was", reddish(result.getPixel(w / 10, h / 4)));
        assertTrue("never brushed: as it was", reddish(result.getPixel(w * 35 / 100, h * 3 / 4)));
    }

    @Test
    public void proHairColourForANonSubscriberOpensTheSubscriptionAndKeepsTheFreeColour() throws Exception {
        PhotoEditActivity editor = openHairPanel();
        HairView hairView = editor.currentFunction.getTopView().findViewById(R.id.hair_view);
        // the photo with the pre-selected free colour on the hair found
        Bitmap photo = hairView.getApplyBitmap().copy(Bitmap.Config.ARGB_8888, false);
        // Row 2 is the subscribers-only colour.
        tapColour((RecyclerView) editor.currentFunction.getBottomView().findViewById(R.id.hair_list), 2);

        assertEquals(SubscribeActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        editor.confirmButton.performClick();
        // Confirm applies the free colour and matches, pixel for pixel, the bitmap copied before
        // the tap.
        assertTrue(photo.sameAs(editor.bitmapHolder.getValue()));
    }

    /** The body panel, as the gallery opens the editor in mode 4, and one of its tools tapped. */
    static PhotoEditActivity openBodyTool(int functionId) throws Exception {
        // Mode 4 opens on the body panel, whose list holds the tools used below.
        PhotoEditActivity editor = openEditor(4);
        tapTool((RecyclerView) editor.currentFunction.getBottomView().findViewById(R.id.body_recyclerview), functionId);
        assertEquals(functionId, editor.currentFunctionId);
        return editor;
    }

    @Test
    public void tallerStretchesThePhotoSlimAndBreastRunTheirWarp() throws Exception {
        PhotoEditActivity editor = openBodyTool(26);
        Bitmap photo = editor.bitmapHolder.getValue();
        drag(slider(editor), 60);
        editor.confirmButton.performClick();
        // The band from 40% to 90% of the height is stretched by 1.1.
        int band = Math.round(photo.getHeight() * 0.9f) - Math.round(photo.getHeight() * 0.4f);
        assertEquals(photo.getWidth(), editor.bitmapHolder.getValue().getWidth());
        // For a 90-high photo the band is 81 - 36 = 45 rows, stretched to round(49.5) = 50. The
        // height becomes 90 - 45 + 50 = 95 while the width stays the same.
        assertEquals(photo.getHeight() - band + Math.round(band * 1.1f), editor.bitmapHolder.getValue().getHeight());
        // Confirm returns to the body list, id 4.
        assertEquals(4, editor.currentFunctionId);

        tapTool((RecyclerView) editor.currentFunction.getBottomView().findViewById(R.id.body_recyclerview), 24);
        ImageView slimView = (ImageView) editor.currentFunction.getTopView();
        layout(slimView, 400, 400);
        // A 100 px horizontal drag through the centre of the 400x400 view.
        stroke(slimView, 150, 250, 200);
        // The warp finishes after the drag; confirm becomes enabled once it is done.
        idleUntil(() -> editor.confirmButton.isEnabled());
        Bitmap beforeSlim = editor.bitmapHolder.getValue();
        editor.confirmButton.performClick();
        // The warp ran through the drag, across the photo's centre; the RenderScript kernel is a
        // stand-in that copies the pixels unchanged.
        assertNotSame(beforeSlim, editor.bitmapHolder.getValue());
        int cx = beforeSlim.getWidth() / 2;
        int cy = beforeSlim.getHeight() / 2;
        assertEquals(beforeSlim.getPixel(cx, cy), editor.bitmapHolder.getValue().getPixel(cx, cy));

        tapTool((RecyclerView) editor.currentFunction.getBottomView().findViewById(R.id.body_recyclerview), 25);
        layout(editor.currentFunction.getTopView(), 400, 400);
        // For this tool, moving the slider alone enables confirm; no drag is needed.
        drag(slider(editor), 80);
        assertTrue(editor.confirmButton.isEnabled());
        Bitmap beforeBreast = editor.bitmapHolder.getValue();
        editor.confirmButton.performClick();
        assertNotSame(beforeBreast, editor.bitmapHolder.getValue());
        // The centre pixel is kept and the bitmap is a new object, just as for slim.
        assertEquals(beforeBreast.getPixel(cx, cy), editor.bitmapHolder.getValue().getPixel(cx, cy));
        assertEquals(4, editor.currentFunctionId);
    }

    @Test
    public void slimTapWithoutADragWarpsNothing() throws Exception {
        PhotoEditActivity editor = openBodyTool(24);
        ImageView slimView = (ImageView) editor.currentFunction.getTopView();
        layout(slimView, 400, 400);
        // Start and end are the same point, so this is a tap with no movement.
        stroke(slimView, 200, 200, 200);
        // Without a drag there is no warp, so confirm stays disabled and the photo unchanged.
        assertFalse(editor.confirmButton.isEnabled());
        assertFalse(editor.bitmapHolder.hasChanged());
    }

    @After
    public void tearDown() {
        StoreServer.stop();
        // ResourceDatabase.instance is static, so it is closed and cleared to keep one test's
        // database from carrying into the next.
        if (ResourceDatabase.instance != null) {
            ResourceDatabase.instance.close();
            ResourceDatabase.instance = null;
        }
    }

    /** The preset resources as the home screen loads them on first start, and the store server. */
    static void presetResourcesAndStore() throws Exception {
        StoreServer.start();
        StoreHttpUtils.apiBaseUrl = StoreServer.baseUrl();
        // Loads the preset stickers, filters, text templates and typefaces. Each kind sets its
        // PreferenceConfig flag on success, and the wait checks all four.
        ResourceDatabase.preloadResources();
        idleUntil(() -> PreferenceConfig.isStickerInitSuccess() && PreferenceConfig.isFilterInitSuccess()
                && PreferenceConfig.isTextTempletInitSuccess() && PreferenceConfig.isTextTypefaceInitSuccess());
        Thread.sleep(300);
    }

    /** The sticker grid page the panel shows. */
    static RecyclerView shownStickerPage(ViewPager pager) {
        layout(pager, 1000, 400);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page on show is the child whose left edge equals the pager's scroll offset,
            // which puts it at x 0 on screen.
            if (page.getLeft() - pager.getScrollX() == 0 && page instanceof RecyclerView) {
                layout(page, 1000, 400);
                return (RecyclerView) page;
            }
        }
        throw new AssertionError("no sticker grid shown");
    }

    static void tap(View view, float x, float y) {
        stroke(view, x, x, y);
    }

    static boolean sameColour(int a, int b) {
        // Two colours count as the same when their summed channel differences stay under 30, which
        // allows for JPEG error.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 30;
    }

    @Test
    public void stickerPickedFromThePanelIsPlacedMovedDeletedAndApplied() throws Exception {
        presetResourcesAndStore();
        // A hot sticker's "apply": the gallery in mode 5 with the package, then the editor.
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        String pkg = "com.miritix.camera.android.sticker.facedeco";
        // Mode 5 with the sticker type value and a package is the hot-sticker apply path.
        PhotoEditActivity.startPhotoEditActivity(gallery, pickedPhoto(), 5, ResourceType.NORMAL_STICKER.getValue(), pkg, null);
        final PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        // Waits until the sticker panel has selected that package and built its display items.
        idleUntil(() -> editor.currentFunction instanceof StickerEditPanel
                && pkg.equals(((StickerEditPanel) editor.currentFunction).selectedPackage)
                && ((StickerEditPanel) editor.currentFunction).displayItems != null);
        StickerEditPanel panel = (StickerEditPanel) editor.currentFunction;
        StickerEditView view = panel.getTopView();
        layout(view, 640, 480);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView page = shownStickerPage(panel.viewPager);
        // The first grid row's icon carries the selected package as its tag.
        View first = page.getChildAt(0).findViewById(R.id.icon);
        assertEquals(pkg, ((StickerPackage) first.getTag()).getPackageName());
        first.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, view.getStickers().size());
        assertTrue(editor.confirmButton.isEnabled());

        // Moved by a drag, then removed with its delete handle; picked again and applied.
        RectF placed = new RectF(view.getCurrentSticker().getRect());
        // Drags from the sticker's centre 40 px to the right.
        stroke(view, placed.centerX(), placed.centerX() + 40, placed.centerY());
        assertEquals(placed.centerX() + 40, view.getCurrentSticker().getRect().centerX(), 1);
        RectF moved = view.getCurrentSticker().getRect();
        // Tapping the top-left corner of the moved sticker hits its delete handle.
        tap(view, moved.left, moved.top);
        assertTrue(view.getStickers().isEmpty());
        // With no stickers left, confirm is disabled again.
        assertFalse(editor.confirmButton.isEnabled());

        first.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap photo = editor.bitmapHolder.getValue();
        editor.confirmButton.performClick();
        Bitmap result = editor.bitmapHolder.getValue();
        assertTrue(editor.bitmapHolder.hasChanged());
        assertEquals(photo.getWidth(), result.getWidth());
        int changed = 0;
        // Samples every second pixel in each direction. More than 20 differing samples mean the
        // sticker was drawn onto the photo.
        for (int x = 0; x < result.getWidth(); x += 2) {
            for (int y = 0; y < result.getHeight(); y += 2) {
                if (!sameColour(photo.getPixel(x, y), result.getPixel(x, y))) {
                    changed++;
                }
            }
        }
        assertTrue("the sticker is on the photo", changed > 20);
        assertTrue("away from it the photo is as it was", sameColour(photo.getPixel(2, 2), result.getPixel(2, 2)));
    }

    /** Taps the first row of a list whose tag is a downloaded resource of the given type. */
    static Object tapFirstRow(RecyclerView list, Class<?> tagType) {
        // Only rows whose tag is of the given class count; rows with any other tag are passed
        // over.
        layout(list, 4000, 200);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (tagType.isInstance(row.getTag())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return row.getTag();
            }
        }
        throw new AssertionError("no row of " + tagType);
    }

    @Test
    public void textInAPresetTypefaceAndAPresetTemplateAreApplied() throws Exception {
        presetResourcesAndStore();
        // Mode 34 opens straight into the text editor.
        PhotoEditActivity editor = openEditor(34);
        TextEditController text = (TextEditController) editor.currentFunction;
        layout(text.getTopView(), 640, 480);
        View panel = text.getBottomView();

        ((EditText) panel.findViewById(R.id.text_input)).setText("Hello");
        shadowOf(Looper.getMainLooper()).idle();
        // Typing text creates one text sticker and enables confirm.
        assertEquals(1, text.getTopView().getStickers().size());
        assertTrue(editor.confirmButton.isEnabled());
        TextTypeface typeface = (TextTypeface) tapFirstRow((RecyclerView) panel.findViewById(R.id.text_typeface_list), TextTypeface.class);
        assertTrue(typeface.isDownload());
        // The typeface row sets a typeface other than the default on the controller.
        assertNotSame(Typeface.DEFAULT, text.typeface);
        TextTemplet templet = (TextTemplet) tapFirstRow((RecyclerView) panel.findViewById(R.id.text_templet_list), TextTemplet.class);
        assertTrue(templet.isDownload());
        // The template adds a second sticker rather than replacing the first.
        assertEquals(2, text.getTopView().getStickers().size());

        Bitmap photo = editor.bitmapHolder.getValue();
        editor.confirmButton.performClick();
        assertTrue(editor.bitmapHolder.hasChanged());
        assertEquals(photo.getWidth(), editor.bitmapHolder.getValue().getWidth());
        // Text confirm returns to function 2.
        assertEquals(2, editor.currentFunctionId);
    }

    @Test
    public void emptiedTextLeavesNothingToApply() throws Exception {
        presetResourcesAndStore();
        PhotoEditActivity editor = openEditor(34);
        TextEditController text = (TextEditController) editor.currentFunction;
        layout(text.getTopView(), 640, 480);
        EditText input = text.getBottomView().findViewById(R.id.text_input);
        input.setText("Hi");
        shadowOf(Looper.getMainLooper()).idle();
        // Whitespace-only text removes the sticker, so there is nothing to apply.
        input.setText("  ");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text.getTopView().getStickers().isEmpty());
        assertFalse(editor.confirmButton.isEnabled());
    }

    /** The filter page as the store's "edit filter" opens it: the gallery in mode 6 with the filter. */
    static PhotoEditActivity openFilterPage(String filterPackage) throws Exception {
        presetResourcesAndStore();
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        // Mode 6 with the filter type and the package is the store's edit-filter path.
        PhotoEditActivity.startPhotoEditActivity(gallery, pickedPhoto(), 6, ResourceType.FILTER.getValue(), filterPackage, null);
        final PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        // More than one store type means the store's filter tabs have loaded beside the local one.
        idleUntil(() -> editor.currentFunction instanceof FilterEditPage
                && ((FilterEditPage) editor.currentFunction).getBottomView().storeTypes.size() > 1);
        return editor;
    }

    @Test
    public void storeFilterOpensSelectedWithItsIntensityAndALocalOneApplies() throws Exception {
        PhotoEditActivity editor = openFilterPage("com.filter.plugins.galaxy1");
        FilterOperationView panel = ((FilterEditPage) editor.currentFunction).getBottomView();

        GPUImageFilter filter = editor.gpuImageView.getGPUImage().filter;
        // The selected store filter's plugin class is the active GPU filter.
        assertEquals("com.filter.plugins.galaxy1.PluginFilter", filter.getClass().getName());
        assertTrue(editor.confirmButton.isEnabled());
        SeekBar intensity = panel.findViewById(R.id.filter_Intensity_seekbar);
        assertEquals(View.VISIBLE, intensity.getVisibility());
        layout(intensity, 1000, 60);
        long now = SystemClock.uptimeMillis();
        // The touch lands 30% along the track, so intensity is 0.3 within 0.011.
        float x = intensity.getPaddingLeft() + (1000 - intensity.getPaddingLeft() - intensity.getPaddingRight()) * 0.3f;
        intensity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 30, 0));
        intensity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 30, 0));
        assertEquals(0.3f, filter.getIntensity(), 0.011f);

        // A tap on another local filter: the rainbow plugin's filter is on the photo, with its
        // intensity bar, and it is the one applied.
        RecyclerView local = panel.recyclerViews.get(0);
        layout(local, 4000, 200);
        // Clicks the row whose icon tag is the rainbow package. Every row is checked; the loop
        // does not stop at the match.
        for (int i = 0; i < local.getChildCount(); i++) {
            FilterBean bean = (FilterBean) local.getChildAt(i).findViewById(R.id.filter_icon).getTag();
            if ("com.filter.plugins.rainbow".equals(bean.getPackageName())) {
                local.getChildAt(i).findViewById(R.id.content_layout).performClick();
            }
        }
        assertEquals("com.filter.plugins.rainbow.PluginFilter", editor.gpuImageView.getGPUImage().filter.getClass().getName());
        assertEquals(View.VISIBLE, intensity.getVisibility());
        assertEquals("com.filter.plugins.rainbow", panel.getApplyCurrentFilterPkg());
        Bitmap photo = editor.bitmapHolder.getValue();
        editor.confirmButton.performClick();
        // The photo is rendered through the filter offscreen (GL is a no-op here: a blank picture
        // of the photo's size comes back) and becomes the photo.
        assertTrue(editor.bitmapHolder.hasChanged());
        assertEquals(photo.getWidth(), editor.bitmapHolder.getValue().getWidth());
        assertEquals(photo.getHeight(), editor.bitmapHolder.getValue().getHeight());
        // Filter confirm returns to function 1.
        assertEquals(1, editor.currentFunctionId);
    }

    @Test
    public void subscribersOnlyStoreFilterOpensTheSubscriptionForOthers() throws Exception {
        PhotoEditActivity editor = openFilterPage("com.filter.plugins.galaxy1");
        FilterOperationView panel = ((FilterEditPage) editor.currentFunction).getBottomView();
        GPUImageFilter shown = editor.gpuImageView.getGPUImage().filter;
        RecyclerView types = panel.findViewById(R.id.filter_type_recyclerview);
        layout(types, 4000, 100);
        // Index of the LIGHT tab, which is both clicked and then used to pick that tab's list.
        int light = -1;
        for (int i = 0; i < types.getChildCount(); i++) {
            if ("LIGHT".equals(((TextView) types.getChildAt(i).findViewById(R.id.filter_type)).getText().toString())) {
                light = i;
                types.getChildAt(i).findViewById(R.id.root_view).performClick();
            }
        }
        assertEquals(light, panel.currentTypeIndex);
        // A tab's list sits at the same index in recyclerViews as the tab itself.
        RecyclerView store = panel.recyclerViews.get(light);
        layout(store, 4000, 200);
        // Row 0 is the original; row 1 the store's Sunset, for subscribers only.
        assertEquals("Sunset", ((TextView) store.getChildAt(1).findViewById(R.id.filter_name)).getText().toString());
        store.getChildAt(1).findViewById(R.id.content_layout).performClick();

        assertEquals(SubscribeActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // The filter on show is the same object as before the tap, so the subscribers-only filter
        // never reached the preview.
        assertSame(shown, editor.gpuImageView.getGPUImage().filter);
        assertFalse(editor.bitmapHolder.hasChanged());
    }
}
