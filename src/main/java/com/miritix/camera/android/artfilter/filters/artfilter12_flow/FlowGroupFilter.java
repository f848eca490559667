/*
 * Renders three passes per frame inside one filter. firstFilter draws the input texture into the
 * first offscreen framebuffer, and blurFilter draws it into the second. blendFilter then draws the
 * second result, with the first as its second texture, into the final target. The final target is
 * the id set through setLastOutputFramebufferId, or the default framebuffer when it is -1. Both
 * offscreen targets are created in onOutputSizeChanged, so a size must be set before the first
 * draw. onDestroy frees the child filters and the GL objects.
 */
package com.miritix.camera.android.artfilter.filters.artfilter12_flow;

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

public class FlowGroupFilter extends AdjustableFilter {

    public MultiPassFilterGroup firstFilter;
    public ExposureFilter blurFilter;
    public TwoInputSizeFilter blendFilter;
    /**
     * These are one-element arrays because the GL generate and delete calls take arrays. -1 marks
     * an object that was never created, and onDestroy checks for it before deleting.
     */
    public int[] firstFramebuffers = new int[]{-1};
    public int[] firstTextures = new int[]{-1};
    public int[] secondFramebuffers = new int[]{-1};
    public int[] secondTextures = new int[]{-1};

    public FlowGroupFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        firstFilter = GlFilterFactory.createFilter(context, 2.0f);
        blurFilter = new ExposureFilter(context, -4.0f, 1.0f);
        blendFilter = new TwoInputSizeFilter(context, 3.0f);
    }

    /**
     * The id is kept for every later draw until it is changed again. Passing -1 sends the final
     * pass back to the default framebuffer.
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
        if (firstFramebuffers[0] != -1) {
            GLES20.glDeleteFramebuffers(firstFramebuffers.length, firstFramebuffers, 0);
            firstFramebuffers[0] = -1;
        }
        if (secondFramebuffers[0] != -1) {
            GLES20.glDeleteFramebuffers(secondFramebuffers.length, secondFramebuffers, 0);
            secondFramebuffers[0] = -1;
        }
        if (firstTextures[0] != -1) {
            GLES20.glDeleteTextures(firstTextures.length, firstTextures, 0);
            firstTextures[0] = -1;
        }
        if (secondTextures[0] != -1) {
            GLES20.glDeleteTextures(secondTextures.length, secondTextures, 0);
            secondTextures[0] = -1;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Each offscreen pass binds its target, sets the viewport to the output size and clears
        // the target before drawing.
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
        // blurFilter reads the original input texture, not the first pass's result, so the two
        // offscreen textures are separate renders of the same frame.
        blurFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        // The blend draws straight into this target. No clear is made here, and the viewport from
        // the second pass, which is the full output size, stays in effect.
        if (mArtFilterLastOutputFramBufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mArtFilterLastOutputFramBufferId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        // The first pass's texture becomes the blend's second input, with this filter's rotation
        // and flip flags. The second pass's texture is its main input.
        blendFilter.setTexture2(firstTextures[0], mRotation, mFlipHorizontal, mFlipVertical);
        blendFilter.onDraw(secondTextures[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Each child is initialized after this filter's own program.
        firstFilter.onInit();
        blurFilter.onInit();
        blendFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        firstFilter.onInitialized();
        blurFilter.onInitialized();
        blendFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        firstFilter.onOutputSizeChanged(width, height);
        blurFilter.onOutputSizeChanged(width, height);
        blendFilter.onOutputSizeChanged(width, height);
        // Reallocating on every size change keeps the targets the same size as the viewports set
        // in onDraw. Only the first target is given the extensions flag.
        OpenGlUtils.bindFrameBufferToTexture(width, height, firstFramebuffers, firstTextures, GPUImageFilter.isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height, secondFramebuffers, secondTextures);

    }
}
