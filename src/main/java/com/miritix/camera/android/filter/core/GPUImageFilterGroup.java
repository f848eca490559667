/*
 * Draws a chain of filters through offscreen framebuffers. onOutputSizeChanged makes one
 * framebuffer with a colour texture for every pass but the last, and onDraw binds them in turn,
 * feeding each pass the texture of the pass before. Init, destroy and size changes go to the
 * direct children, which pass them on when they are groups. Drawing walks the flattened list, so
 * this group never calls a nested group's own onDraw. Adding or removing filters rebuilds the
 * flattened list but not the framebuffers, which follow only the next onOutputSizeChanged.
 */
package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.filter.utils.TextureRotationUtil;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after another. Nested groups are flattened into mMergedFilters; pass i
 * draws into mFrameBuffers[i] and pass i+1 reads mFrameBufferTextures[i]. The last pass draws into
 * frameBufferBaseId (0, the default framebuffer, unless set).
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    /**
     * The list given to the constructor is used itself, not copied.
     */
    public List<GPUImageFilter> mFilters;
    public List<GPUImageFilter> mMergedFilters = new ArrayList<>();
    public int[] mFrameBuffers;
    public int[] mFrameBufferTextures;
    public int frameBufferBaseId;
    /** Whether the intermediate framebuffers hold half floats. */
    public boolean isExtension;
    /**
     * Unflipped texture coordinates for the middle passes and for the last pass of an odd-length
     * chain.
     */
    public final FloatBuffer mGLTextureBuffer = toBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);

    public GPUImageFilterGroup() {
        this(null);
    }

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mFilters = filters != null ? filters : new ArrayList<GPUImageFilter>();
        updateMergedFilters();
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        mFilters.add(filter);
        updateMergedFilters();
    }

    public void removeFilter(GPUImageFilter filter) {
        // A removed filter is not destroyed here and stays initialized.
        if (mFilters.remove(filter)) {
            updateMergedFilters();
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : mFilters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        // Framebuffers are freed before the children, and destroy has already deleted the group's
        // own program by the time onDestroy runs.
        destroyFramebuffers();
        for (GPUImageFilter filter : mFilters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    public void destroyFramebuffers() {
        if (mFrameBufferTextures != null) {
            GLES20.glDeleteTextures(mFrameBufferTextures.length, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The old framebuffers are deleted first, so no textures of the previous size stay
        // allocated.
        destroyFramebuffers();
        for (GPUImageFilter filter : mFilters) {
            filter.onOutputSizeChanged(width, height);
        }
        // One framebuffer for each pass except the last: 3 merged filters give 2, and an empty
        // group gives 0.
        int count = mMergedFilters.size() - 1;
        if (count < 0) {
            count = 0;
        }
        mFrameBuffers = new int[count];
        mFrameBufferTextures = new int[count];
        int[] frameBuffer = new int[1];
        int[] texture = new int[1];
        for (int i = 0; i < count; i++) {
            frameBuffer[0] = 0;
            texture[0] = 0;
            // isExtension picks the half-float format, and only takes effect if it is set before
            // this runs.
            OpenGlUtils.bindFrameBufferToTexture(width, height, frameBuffer, texture, isExtension);
            mFrameBuffers[i] = frameBuffer[0];
            mFrameBufferTextures[i] = texture[0];
        }
    }

    @Override
    public void onCameraSizeChanged(int width, int height) {
        super.onCameraSizeChanged(width, height);
        for (GPUImageFilter filter : mFilters) {
            filter.onCameraSizeChanged(width, height);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        // Nothing is drawn until onOutputSizeChanged has made the framebuffers; the group's own
        // program is never bound here.
        if (!isInitialized() || mFrameBuffers == null || mFrameBufferTextures == null) {
            return;
        }
        int size = mMergedFilters.size();
        int previousTexture = textureId;
        for (int i = 0; i < size; i++) {
            GPUImageFilter filter = mMergedFilters.get(i);
            boolean isNotLast = i < size - 1;
            // Intermediate passes draw into their own framebuffer and the last pass into
            // frameBufferBaseId.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, isNotLast ? mFrameBuffers[i] : frameBufferBaseId);
            if (isNotLast) {
                // Only sets the clear colour to transparent black; no clear is issued in this
                // loop, so each pass overwrites its framebuffer.
                GLES20.glClearColor(0, 0, 0, 0);
            }
            if (i == 0) {
                // Only the first pass uses the caller's vertex and texture coordinates, so
                // rotation and flips apply there alone.
                filter.onDraw(previousTexture, cubeBuffer, textureBuffer);
            } else if (i == size - 1) {
                // The last pass uses the flipped coordinates when the pass count is even: with 2
                // passes it samples flipped, with 3 unflipped.
                filter.onDraw(previousTexture, mGLCubeBuffer, size % 2 == 0 ? mGLTextureFlipBuffer : mGLTextureBuffer);
            } else {
                filter.onDraw(previousTexture, mGLCubeBuffer, mGLTextureBuffer);
            }
            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferBaseId);
                // After each intermediate pass frameBufferBaseId is bound again, and the next pass
                // reads this pass's texture.
                previousTexture = mFrameBufferTextures[i];
            }
        }
    }

    /**
     * Rebuilt from scratch and recursively, so groups are flattened at any depth; a nested group's
     * own program and framebuffers are bypassed.
     */
    public void updateMergedFilters() {
        mMergedFilters.clear();
        for (GPUImageFilter filter : mFilters) {
            if (filter instanceof GPUImageFilterGroup) {
                GPUImageFilterGroup group = (GPUImageFilterGroup) filter;
                group.updateMergedFilters();
                mMergedFilters.addAll(group.mMergedFilters);
            } else {
                mMergedFilters.add(filter);
            }
        }
    }
}
