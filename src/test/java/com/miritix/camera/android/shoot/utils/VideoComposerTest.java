/*
 * Checks that VideoComposer.mergeVideos copies the samples of each listed clip, in list order,
 * into one output file. Robolectric's extractor shadow gives each path one video track with known
 * bytes.
 */
package com.miritix.camera.android.shoot.utils;

import static org.junit.Assert.assertArrayEquals;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoComposerTest {

    /**
     * The recorded clips are joined in order into one file (Robolectric's muxer writes the raw
     * samples it is given).
     */
    @Test
    public void clipsAreJoinedInOrder() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String first = new File(dir, "clip1.mp4").getPath();
        String second = new File(dir, "clip2.mp4").getPath();
        // addTrack registers the track under the path, so an extractor set to that path inside
        // mergeVideos returns these four bytes; no clip file is written to disk.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(first),
                MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[]{1, 2, 3, 4});
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(second),
                MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[]{5, 6, 7, 8});
        File out = new File(dir, "combinevideo.mp4");

        VideoComposer.mergeVideos(Arrays.asList(first, second), out.getPath());
        // The output must be exactly the first clip's four bytes followed by the second's: a
        // swapped order, a dropped clip or any extra bytes would change this array.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, Files.readAllBytes(out.toPath()));
    }
}
