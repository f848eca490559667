/*
 * Tests drive CustomPreview under Robolectric. A shadow back camera is registered, then the
 * preview's GL renderer is called by hand, and the test polls until the camera opens on its own
 * thread. The first test taps to focus, toggles video recording twice while advancing the main
 * looper's clock, and captures a photo from the next drawn frame. The CameraControl listener only
 * collects what it is given, so the test can check the elapsed-time ticks and the finished clip's
 * name and length. The second test checks the preview margins that setCropMode writes to
 * PrefsUtil.
 */
package com.miritix.camera.android.shoot.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.miritix.camera.android.filter.camera.CameraControl;
import com.miritix.camera.android.filter.camera.CaptureListener;
import com.miritix.camera.android.shoot.utils.PrefsUtil;
import com.sq.magic.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomPreviewTest {

    /**
     * The back camera opens into the GL renderer once its surface exists; a clip records with
     * the elapsed time reported as it runs and its file and length handed on at the stop; a
     * photo is read back from the next drawn frame.
     */
    @Test
    public void cameraRecordsAClipAndReadsBackAPhoto() throws Exception {
        // Camera id 0 is registered as back-facing and mounted at 90 degrees; that 90 is the
        // quarter turn the tap-to-focus check below depends on.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Context context = RuntimeEnvironment.getApplication();
        final CustomPreview preview = new CustomPreview(context);
        final List<Long> ticks = new ArrayList<>();
        final List<Object> clips = new ArrayList<>();
        // The listener only records: every setDelay value goes into ticks, and every setPreference
        // call adds its name and value to clips, so the test can count both afterwards.
        preview.setVideoRecordingListener(new CameraControl() {
            public void setEnabled(boolean enabled) { }
            public boolean isEnabled() { return false; }
            public void setDelay(Long delay) { ticks.add(delay); }
            public void setPreference(String name, Long value) { clips.add(name); clips.add(value); }
            public void onPause() { }
            public void onResume() { }
        });
        preview.setPageSelected(true);
        preview.onResume();
        // The renderer is driven directly, with null GL arguments, and this call is what sets the
        // camera opening.
        preview.presenter.glRenderer.onSurfaceCreated(null, null);
        // The camera opens off the test thread, so the test polls up to 200 times 10 ms, about 2
        // s, before asserting; the previewing and focus-area waits below use the same bound.
        for (int i = 0; i < 200 && preview.camera == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull("camera opened", preview.camera);
        for (int i = 0; i < 200 && !shadowOf(preview.camera).isPreviewing(); i++) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(preview.camera).isPreviewing());

        // a tap at the portrait preview's top-left focuses where the sensor sees it, its image
        // being shown turned a quarter: at the sensor's bottom-left
        preview.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // The 300 by 400 layout is the portrait size the tap at (45, 45) is mapped from.
        preview.layout(0, 0, 300, 400);
        preview.focusView.notifyFocusChange(45, 45, true);
        for (int i = 0; i < 200 && preview.camera.getParameters().getFocusAreas() == null; i++) {
            Thread.sleep(10);
        }
        Rect focus = preview.camera.getParameters().getFocusAreas().get(0).rect;
        // Camera focus rects span -1000 to 1000 on each axis, so right below -500 keeps the rect
        // in the far left quarter and top above 0 puts it in the lower half.
        assertTrue(focus.toString(), focus.right < -500 && focus.top > 0);

        preview.videoRecord();
        assertTrue(preview.isRecording());
        // idleFor advances the paused main looper by 1000 ms; at least 10 ticks in that time means
        // one tick at least every 100 ms, and a last value of 900 or more shows the ticks carry
        // elapsed milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(ticks.size() >= 10);
        assertTrue(ticks.get(ticks.size() - 1) >= 900);
        preview.videoRecord();
        assertEquals(false, preview.isRecording());
        // Work posted by the stop runs on idle; exactly one setPreference call is then expected, a
        // .mp4 name and a length of at least the 1000 ms of looper time.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, clips.size());
        assertTrue(((String) clips.get(0)).endsWith(".mp4"));
        assertTrue((Long) clips.get(1) >= 1000);

        final Bitmap[] shot = new Bitmap[1];
        // wantsBitmap stays true only until the first bitmap arrives, so a single frame is taken.
        preview.takePicture(new CaptureListener() {
            public void onBitmapReady(Bitmap bitmap) { shot[0] = bitmap; }
            public boolean wantsBitmap() { return shot[0] == null; }
        }, false);
        // The surface is resized to 90 by 160 before the draw, and the photo's width of 90 shows
        // it is read at the drawn surface size.
        preview.presenter.glRenderer.onSurfaceChanged(null, 90, 160);
        preview.presenter.glRenderer.onDrawFrame(null);
        assertNotNull(shot[0]);
        assertEquals(90, shot[0].getWidth());
        preview.destroy();
    }

    /** The crop places the preview and keeps its margins for the photo preview screen. */
    @Test
    public void cropModesKeepThePreviewMargins() {
        Context context = RuntimeEnvironment.getApplication();
        CustomPreview preview = new CustomPreview(context);
        // Crop mode 2 stores the top bar height as the top margin plus a positive bottom margin;
        // mode 0 sets both back to 0.
        preview.setCropMode(2);
        int topBar = context.getResources().getDimensionPixelSize(R.dimen.camera_top_bar_height);
        assertEquals(topBar, PrefsUtil.getInt(context, "preview_margin_top"));
        assertTrue(PrefsUtil.getInt(context, "preview_margin_bottom") > 0);
        preview.setCropMode(0);
        assertEquals(0, PrefsUtil.getInt(context, "preview_margin_top"));
        assertEquals(0, PrefsUtil.getInt(context, "preview_margin_bottom"));
        preview.destroy();
    }
}
