/*
 * Tests the camera page of HomeActivity under Robolectric. open reports storage as mounted and a
 * GLES 2 device, then launches HomeActivity with an optional function id. It keeps every
 * controller so closeHome can destroy them and reset ResourceDatabase. openCamera registers a back
 * camera, switches to page 1 and calls the renderer's onSurfaceCreated by hand, polling until the
 * preview's camera is set. The shutter and record helpers sleep 810 ms of wall clock before every
 * tap and move looper time with idleFor for timed work. The tests cover routing by source type,
 * clip lists, the live clip, art filters against stickers, local filters and persisted settings.
 */
package com.miritix.camera.android.shoot.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.adapter.ArtFilterAdapter;
import com.miritix.camera.android.artfilter.filters.common.CompressedArtFilter;
import com.miritix.camera.android.artfilter.utils.FilterFactory;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.filter.FilterBean;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.shoot.LiveActivity;
import com.miritix.camera.android.shoot.PreviewActivity;
import com.miritix.camera.android.shoot.adapter.BeautyLevelAdapter;
import com.miritix.camera.android.shoot.common.StoragePaths;
import com.miritix.camera.android.shoot.utils.PrefsUtil;
import com.miritix.camera.android.store.StoreActvity;
import com.sq.magic.camera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlFragmentTest {

    /**
     * Every controller is kept, including the second one in tests that open home twice, so that
     * all of them are torn down.
     */
    private final List<ActivityController<HomeActivity>> opened = new ArrayList<>();
    private HomeActivity home;
    private ControlFragment camera;

    /** The home screens are closed, and the resource database they opened; later tests get their own. */
    @After
    public void closeHome() {
        for (ActivityController<HomeActivity> controller : opened) {
            // Lifecycle calls go in pause, stop, destroy order, as a real teardown would.
            controller.pause().stop().destroy();
        }
        // Work posted during destroy runs before the database is closed underneath it.
        shadowOf(Looper.getMainLooper()).idle();
        if (ResourceDatabase.instance != null) {
            ResourceDatabase.instance.close();
            ResourceDatabase.instance = null;
        }
    }

    private void open(int functionId) {
        CameraApp app = CameraApp.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its high 16 bits, so 0x20000 reports GLES 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        // -1 means launch with no function id extra.
        if (functionId != -1) {
            intent.putExtra("fuction_id", functionId);
        }
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        opened.add(controller);
        home = controller.get();
        camera = home.controlFragment;
        // Main-looper work posted during setup runs before the test reads the fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera page is shown and the back camera opens into the renderer's surface. */
    private void openCamera(int functionId) throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // A single back camera is registered at id 0, with sensor orientation 90.
        ShadowCamera.addCameraInfo(0, info);
        open(functionId);
        // Page 1 of the main pager is the camera page.
        home.mVpMain.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // There is no real GL surface here, so onSurfaceCreated is called by hand with nulls to
        // start the preview.
        camera.cameraPreview.presenter.glRenderer.onSurfaceCreated(null, null);
        // Polls up to 200 times 10 ms; the assertion below fails if the camera never opens.
        for (int i = 0; i < 200 && camera.cameraPreview.camera == null; i++) {
            Thread.sleep(10);
        }
        assertTrue(camera.cameraPreview.camera != null);
    }

    /**
     * A tap on the shutter starts a clip, ms later another tap stops it. The shutter ignores a
     * tap within 800 ms (wall clock) of the last one.
     */
    private void record(long ms) throws InterruptedException {
        // 810 ms clears the 800 ms guard, which counts wall-clock time.
        Thread.sleep(810);
        camera.recordBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.cameraPreview.isRecording());
        // idleFor advances the looper clock by ms, so the clip's timed duration grows without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // The stop tap needs its own 800 ms of wall clock, because idleFor does not move the wall
        // clock.
        Thread.sleep(810);
        camera.recordBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(camera.cameraPreview.isRecording());
    }

    /**
     * A tap on the shutter; 300 ms later the page wants the picture, and the GL thread's next
     * frame is read back (the no-op GLES here gives a blank bitmap of the surface's size).
     */
    private void shutter() throws InterruptedException {
        Thread.sleep(810);
        camera.recordBtn.performClick();
        // 300 ms of looper time lets the delayed request for the picture run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A 90x160 surface, which sets the size of the read-back bitmap.
        camera.cameraPreview.presenter.glRenderer.onSurfaceChanged(null, 90, 160);
        // Drawing one frame performs the pending read-back.
        camera.cameraPreview.presenter.glRenderer.onDrawFrame(null);
        // Idling delivers the saved result back on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * From the shutter, the renderer's read-back is saved as a JPEG in DCIM/Camera and goes where
     * the source type says: back to a caller (photo frame, 51) or on to the preview screen (the camera page, 100).
     */
    @Test
    public void aShotIsSavedAndRoutedBySourceType() throws Exception {
        openCamera(51);
        shutter();
        // The caller route sets result code 30005 and a PhotoSourceBean under "res_bean".
        assertEquals(30005, shadowOf(home).getResultCode());
        PhotoSourceBean bean = shadowOf(home).getResultIntent().getParcelableExtra("res_bean");
        assertTrue(bean.getPath().startsWith(StoragePaths.cameraDir));
        assertTrue(new File(bean.getPath()).exists());
        // The caller route finishes home.
        assertTrue(home.isFinishing());

        // A second home is opened with no function id to take the camera-page route.
        openCamera(-1);
        shutter();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        // previewType is 0 for a photo here and 1 for the video test below.
        assertEquals(0, next.getIntExtra("previewType", -1));
        assertTrue(new File(next.getStringExtra("previewPath")).exists());
    }

    /**
     * Video: two clips are recorded from the camera, the last one is deleted, and Done hands
     * what is left to the preview screen (request 245).
     */
    @Test
    public void clipsAreRecordedTheLastDeletedAndTheRestPreviewed() throws Exception {
        openCamera(-1);
        // Switches the bottom bar to video mode before recording.
        camera.bottomView.findViewById(R.id.take_video_mode).performClick();
        record(2000);
        // The first clip ran 2000 ms of looper time, so the total is at least 2000.
        long afterFirst = camera.totalDuration;
        assertTrue(afterFirst >= 2000);
        record(1000);
        assertEquals(2, camera.recordedPaths.size());
        String first = camera.recordedPaths.get(0);

        // Deleting one removes the last clip, and the total returns exactly to the value after the
        // first clip.
        camera.bottomView.videoRecordDeleteOneIv.performClick();
        assertEquals(1, camera.recordedPaths.size());
        assertEquals(afterFirst, (long) camera.totalDuration);

        camera.bottomView.successBtn.performClick();
        // The handoff is delayed, so 1000 ms of looper time passes first, then the loop below
        // polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = null;
        // Polls up to 200 rounds of a 10 ms sleep plus idle.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(home).getNextStartedActivity();
            // a permission request that the page may make on its way (no component) is not the next screen
            if (next != null && next.getComponent() == null) {
                next = null;
            }
        }
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("previewType", -1));
        // Only the first clip remains, so its path is the one handed to the preview.
        assertEquals(first, next.getStringExtra("previewPath"));
    }

    /**
     * Live: a tap in live mode records a clip that stops itself at 3.8 s; once the clip reads
     * back with a length, it opens on the live clip screen.
     */
    @Test
    public void liveClipStopsAtItsLengthAndOpensOnItsScreen() throws Exception {
        openCamera(-1);
        camera.bottomView.findViewById(R.id.take_live_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(810);
        // Down then up at 1,1 with event times 0 and 10 make a short press sent as raw touches
        // rather than a click.
        camera.recordBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        camera.recordBtn.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(camera.cameraPreview.isRecording());
        // Advances the looper 100 ms at a time, up to 6 s, until the clip stops itself.
        for (int i = 0; i < 60 && camera.cameraPreview.isRecording(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(camera.cameraPreview.isRecording());
        // getSecond is read as milliseconds here: the stop must land in 3800..3999.
        assertTrue(camera.recordBtn.getSecond() >= 3800 && camera.recordBtn.getSecond() < 4000);
        String clip = camera.cameraPreview.recordPath;
        // Registers a 3800 ms duration for the clip's path, so MediaMetadataRetriever reads a
        // length back for it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3800");
        // 600 ms of looper time lets the follow-up check run and start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(clip, next.getStringExtra("previewPath"));
    }

    /**
     * Live effects: the art filter panel's first style goes into the preview's filter chain, and
     * the sticker in use is cleared, as art filters and stickers do not mix.
     */
    @Test
    public void artFilterEntersThePreviewAndClearsTheSticker() {
        open(-1);
        // A sticker name is set first, so that clearing it can be observed.
        camera.stickerControl.PASTER_NAME = "heart1";
        camera.artFilterControl.setNormalSelect(true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.cameraPreview.artFilter instanceof CompressedArtFilter);
        // getClass equality requires exactly GPUImageFilter, not a subclass, as the colour filter.
        assertEquals(GPUImageFilter.class, camera.cameraPreview.colorFilter.getClass());
        assertEquals("", camera.stickerControl.PASTER_NAME);

        // a tap on the other free style (the second) puts that style on the preview
        ArtFilterAdapter styles = camera.artFilterControl.filterAdapter;
        // The holder is created and bound at position 1 by hand, so no RecyclerView layout is
        // needed.
        ArtFilterAdapter.ItemHolder second = (ArtFilterAdapter.ItemHolder) styles.onCreateViewHolder(new FrameLayout(home), 0);
        styles.onBindViewHolder(second, 1);
        second.rootLayout.performClick();
        assertEquals(1, camera.artFilterControl.selectedPosition);
        // Compares the filter wrapped inside CompressedArtFilter with the class that FilterFactory
        // builds for index 1.
        assertEquals(FilterFactory.createFilter(home, 1).getClass(),
                ((CompressedArtFilter) camera.cameraPreview.artFilter).artFilter.getClass());
    }

    /** The AR panel's page of installed stickers starts with the store entry; a tap on it opens the store. */
    @Test
    public void arStoreEntryOpensTheStore() throws Exception {
        open(-1);
        // Preloads resources so the sticker panel has installed items to list.
        ResourceDatabase.preloadResources();
        camera.showStickerPanel();
        // Waits up to 500 times 20 ms until a second page exists and its adapter has items.
        for (int i = 0; i < 500 && (camera.stickerControl.listViews.size() < 2
                || camera.stickerControl.listViews.get(1).getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView cells = camera.stickerControl.listViews.get(1).recyclerView;
        // Measure and layout at 320x400 create the child views; before layout getChildAt has
        // nothing to return.
        cells.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        cells.layout(0, 0, 320, 400);
        // The first cell on this page is the store entry.
        cells.getChildAt(0).findViewById(R.id.paster_item_layout).performClick();
        ShadowActivity.IntentForResult store = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(StoreActvity.class.getName(), store.intent.getComponent().getClassName());
        assertEquals(10005, store.requestCode);
    }

    /**
     * Filters: the filter panel's Rainbow and Galaxy (the app's own plugins) each go into the
     * preview's filter chain, with their intensity bar.
     */
    @Test
    public void localFiltersEnterThePreviewWithTheirIntensityBar() throws Exception {
        open(-1);
        // the preset filters, as the first start installs them; the panel waits for them
        ResourceDatabase.preloadResources();
        camera.filterIv.performClick();
        // Waits up to 1000 times 10 ms for the filter panel to finish initialising.
        for (int i = 0; i < 1000 && !camera.filterControl.hasInit(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView local = camera.filterControl.recyclerViews.get(0);
        // A 4000 px width lays out every cell of the local row at once, so each package can be
        // found among the children.
        local.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        local.layout(0, 0, 4000, 200);
        for (String pkg : new String[]{"com.filter.plugins.rainbow", "com.filter.plugins.galaxy1"}) {
            for (int i = 0; i < local.getChildCount(); i++) {
                // The icon's tag holds the cell's FilterBean, which is matched by package name.
                if (pkg.equals(((FilterBean) local.getChildAt(i).findViewById(R.id.filter_icon).getTag()).getPackageName())) {
                    local.getChildAt(i).findViewById(R.id.content_layout).performClick();
                }
            }
            // The plugin filter class is named after its package plus ".PluginFilter".
            assertEquals(pkg + ".PluginFilter", camera.cameraPreview.colorFilter.getClass().getName());
            assertEquals(View.VISIBLE, camera.filterControl.intensitySeekBar.getVisibility());
        }
    }

    /**
     * Flash, grid, touch-to-shoot, timer, ratio and the beauty levels are stored and read back on
     * the next load.
     */
    @Test
    public void settingsPersist() {
        open(-1);
        // Each control is tapped once; the assertions below expect flash on, touch on, a 3 s
        // delay, preview type 1 and the grid line stored.
        camera.lightIv.performClick();
        camera.gridIv.performClick();
        camera.touchIv.performClick();
        camera.delayedIv.performClick();
        camera.previewSettingIv.performClick();
        BeautyLevelAdapter levels = camera.beautyControl.levelAdapter;
        // The level holder is created and bound at position 5 by hand and then clicked.
        BeautyLevelAdapter.LevelViewHolder level5 = levels.onCreateViewHolder(new FrameLayout(home), 0);
        levels.onBindViewHolder(level5, 5);
        level5.layout.performClick();
        // The in-memory fields are reset, so loadSettings must restore them from storage.
        camera.lightOn = false;
        camera.touchEnabled = false;
        camera.delayTime = 0;
        camera.previewType = 0;
        camera.loadSettings();
        // The beauty control re-reads its stored level separately from loadSettings.
        camera.beautyControl.initSettingValue();
        assertEquals(5, camera.beautyControl.skinLevel);
        assertTrue(camera.lightOn);
        assertTrue(camera.touchEnabled);
        assertEquals(3, camera.delayTime);
        assertEquals(1, camera.previewType);
        // The grid setting is read straight from PrefsUtil under "preview_grid_line".
        assertTrue(PrefsUtil.getBoolean(home, "preview_grid_line"));
    }
}
