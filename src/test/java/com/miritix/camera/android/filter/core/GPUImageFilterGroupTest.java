/*
 * Checks how GPUImageFilterGroup chains its passes, using the RecordingGLES20 shadow to see which
 * framebuffer is bound at each draw. A nested group's filters run as separate passes of the outer
 * group. Every pass but the last draws into one of the group's framebuffers, and the next pass
 * reads that framebuffer's texture. The last pass draws into frameBufferBaseId. No framebuffers
 * exist before onOutputSizeChanged, so a draw before then does nothing.
 */
package com.miritix.camera.android.filter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.FloatBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class GPUImageFilterGroupTest {

    /** Notes the texture it was given and the framebuffer bound when it drew. */
    static class Probe extends GPUImageFilter {
        /**
         * The value -1 means the probe never drew.
         */
        int input = -1;
        int target = -1;

        @Override
        public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
            input = textureId;
            // Reads the framebuffer that the shadow recorded as bound when this pass drew.
            target = RecordingGLES20.boundFramebuffer;
        }
    }

    @Test
    public void eachPassHandsItsFramebufferTextureToTheNextAndTheLastDrawsIntoTheGroupTarget() {
        Probe first = new Probe();
        Probe second = new Probe();
        Probe last = new Probe();
        GPUImageFilterGroup nested = new GPUImageFilterGroup();
        nested.addFilter(second);
        nested.addFilter(last);
        GPUImageFilterGroup group = new GPUImageFilterGroup(null);
        group.addFilter(first);
        group.addFilter(nested);

        group.init();
        group.onDraw(5, group.mGLCubeBuffer, group.mGLTextureFlipBuffer);
        assertEquals("no framebuffers before a size is set, so nothing draws", -1, first.input);

        group.onOutputSizeChanged(64, 32);
        // Three passes need two intermediate framebuffers, so the nested group's two filters are
        // counted separately.
        assertEquals(2, group.mFrameBuffers.length);
        // A distinct id for the last pass's target, so that it cannot be mistaken for one of the
        // group's own framebuffers.
        group.frameBufferBaseId = 9;
        group.onDraw(5, group.mGLCubeBuffer, group.mGLTextureFlipBuffer);

        assertEquals(5, first.input);
        assertEquals(group.mFrameBuffers[0], first.target);
        assertEquals(group.mFrameBufferTextures[0], second.input);
        assertEquals(group.mFrameBuffers[1], second.target);
        assertNotEquals(group.mFrameBuffers[0], group.mFrameBuffers[1]);
        assertEquals(group.mFrameBufferTextures[1], last.input);
        assertEquals(9, last.target);

        group.destroy();
        // destroy frees the framebuffers and sets the array to null.
        assertEquals(null, group.mFrameBuffers);
    }
}
