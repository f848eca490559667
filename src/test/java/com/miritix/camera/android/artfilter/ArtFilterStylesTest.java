/*
 * Builds each of the 15 art styles by name and position and runs it through the init, size and
 * framebuffer hand-over calls. It then draws one frame while the RecordingGLES20 shadow records
 * GLES20 calls. The tests read the recorded draw targets and uniform values to check four things.
 * Each chain must end in the handed-over framebuffer, saving must render offscreen at the bitmap's
 * size, sliders must change uniforms, and the GL extension flag must pick the chain type.
 * GPUImageFilter.isSupportGLExtensions is static and shared across tests, so it is reset after
 * each one.
 */
package com.miritix.camera.android.artfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.miritix.camera.android.artfilter.filters.artfilter10_coal.CoalFilterGroup;
import com.miritix.camera.android.artfilter.filters.artfilter11_waterfilter.WaterArtFilter;
import com.miritix.camera.android.artfilter.filters.artfilter12_flow.FlowArtFilter;
import com.miritix.camera.android.artfilter.filters.artfilter13_bold.BoldArtFilter;
import com.miritix.camera.android.artfilter.filters.artfilter1_oil.OilFilterGroup;
import com.miritix.camera.android.artfilter.filters.artfilter2_ring.RingFilterGroup;
import com.miritix.camera.android.artfilter.filters.artfilter3_pixy.PixyArtFilter;
import com.miritix.camera.android.artfilter.filters.artfilter4_lively.LivelyArtFilter;
import com.miritix.camera.android.artfilter.filters.artfilter5_paint.PaintFilterGroup;
import com.miritix.camera.android.artfilter.filters.artfilter6_obama.ObamaFallbackFilterGroup;
import com.miritix.camera.android.artfilter.filters.artfilter6_obama.ObamaFilter;
import com.miritix.camera.android.artfilter.filters.artfilter6_obama.ObamaFilterGroup;
import com.miritix.camera.android.artfilter.filters.artfilter7_comics.ComicsFilterGroup;
import com.miritix.camera.android.artfilter.filters.artfilter8_grain.GrainFilterGroup;
import com.miritix.camera.android.artfilter.filters.artfilter9_scribble.ScribbleFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.DualStageGroup;
import com.miritix.camera.android.artfilter.filters.common.ThreeStageGroup;
import com.miritix.camera.android.artfilter.utils.GlFilterFactory;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.RecordingGLES20;
import com.miritix.camera.android.filter.image.FilterImageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Every art style's filter chain on Robolectric's GLES. FilterFactory and
 * CompressedArtFilter sit in the screens' cycle, so the styles are built here by the same names
 * and positions FilterFactory uses, and driven through the calls CompressedArtFilter makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class ArtFilterStylesTest {
    /**
     * Order matters: build looks up a name by index, and names with no case in build (POP 1, POP
     * 2, Gold) fall to ObamaFilter with their position, so POP 1 is built as ObamaFilter(context,
     * 7).
     */
    static final String[] NAMES = {"Wave", "Cartoon", "Watercolor", "Oil", "Paint 1", "Paint 2", "Coal",
            "POP 1", "POP 2", "Comics", "Retro", "Grain", "Gold", "Sketch", "Scribble"};
    /**
     * Handed to each filter by prepare; the first test expects the last recorded draw target to
     * equal this id.
     */
    static final int OUTPUT_FRAMEBUFFER = 4242;

    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Never returns null, since every name reaches either a case or the default constructor.
     */
    static AdjustableFilterGroup build(Context context, int position) {
        switch (NAMES[position]) {
            case "Oil": return new OilFilterGroup(context);
            case "Cartoon": return new RingFilterGroup(context);
            case "Wave": return new FlowArtFilter(context);
            case "Watercolor": return new WaterArtFilter(context);
            case "Paint 1": return new BoldArtFilter(context);
            case "Paint 2": return new PaintFilterGroup(context);
            case "Comics": return new ComicsFilterGroup(context);
            case "Retro": return new PixyArtFilter(context);
            case "Grain": return new GrainFilterGroup(context);
            case "Sketch": return new LivelyArtFilter(context);
            case "Coal": return new CoalFilterGroup(context);
            case "Scribble": return new ScribbleFilterGroup(context);
            default: return new ObamaFilter(context, position);
        }
    }

    /** CompressedArtFilter's calls: init, size, output framebuffer hand-over. */
    static void prepare(AdjustableFilterGroup filter) {
        // Same call order as CompressedArtFilter: init, initialized, output size, then the output
        // framebuffer passed through setIntensity2.
        filter.onInit();
        filter.onInitialized();
        filter.onOutputSizeChanged(440, 783);
        filter.setIntensity2(OUTPUT_FRAMEBUFFER);
    }

    static List<String> draw(AdjustableFilterGroup filter) {
        // Clears earlier records, so the returned uniforms and the drawTargets list cover only
        // this one draw.
        RecordingGLES20.reset();
        // Draws texture 3 with the group's own cube and flipped texture buffers.
        filter.onDraw(3, filter.mGLCubeBuffer, filter.mGLTextureFlipBuffer);
        // Copied, so a later reset or draw cannot change the list a caller is comparing.
        return new ArrayList<>(RecordingGLES20.uniforms);
    }

    @After
    public void extensionsOff() {
        // Restores the static flag after every test, because the last test turns it on and the
        // other tests expect the default chains.
        GPUImageFilter.isSupportGLExtensions = false;
    }

    @Test
    public void everyStyleRunsItsChainIntoTheOutputFramebuffer() {
        for (int position = 0; position < NAMES.length; position++) {
            AdjustableFilterGroup filter = build(context, position);
            assertNotNull(NAMES[position], filter);
            prepare(filter);
            draw(filter);
            // Each message carries the style name, so a failure names the style that broke.
            assertFalse(NAMES[position] + " drew nothing", RecordingGLES20.drawTargets.isEmpty());
            // The last pass must target the handed-over framebuffer, meaning the chain's final
            // output goes into the caller's buffer.
            assertEquals(NAMES[position] + " last pass target", OUTPUT_FRAMEBUFFER,
                    (int) RecordingGLES20.drawTargets.get(RecordingGLES20.drawTargets.size() - 1));
            filter.destroy();
        }
    }

    @Test
    public void saveRendersTheStyleOffscreenAtThePictureSize() {
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // Position 3 is Oil.
        AdjustableFilterGroup filter = build(context, 3);
        RecordingGLES20.reset();
        // No framebuffer is handed over here, so the last draw goes to framebuffer 0, the default
        // one, and the result keeps the input's 60x40 size.
        Bitmap saved = FilterImageUtils.applyFilter(picture, filter);
        assertEquals(60, saved.getWidth());
        assertEquals(40, saved.getHeight());
        assertFalse(RecordingGLES20.drawTargets.isEmpty());
        assertEquals(0, (int) RecordingGLES20.drawTargets.get(RecordingGLES20.drawTargets.size() - 1));
    }

    @Test
    public void saturationAndContrastSlidersReachTheUniforms() {
        // Counts styles that have a saturation slider; the final assert fails if none do, so the
        // loop cannot pass without checking anything.
        int adjustable = 0;
        for (int position = 0; position < NAMES.length; position++) {
            AdjustableFilterGroup filter = build(context, position);
            prepare(filter);
            if (filter.hasSaturation()) {
                adjustable++;
                // Draws at both ends of 0..100 and requires the recorded uniforms to differ
                // between the two draws.
                filter.setSaturation(0);
                List<String> low = draw(filter);
                filter.setSaturation(100);
                assertNotEquals(NAMES[position] + " saturation", low, draw(filter));
            }
            if (filter.hasContrast()) {
                // Contrast is driven through setIntensity, so hasContrast is paired with
                // setIntensity here.
                filter.setIntensity(0);
                List<String> low = draw(filter);
                filter.setIntensity(100);
                assertNotEquals(NAMES[position] + " contrast", low, draw(filter));
            }
            filter.destroy();
        }
        assertTrue(adjustable > 0);

        // Oil: the park group's lookup maps saturation 0..100 onto 0..2 and contrast onto 0.4..1.6.
        AdjustableFilterGroup oil = build(context, 3);
        prepare(oil);
        oil.setSaturation(100);
        oil.setIntensity(0);
        draw(oil);
        // Values are compared as text, so the match is on "2.0", not on a float.
        assertTrue(RecordingGLES20.uniformValues("u_Saturation").contains("2.0"));
        assertTrue(RecordingGLES20.uniformValues("u_Contrast").contains("0.4"));
        oil.setSaturation(50);
        oil.setIntensity(50);
        draw(oil);
        assertTrue(RecordingGLES20.uniformValues("u_Saturation").contains("1.0"));
        assertTrue(RecordingGLES20.uniformValues("u_Contrast").contains("1.0"));
    }

    @Test
    public void extensionsPickTheChainAndBothChainsRun() {
        // With the flag off, the factory returns the two-stage group, and position 7 (POP 1)
        // delegates to the fallback group.
        assertTrue(GlFilterFactory.createFilter(context, 2f) instanceof DualStageGroup);
        assertTrue(((ObamaFilter) build(context, 7)).delegate instanceof ObamaFallbackFilterGroup);

        GPUImageFilter.isSupportGLExtensions = true;
        // With the flag on, both switch: the factory returns the three-stage group and POP 1
        // delegates to ObamaFilterGroup.
        assertTrue(GlFilterFactory.createFilter(context, 2f) instanceof ThreeStageGroup);
        assertTrue(((ObamaFilter) build(context, 7)).delegate instanceof ObamaFilterGroup);
        // Runs every style once with the flag on, so the extension chains must also build,
        // prepare, draw and destroy without throwing.
        for (int position = 0; position < NAMES.length; position++) {
            AdjustableFilterGroup filter = build(context, position);
            prepare(filter);
            draw(filter);
            filter.destroy();
        }
    }
}
