/*
 * Drives CameraButtomView as the camera page does: it finishes inflating, takes a listener,
 * switches mode tabs and walks one clip through recording, pause, delete-last, finish and restore.
 * At each step it checks which views are shown, and at the end which callbacks fired and in what
 * order.
 */
package com.miritix.camera.android.shoot.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.miritix.camera.android.shoot.common.ShootMode;
import com.sq.magic.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraButtomViewTest {

    /**
     * Mode tabs switch the camera; between clips the bar offers delete-last and finish, and
     * recolouring for a ratio does not switch modes.
     */
    @Test
    public void tabsSwitchModesAndClipButtonsReachTheListener() {
        final List<String> calls = new ArrayList<>();
        // onFinishInflate is called directly because no layout inflater runs it here; every view
        // lookup below comes after it.
        CameraButtomView bar = new CameraButtomView(RuntimeEnvironment.getApplication());
        bar.onFinishInflate();
        bar.setOnItemClickListener(new CameraButtomView.OnModeClickListener() {
            @Override
            public void onModeChanged(ShootMode mode, int modeId) {
                // Each mode change is logged as the mode and whether the id was the video tab, so
                // the final list shows both.
                calls.add(mode + ":" + (modeId == R.id.take_video_mode));
            }

            @Override
            public void onDeleteClick() {
                calls.add("delete");
            }

            @Override
            public void onGalleryClick() {
                calls.add("gallery");
            }

            @Override
            public void onSuccess() {
                calls.add("finish");
            }

            @Override
            public void onArtFilterClick() {
                calls.add("art");
            }
        });
        assertEquals(View.VISIBLE, bar.galleryBtn.getVisibility());
        // The final list holds a single VIDEO:true entry, so of these two tab clicks and the
        // changeMode call only one reaches onModeChanged; by the end of them the gallery button is
        // hidden.
        bar.findViewById(R.id.take_photo_mode).performClick();
        bar.findViewById(R.id.take_video_mode).performClick();
        bar.changeMode(2, R.id.take_video_mode);
        assertEquals(View.GONE, bar.galleryBtn.getVisibility());

        // While a clip records, delete-last stays hidden; stopView(false) pauses and shows it, and
        // only then do the delete click and the finish click reach the listener as delete and
        // finish.
        bar.recordingView();
        assertEquals(View.GONE, bar.videoRecordDeleteOneIv.getVisibility());
        bar.stopView(false);
        assertEquals(View.VISIBLE, bar.videoRecordDeleteOneIv.getVisibility());
        bar.videoRecordDeleteOneIv.performClick();
        bar.successBtn.performClick();
        // restoreView(false) returns the bar to mode selection: delete-last is hidden again and
        // the mode tabs are visible.
        bar.restoreView(false);
        assertEquals(View.GONE, bar.videoRecordDeleteOneIv.getVisibility());
        assertEquals(View.VISIBLE, bar.modeLayout.getVisibility());

        // The gallery and art-filter callbacks never fire in this run.
        assertEquals("[VIDEO:true, delete, finish]", calls.toString());
    }
}
