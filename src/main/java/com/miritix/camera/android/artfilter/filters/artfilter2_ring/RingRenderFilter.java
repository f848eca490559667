/*
 * Renders the ring effect as four GPU passes through three offscreen framebuffer and texture
 * pairs. onDraw sends the input through smoothFilter into stage 1 and the same input through the
 * exposure filter into stage 2. It blends both into stage 3 with the two-input filter, then draws
 * stage 3 through the vamvaki lookup filter into the framebuffer set by
 * setLastOutputFramebufferId. init, initialized and size changes go to all four children.
 * onDestroy releases the smooth, tone and lookup children plus the stage buffers, and the stage
 * arrays hold -1 until onOutputSizeChanged fills them.
 */
package com.miritix.camera.android.artfilter.filters.artfilter2_ring;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.AdjustableFilter;
import com.miritix.camera.android.artfilter.filters.common.ExposureFilter;
import com.miritix.camera.android.artfilter.filters.common.LookupFilter;
import com.miritix.camera.android.artfilter.filters.common.MultiPassFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.TwoInputSizeFilter;
import com.miritix.camera.android.artfilter.utils.GlFilterFactory;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.sq.magic.camera.R;

import java.nio.FloatBuffer;

public class RingRenderFilter extends AdjustableFilter {

    public MultiPassFilterGroup smoothFilter ;
    public ExposureFilter toneFilter;
    public TwoInputSizeFilter mixFilter;
    public LookupFilter vamvakiFilter;

    /**
     * One-element arrays suit the int[] plus offset GL delete calls. Here -1 means no object, and
     * onDestroy writes it back after deleting.
     */
    public int[] stage1Framebuffers = {-1};
    public int[] stage1Textures = {-1};

    public int[] stage2Framebuffers = {-1};
    public int[] stage2Textures = {-1};

    public int[] stage3Framebuffers = {-1};
    public int[] stage3Textures = {-1};

    public RingRenderFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        smoothFilter = GlFilterFactory.createFilter(context, 1.0f);
        toneFilter = new ExposureFilter(context, -4.0f, 1.0f);
        mixFilter = new TwoInputSizeFilter(context);
        vamvakiFilter = new LookupFilter(context, R.drawable.artfilter_vamvaki);
        // The lookup filter that draws the final pass is set as this filter's adjuster.
        setAdjuster(vamvakiFilter);
    }

    /**
     * Any value other than -1 is bound as a framebuffer name by the final pass in onDraw.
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
        if(vamvakiFilter != null){
            vamvakiFilter.onDestroy();
        }

        // Every delete is skipped when the slot already holds -1 and resets it afterward, so
        // repeated onDestroy calls issue no further GL deletes for these buffers.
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
        // Clearing to transparent black each frame keeps the previous frame out of any area this
        // pass leaves undrawn.
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        // The multi-pass group is told its output target explicitly in addition to the binding
        // above.
        smoothFilter.setOutputFramebuffer(stage1Framebuffers[0]);
        smoothFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage2Framebuffers[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        // Reads the original textureId, not stage 1, so the exposure result is an independent
        // branch of the same input.
        toneFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage3Framebuffers[0]);
        // Stage 1 is the second input and stage 2 the main one. This filter's rotation and flip
        // flags go with the second texture.
        mixFilter.setTexture2(stage1Textures[0], mRotation, mFlipHorizontal, mFlipVertical);
        // The stage 3 framebuffer stays bound until the final-pass binding below replaces it.
        mixFilter.onDraw(stage2Textures[0], cubeBuffer, textureBuffer);

        // final pass goes to the given output framebuffer, or to the default one
        if (mArtFilterLastOutputFramBufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mArtFilterLastOutputFramBufferId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // The viewport is reset for the final target, which is assumed to match mOutputWidth by
        // mOutputHeight.
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        // The lookup pass reads the stage 3 blend and writes to the framebuffer chosen above.
        vamvakiFilter.onDraw(stage3Textures[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        smoothFilter.onInit();
        toneFilter.onInit();
        mixFilter.onInit();
        vamvakiFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        smoothFilter.onInitialized();
        toneFilter.onInitialized();
        mixFilter.onInitialized();
        vamvakiFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);

        // Children are resized before the stage buffers so their size-based state matches the
        // textures created below.
        smoothFilter.onOutputSizeChanged(width, height);
        toneFilter.onOutputSizeChanged(width, height);
        mixFilter.onOutputSizeChanged(width, height);
        vamvakiFilter.onOutputSizeChanged(width, height);

        // All three stages are allocated at the output size used by onDraw's viewports. Only stage
        // 1 gets the isSupportGLExtensions flag.
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage1Framebuffers, stage1Textures,isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage2Framebuffers, stage2Textures);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage3Framebuffers, stage3Textures);
    }

}
