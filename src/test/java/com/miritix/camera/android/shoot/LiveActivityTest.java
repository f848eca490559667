/*
 * Opens LiveActivity on a three-byte clip in the cache directory. It checks that the clip is set
 * as the video path, that Share wraps an ACTION_SEND through the app's FileProvider in a chooser,
 * and that Save copies the exact bytes into the album under a new name, broadcasts a media scan
 * and finishes.
 */
package com.miritix.camera.android.shoot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.miritix.camera.android.contant.AppConstants;
import com.sq.magic.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /**
     * The live clip plays on its screen; Share hands it on through the app's FileProvider; Save
     * copies it into the album and announces it.
     */
    @Test
    public void liveClipIsSharedAndSavedToTheAlbum() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "live.mp4");
        // The bytes are arbitrary; they are only compared with the copy after saving.
        Files.write(clip.toPath(), new byte[]{9, 8, 7});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("previewPath", clip.getPath());
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        // The shadow VideoView records the path the activity set.
        assertEquals(clip.getPath(), shadowOf(activity.videoView).getVideoPath());

        activity.findViewById(R.id.live_share_tv).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser; the actual SEND intent sits inside it under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream's authority shows the file is exposed through the FileProvider rather than as
        // a file path.
        assertEquals("com.sq.magic.camera.fileprovider", shared.getAuthority());

        File album = new File(AppConstants.appPhotoPath);
        // The album is listed before saving, so the diff isolates the new file even if the album
        // already holds others.
        List<String> before = album.exists() ? Arrays.asList(album.list()) : new ArrayList<String>();
        activity.findViewById(R.id.live_save_tv).performClick();
        List<String> added = new ArrayList<>(Arrays.asList(album.list()));
        added.removeAll(before);
        assertEquals(1, added.size());
        // The new file is named with the AplusCamera_ prefix and the .mp4 suffix.
        assertTrue(added.get(0).startsWith("AplusCamera_") && added.get(0).endsWith(".mp4"));
        assertArrayEquals(new byte[]{9, 8, 7}, Files.readAllBytes(new File(album, added.get(0)).toPath()));
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(activity.isFinishing());
    }
}
