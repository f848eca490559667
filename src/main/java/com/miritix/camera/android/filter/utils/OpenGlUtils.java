/*
 * Static GL helpers: texture and program loading pass through to GPUImage's OpenGlUtils with small
 * defaults, and bindFrameBufferToTexture builds an offscreen target. All of them issue GL calls,
 * so they must run on a thread with a current GL context.
 */
package com.miritix.camera.android.filter.utils;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * Texture, program and framebuffer helpers. Texture and program loading hand on to GPUImage's.
 */
public class OpenGlUtils {
    /**
     * ImageFilterSession holds this as its textureId before the first upload and after release.
     */
    public static final int NO_TEXTURE = -1;
    /** GL_HALF_FLOAT_OES: texel type of the framebuffers made with the extension. */
    public static final int GL_HALF_FLOAT_OES = 0x8D61;

    /**
     * The two-argument form recycles the bitmap after the upload.
     */
    public static int loadTexture(Bitmap bitmap, int usedTexId) {
        return loadTexture(bitmap, usedTexId, true);
    }

    public static int loadTexture(Bitmap bitmap, int usedTexId, boolean recycle) {
        return jp.co.cyberagent.android.gpuimage.util.OpenGlUtils.loadTexture(bitmap, usedTexId, recycle);
    }

    public static int loadProgram(String vertexSource, String fragmentSource) {
        // Null sources return 0 without calling the library; 0 is never a valid GL program name,
        // so callers can test against it.
        if (vertexSource == null || fragmentSource == null) {
            return 0;
        }
        return jp.co.cyberagent.android.gpuimage.util.OpenGlUtils.loadProgram(vertexSource, fragmentSource);
    }

    public static void bindFrameBufferToTexture(int width, int height, int[] frameBuffers, int[] frameBufferTextures) {
        bindFrameBufferToTexture(width, height, frameBuffers, frameBufferTextures, false);
    }

    /**
     * (Re)creates one framebuffer with an RGBA texture of width x height attached and writes the
     * ids into [0]. With extension the texture holds half floats.
     */
    public static void bindFrameBufferToTexture(int width, int height, int[] frameBuffers, int[] frameBufferTextures,
                                                boolean extension) {
        // Existing ids are deleted first, so calling again on a resize replaces the pair instead
        // of leaking it; both arrays need at least one slot.
        if (frameBuffers[0] > 0) {
            GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
        }
        if (frameBufferTextures[0] > 0) {
            GLES20.glDeleteTextures(1, frameBufferTextures, 0);
        }
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        GLES20.glGenTextures(1, frameBufferTextures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                extension ? GL_HALF_FLOAT_OES : GLES20.GL_UNSIGNED_BYTE, null);
        // Linear filtering with edge clamping; GLES 2.0 allows sizes that are not powers of two
        // only with clamping and no mipmaps.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                frameBufferTextures[0], 0);
        // Both bindings are reset to 0, so later draws go to the default framebuffer until a
        // caller binds this one.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
