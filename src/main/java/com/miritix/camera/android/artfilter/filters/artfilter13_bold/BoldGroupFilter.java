/*
 * Renders four passes per frame. firstFilter and blurFilter each draw the input texture into their
 * own offscreen framebuffer. blendFilter combines the second result with the first into a third
 * framebuffer, and texelFilter draws that third texture into the final target. The final target is
 * the id set through setLastOutputFramebufferId, or the default framebuffer when it is -1. All
 * three offscreen targets are allocated in onOutputSizeChanged and released in onDestroy, so a
 * size must be set before the first draw. The children follow this filter's init and size
 * callbacks in a fixed order.
 */
package com.miritix.camera.android.artfilter.filters.artfilter13_bold;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.AdjustableFilter;
import com.miritix.camera.android.artfilter.filters.common.ExposureFilter;
import com.miritix.camera.android.artfilter.filters.common.MultiPassFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.TwoInputSizeFilter;
import com.miritix.camera.android.artfilter.utils.GlFilterFactory;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class BoldGroupFilter extends AdjustableFilter {

    public MultiPassFilterGroup firstFilter;
    public ExposureFilter blurFilter;
    public TwoInputSizeFilter blendFilter;
    public TexelSizeFilter texelFilter;
    /**
     * These are one-element arrays because the GL generate and delete calls take arrays. -1 marks
     * an object that does not exist yet.
     */
    public int[] firstFramebuffers = new int[]{-1};
    public int[] firstTextures = new int[]{-1};
    public int[] secondFramebuffers = new int[]{-1};
    public int[] secondTextures = new int[]{-1};
    public int[] thirdFramebuffers = new int[]{-1};
    public int[] thirdTextures = new int[]{-1};

    public BoldGroupFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        firstFilter = GlFilterFactory.createFilter(context, 2.0f);
        blurFilter = new ExposureFilter(context, -4.0f, 1.0f);
        blendFilter = new TwoInputSizeFilter(context, 3.0f);
        texelFilter = new TexelSizeFilter(context);
    }

    /**
     * The id is used by every later draw until it is changed. Passing -1 sends the final pass to
     * the default framebuffer.
     */
    public void setLastOutputFramebufferId(int inputFramebufferId) {
        mArtFilterLastOutputFramBufferId = inputFramebufferId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (firstFilter != null) {
            firstFilter.onDestroy();
        }
        if (blurFilter != null) {
            blurFilter.onDestroy();
        }
        if (blendFilter != null) {
            blendFilter.onDestroy();
        }
        if (texelFilter != null) {
            texelFilter.onDestroy();
        }
        // Framebuffers are deleted before their textures. Each id is reset to -1, so a repeated
        // onDestroy skips the delete.
        if (firstFramebuffers[0] != -1) {
            GLES20.glDeleteFramebuffers(firstFramebuffers.length, firstFramebuffers, 0);
            firstFramebuffers[0] = -1;
        }
        if (secondFramebuffers[0] != -1) {
            GLES20.glDeleteFramebuffers(secondFramebuffers.length, secondFramebuffers, 0);
            secondFramebuffers[0] = -1;
        }
        if (thirdFramebuffers[0] != -1) {
            GLES20.glDeleteFramebuffers(thirdFramebuffers.length, thirdFramebuffers, 0);
            thirdFramebuffers[0] = -1;
        }

        if (firstTextures[0] != -1) {
            GLES20.glDeleteTextures(firstTextures.length, firstTextures, 0);
            firstTextures[0] = -1;
        }
        if (secondTextures[0] != -1) {
            GLES20.glDeleteTextures(secondTextures.length, secondTextures, 0);
            secondTextures[0] = -1;
        }
        if (thirdTextures[0] != -1) {
            GLES20.glDeleteTextures(thirdTextures.length, thirdTextures, 0);
            thirdTextures[0] = -1;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The first two passes each bind their target, set the viewport to the output size and
        // clear it before drawing.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, firstFramebuffers[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // firstFilter is handed this framebuffer explicitly, instead of relying only on the
        // binding made above.
        firstFilter.setOutputFramebuffer(firstFramebuffers[0]);
        firstFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, secondFramebuffers[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // blurFilter reads the original input texture, not firstFilter's output.
        blurFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // This pass keeps the viewport set for the second pass, which is the same output size, and
        // draws without a clear first.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, thirdFramebuffers[0]);
        // The first texture is the blend's second input, with this filter's rotation and flip
        // flags. The second texture is its main input.
        blendFilter.setTexture2(firstTextures[0], mRotation, mFlipHorizontal, mFlipVertical);
        blendFilter.onDraw(secondTextures[0], cubeBuffer, textureBuffer);

        // Only the last pass writes to the caller's target. The three earlier results stay in this
        // filter's own textures.
        if (mArtFilterLastOutputFramBufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mArtFilterLastOutputFramBufferId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        // texelFilter reads the blended third texture. It works out its texel size from its own
        // output size, which onOutputSizeChanged set to match.
        texelFilter.onDraw(thirdTextures[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        firstFilter.onInit();
        blurFilter.onInit();
        blendFilter.onInit();
        texelFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        firstFilter.onInitialized();
        blurFilter.onInitialized();
        blendFilter.onInitialized();
        texelFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        firstFilter.onOutputSizeChanged(width, height);
        blurFilter.onOutputSizeChanged(width, height);
        blendFilter.onOutputSizeChanged(width, height);
        texelFilter.onOutputSizeChanged(width, height);
        // Reallocating on every size change keeps all three targets the same size as the viewports
        // set in onDraw. Only the first target is given the extensions flag.
        OpenGlUtils.bindFrameBufferToTexture(width, height, firstFramebuffers, firstTextures, GPUImageFilter.isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height, secondFramebuffers, secondTextures);
        OpenGlUtils.bindFrameBufferToTexture(width, height, thirdFramebuffers, thirdTextures);
    }
}
