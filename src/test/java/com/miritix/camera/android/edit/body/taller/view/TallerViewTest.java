/*
 * Checks under Robolectric that TallerView keeps its stretch progress in a fixed range, tells its
 * listener about accepted values, builds a taller bitmap and returns the untouched photo after
 * reset.
 */
package com.miritix.camera.android.edit.body.taller.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TallerViewTest {

    @Test
    public void progressIsClampedToAFifthOfThePhotoHeight() {
        TallerView view = new TallerView(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous listener store the last reported progress; -1
        // means nothing has been reported yet.
        final int[] heard = { -1 };
        view.setProgressListener(new TallerView.ProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                heard[0] = progress;
            }
        });
        Bitmap photo = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        view.setImageBitmap(photo, true);
        assertSame(photo, view.getCurBitmap(true));

        // The default band is half the photo, so the band may grow or shrink by 40%.
        assertEquals(90, view.setProgress(100));
        assertEquals(90, heard[0]);
        // Progress 100 is lowered to 90 and 0 is raised to 10, so the accepted range is 10 to 90.
        assertEquals(10, view.setProgress(0));
        // The value 70 is inside the range and comes back unchanged, but the listener still holds
        // 10, so this call is not reported.
        assertEquals(70, view.setProgress(70));
        assertEquals(10, heard[0]);
        assertTrue(view.isChanged());

        // The band (rows 80..180) grows by 20%, so the photo gains 20 rows.
        assertEquals(220, view.getCurBitmap(true).getHeight());

        view.reset();
        assertFalse(view.isChanged());
        assertSame(photo, view.getCurBitmap(true));
    }
}
