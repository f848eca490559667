/*
 * Renders the oil effect as four GPU passes through three offscreen framebuffer and texture pairs.
 * onDraw sends the input through smoothFilter into stage 1. It then sends the same input through
 * the exposure filter into stage 2, and blends stage 2 with stage 1 into stage 3 through the
 * two-input filter. Last, it draws stage 3 through the texel-size filter into the framebuffer set
 * by setLastOutputFramebufferId. onDraw binds whatever ids the stage arrays hold, and they stay -1
 * until onOutputSizeChanged passes them to OpenGlUtils.bindFrameBufferToTexture.
 */
package com.miritix.camera.android.artfilter.filters.artfilter1_oil;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.AdjustableFilter;
import com.miritix.camera.android.artfilter.filters.common.ExposureFilter;
import com.miritix.camera.android.artfilter.filters.common.MultiPassFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.TwoInputSizeFilter;
import com.miritix.camera.android.artfilter.utils.GlFilterFactory;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class OilRenderFilter extends AdjustableFilter {

    /**
     * These four children are not added to any group here, so this filter forwards every lifecycle
     * call to them itself.
     */
    public MultiPassFilterGroup smoothFilter;
    public ExposureFilter toneFilter;
    public TwoInputSizeFilter mixFilter;
    public TexelSizeFilter texelFilter;

    /**
     * One-element arrays match the int[] plus offset form the GL delete calls take. A value of -1
     * means no object, and onDestroy restores it after deleting.
     */
    public int[] stage1Framebuffers = {-1};
    public int[] stage1Textures = {-1};

    public int[] stage2Framebuffers = {-1};
    public int[] stage2Textures = {-1};

    public int[] stage3Framebuffers = {-1};
    public int[] stage3Textures = {-1};


    public OilRenderFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        smoothFilter = GlFilterFactory.createFilter(context, 2.0f);
        toneFilter = new ExposureFilter(context, -4.0f, 1.0f);
        mixFilter = new TwoInputSizeFilter(context);
        texelFilter = new TexelSizeFilter(context);
    }

    /**
     * Any value other than -1 is bound as a framebuffer name by the final pass of onDraw.
     */
    public void setLastOutputFramebufferId(int frameBufferId) {
        mArtFilterLastOutputFramBufferId = frameBufferId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smoothFilter != null) {
            smoothFilter.onDestroy();
        }

        if (toneFilter != null) {
            toneFilter.onDestroy();
        }

        if (mixFilter != null) {
            mixFilter.onDestroy();
        }

        if (texelFilter != null) {
            texelFilter.onDestroy();
        }

        // Each delete is guarded by the -1 sentinel and puts the sentinel back, so a second
        // onDestroy issues no GL deletes for these buffers.
        if (stage1Framebuffers[0] != -1) {
            GLES20.glDeleteFramebuffers(stage1Framebuffers.length, stage1Framebuffers, 0);
            stage1Framebuffers[0] = -1;
        }
        if (stage2Framebuffers[0] != -1) {
            GLES20.glDeleteFramebuffers(stage2Framebuffers.length, stage2Framebuffers, 0);
            stage2Framebuffers[0] = -1;
        }

        if (stage3Framebuffers[0] != -1) {
            GLES20.glDeleteFramebuffers(stage3Framebuffers.length, stage3Framebuffers, 0);
            stage3Framebuffers[0] = -1;
        }

        if (stage1Textures[0] != -1) {
            GLES20.glDeleteTextures(stage1Textures.length, stage1Textures, 0);
            stage1Textures[0] = -1;
        }
        if (stage2Textures[0] != -1) {
            GLES20.glDeleteTextures(stage2Textures.length, stage2Textures, 0);
            stage2Textures[0] = -1;
        }
        if (stage3Textures[0] != -1) {
            GLES20.glDeleteTextures(stage3Textures.length, stage3Textures, 0);
            stage3Textures[0] = -1;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage1Framebuffers[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        // Clearing to 0,0,0,0 leaves transparent black wherever the pass draws nothing, instead of
        // the previous frame's pixels.
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        // smoothFilter is given stage 1 as its output target as well as having it bound, since it
        // is a multi-pass group that manages its own drawing.
        smoothFilter.setOutputFramebuffer(stage1Framebuffers[0]);
        smoothFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage2Framebuffers[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        // This pass also reads the original textureId rather than the stage 1 result, so stages 1
        // and 2 are two separate branches from the same input.
        toneFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage3Framebuffers[0]);
        // Stage 1 is the second input and stage 2 the main input. This filter's rotation and flip
        // flags go with the second texture.
        mixFilter.setTexture2(stage1Textures[0], mRotation, mFlipHorizontal, mFlipVertical);
        mixFilter.onDraw(stage2Textures[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // final pass goes to the given output framebuffer, or to the default one
        if (mArtFilterLastOutputFramBufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mArtFilterLastOutputFramBufferId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // The viewport is set again because the target may differ from the stage framebuffers,
        // though every target is assumed to be mOutputWidth by mOutputHeight.
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);

        // Reads the stage 3 blend and writes into whichever framebuffer the branch above bound.
        texelFilter.onDraw(stage3Textures[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        smoothFilter.onInit();
        toneFilter.onInit();
        mixFilter.onInit();
        texelFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        smoothFilter.onInitialized();
        toneFilter.onInitialized();
        mixFilter.onInitialized();
        texelFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);

        // Children are sized first so that size-based values, such as the texel filter's 1/width,
        // match the stage buffers created below.
        smoothFilter.onOutputSizeChanged(width, height);
        toneFilter.onOutputSizeChanged(width, height);
        mixFilter.onOutputSizeChanged(width, height);
        texelFilter.onOutputSizeChanged(width, height);

        // All three stages are allocated at the output size, matching the viewport used in onDraw.
        // Only stage 1 passes the isSupportGLExtensions flag, and stages 2 and 3 use the helper's
        // other overload.
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage1Framebuffers, stage1Textures, isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage2Framebuffers, stage2Textures);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage3Framebuffers, stage3Textures);
    }
}
