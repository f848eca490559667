/*
 * Draws a chain of filters in sequence, each intermediate result going to the group's own
 * framebuffers and the last one into a framebuffer chosen by the caller through
 * setOutputFramebuffer.
 */
package com.miritix.camera.android.artfilter.filters.common;

import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;

import java.nio.FloatBuffer;

/**
 * 多通道滤镜组，最后一个滤镜输出到指定的帧缓冲
 */
public class MultiPassFilterGroup extends GPUImageFilterGroup {
    /**
     * Framebuffer for the final pass; left unset it is 0, the default framebuffer.
     */
    public int outputFramebuffer;

    public MultiPassFilterGroup() {
        super(null);
    }

    public void setOutputFramebuffer(int outputFramebuffer) {
        this.outputFramebuffer = outputFramebuffer;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        // Pending tasks run first, even when drawing is then skipped because the group is not
        // initialized or its framebuffers are missing.
        if (!isInitialized() || mFrameBuffers == null || mFrameBufferTextures == null) {
            return;
        }
        if (mMergedFilters != null) {
            int size = mMergedFilters.size();
            for (int i = 0; i < size; i++) {
                GPUImageFilter filter = mMergedFilters.get(i);
                // With three filters: pass 0 draws the caller's texture into mFrameBuffers[0],
                // pass 1 reads mFrameBufferTextures[0] into mFrameBuffers[1], and pass 2 reads
                // mFrameBufferTextures[1] into outputFramebuffer.
                if (i < size - 1) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
                } else {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer);
                }
                GLES20.glClearColor(0, 0, 0, 0);

                // Only the first pass uses the caller's coordinate buffers; later passes read
                // intermediate textures with the group's own cube and flipped texture buffers.
                if (i == 0) {
                    filter.onDraw(textureId, cubeBuffer, textureBuffer);
                } else {
                    filter.onDraw(textureId, mGLCubeBuffer, mGLTextureFlipBuffer);
                }
                if (i < size - 1) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    textureId = mFrameBufferTextures[i];
                }
            }
        }
    }
}
