/*
 * Pins down the sample sizes that the decode policies compute, as a ratio of the image's bytes at
 * 4 bytes per pixel to each policy's byte budget, or 1 when the image fits. It also pins down the
 * power-of-two tile sample size from ImageUtil. The adaptive policy reads the global screen size
 * and heap flag, so the test saves them and puts them back after every test.
 */
package com.miritix.camera.android.image.decode.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miritix.camera.android.image.tile.util.ImageUtil;
import com.miritix.camera.android.util.ScreenUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecodePoliciesTest {
    /**
     * Captured when the instance is built, before any test changes them; without restore() later
     * tests would see the sizes forced here.
     */
    private final int screenWidth = ScreenUtil.screenWidth;
    private final int screenHeight = ScreenUtil.screenHeight;
    private final boolean largeHeap = AdaptiveDecodePolicy.hasLargeHeap;

    @After
    public void restore() {
        ScreenUtil.screenWidth = screenWidth;
        ScreenUtil.screenHeight = screenHeight;
        AdaptiveDecodePolicy.hasLargeHeap = largeHeap;
    }

    @Test
    public void eachLevelScalesByItsOwnByteBudget() {
        assertTrue(DecodePolicies.createPolicy(null) instanceof AdaptiveDecodePolicy);
        DecodePolicy low = DecodePolicies.createPolicy(DecodePolicies.PolicyLevel.LOW);
        DecodePolicy normal = DecodePolicies.createPolicy(DecodePolicies.PolicyLevel.NORMAL);
        // LOW's budget is 3,110,400 bytes, which is 1440 by 540 at 4 bytes: that image fits
        // exactly and gets 1, while 1920 by 1080 (8,294,400 bytes) gets 8294400 / 3110400, about
        // 2.67.
        assertEquals(1f, low.computeSampleSize(1440, 540), 0f);
        assertEquals(8294400f / 3110400f, low.computeSampleSize(1920, 1080), 1e-4f);
        // NORMAL's budget is 8,294,400 bytes, so 1920 by 1080 fits, while 4000 by 3000 (48,000,000
        // bytes) gets about 5.79.
        assertEquals(1f, normal.computeSampleSize(1920, 1080), 0f);
        assertEquals(48000000f / 8294400f, normal.computeSampleSize(4000, 3000), 1e-4f);
    }

    @Test
    public void adaptivePolicyFollowsScreenAndHeap() {
        DecodePolicy high = DecodePolicies.createPolicy(DecodePolicies.PolicyLevel.HIGH);
        ScreenUtil.screenWidth = 1080;
        ScreenUtil.screenHeight = 1920;
        AdaptiveDecodePolicy.hasLargeHeap = true;
        // With a 1080 by 1920 screen the expected budget is 12,441,600 bytes with a large heap and
        // 8,294,400 without, that is 1.5 times and 1 times the screen's 8,294,400 bytes.
        assertEquals(48000000f / 12441600f, high.computeSampleSize(4000, 3000), 1e-4f);
        AdaptiveDecodePolicy.hasLargeHeap = false;
        assertEquals(48000000f / 8294400f, high.computeSampleSize(4000, 3000), 1e-4f);
        ScreenUtil.screenWidth = 720;
        ScreenUtil.screenHeight = 1280;
        // For 720 by 1280 the expected budget, 7,372,800, is twice the screen's 3,686,400 bytes;
        // 480 by 800 below likewise expects twice 1,536,000.
        assertEquals(48000000f / 7372800f, high.computeSampleSize(4000, 3000), 1e-4f);
        ScreenUtil.screenWidth = 480;
        ScreenUtil.screenHeight = 800;
        assertEquals(48000000f / 3072000f, high.computeSampleSize(4000, 3000), 1e-4f);
        // 400 by 300 is 480,000 bytes, under every budget here, so the result is 1.
        assertEquals(1f, high.computeSampleSize(400, 300), 0f);
    }

    @Test
    public void tileSampleSizeIsThePowerOfTwoThatStillCoversTheScale() {
        // For a scale of 0.3, 1/0.3 is about 3.33 and the largest power of two not above it is 2;
        // a scale at or above 1, as with 2.5, gives 1.
        assertEquals(4, ImageUtil.getSampleSize(0.25f));
        assertEquals(2, ImageUtil.getSampleSize(0.3f));
        assertEquals(1, ImageUtil.getSampleSize(1f));
        assertEquals(1, ImageUtil.getSampleSize(2.5f));
    }
}
