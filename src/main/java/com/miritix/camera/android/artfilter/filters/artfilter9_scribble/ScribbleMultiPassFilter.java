/*
 * Runs seven draws per frame through six private framebuffers and one external target. Stage 1
 * runs a GlFilterFactory group on the input into stage 1, stage 2 runs an ExposureFilter on the
 * same input into stage 2, stage 3 merges 2 with 1, and stage 4 runs ScribbleFilter on that merge;
 * stages 5 and 6 repeat the factory-group and exposure pair on stage 4, and stage 7 merges 6 with
 * 5 into the framebuffer given by setOutputTextures. Lifecycle calls go to all seven sub-filters,
 * and onOutputSizeChanged must run before onDraw so the stage buffers exist.
 */
package com.miritix.camera.android.artfilter.filters.artfilter9_scribble;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.filters.common.ExposureFilter;
import com.miritix.camera.android.artfilter.filters.common.MultiPassFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.TwoInputSizeFilter;
import com.miritix.camera.android.artfilter.utils.GlFilterFactory;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.sq.magic.camera.R;

import java.nio.FloatBuffer;

/**
 * 多通道滤镜：依次经过六个帧缓冲处理，
 * 最后一步输出到外部设置的帧缓冲。
 */
public class ScribbleMultiPassFilter extends GPUImageFilter {

    /**
     * Stage 2 filter; it reads the original input texture, not the stage 1 result.
     */
    public ExposureFilter toneFilter;
    /**
     * Stage 1 group; it is handed stage1Framebuffer as its output target rather than relying only
     * on the bind before it.
     */
    public MultiPassFilterGroup leftBlurFilter;
    /**
     * Stage 3 merger: main input stage 2, second input stage 1.
     */
    public TwoInputSizeFilter textureOverlayFilter;
    /**
     * Stage 4 filter, built with the fabric drawable resource id; it reads the stage 3 result.
     */
    public ScribbleFilter fabricFilter;
    /**
     * Stage 5 group; like stage 1 it gets its target through setOutputFramebuffer, here
     * stage5Framebuffer.
     */
    public final MultiPassFilterGroup secondBlurFilter;
    /**
     * Stage 6 filter; it reads the stage 4 result, as stage 5 does.
     */
    public final ExposureFilter secondToneFilter;
    /**
     * Stage 7 merger: main input stage 6, second input stage 5, written to outputTextures[0].
     */
    public final TwoInputSizeFilter secondOverlayFilter;

    //6个帧缓冲（FrameBuffer）
    public int[] stage1Framebuffer = {-1};
    /**
     * One-element arrays so OpenGlUtils can write the generated id in place; -1 marks not yet
     * created, which onDestroy checks before deleting.
     */
    public int[] stage2Framebuffer = {-1};
    public int[] stage3Framebuffer = {-1};
    public int[] stage4Framebuffer = {-1};
    public int[] stage5Framebuffer = {-1};
    public int[] stage6Framebuffer = {-1};


    /**
     * Each texture is attached to the framebuffer with the same number in onOutputSizeChanged;
     * later stages read earlier results through these ids.
     */
    public int[] stage1Texture = {-1};
    public int[] stage2Texture = {-1};
    public int[] stage3Texture = {-1};
    public int[] stage4Texture = {-1};
    public int[] stage5Texture = {-1};
    public int[] stage6Texture = {-1};
    //最终输出的帧缓冲
    public int[] outputTextures;

    public ScribbleMultiPassFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");

        leftBlurFilter = GlFilterFactory.createFilter(context, 2f);
        toneFilter = new ExposureFilter(context, -4f, 1f);
        textureOverlayFilter = new TwoInputSizeFilter(context, 3f);
        fabricFilter = new ScribbleFilter(context, R.drawable.artfilter_fabric);

        secondBlurFilter = GlFilterFactory.createFilter(context, 2f);
        secondToneFilter = new ExposureFilter(context, -4f, 1f);

        secondOverlayFilter = new TwoInputSizeFilter(context, 2f);
    }

    /**
     * Element 0 is bound as a framebuffer in stage 7, so it must be set before the first onDraw; a
     * null array there throws NullPointerException.
     */
    public void setOutputTextures(int[] outputTextures) {
        this.outputTextures = outputTextures;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //各种销毁
        if (leftBlurFilter != null) {
            leftBlurFilter.onDestroy();
        }

        if (toneFilter != null) {
            toneFilter.onDestroy();
        }

        if (textureOverlayFilter != null) {
            textureOverlayFilter.onDestroy();
        }

        if (fabricFilter != null) {
            fabricFilter.onDestroy();
        }

        if (secondBlurFilter != null) {
            secondBlurFilter.onDestroy();
        }

        if (secondToneFilter != null) {
            secondToneFilter.onDestroy();
        }

        if (secondOverlayFilter != null) {
            secondOverlayFilter.onDestroy();
        }
        //各种 缓冲纹理 销毁
        if (stage1Framebuffer[0] != -1) {
            // The array length is 1, so only element 0 is deleted; resetting it to -1 makes a
            // repeated onDestroy skip the delete.
            GLES20.glDeleteFramebuffers(stage1Framebuffer.length, stage1Framebuffer, 0);
            stage1Framebuffer[0] = -1;
        }
        if (stage2Framebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(stage2Framebuffer.length, stage2Framebuffer, 0);
            stage2Framebuffer[0] = -1;
        }
        if (stage3Framebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(stage3Framebuffer.length, stage3Framebuffer, 0);
            stage3Framebuffer[0] = -1;
        }
        if (stage4Framebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(stage4Framebuffer.length, stage4Framebuffer, 0);
            stage4Framebuffer[0] = -1;
        }
        if (stage5Framebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(stage5Framebuffer.length, stage5Framebuffer, 0);
            stage5Framebuffer[0] = -1;
        }
        if (stage6Framebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(stage6Framebuffer.length, stage6Framebuffer, 0);
            stage6Framebuffer[0] = -1;
        }
        //贴图
        if (stage1Texture[0] != -1) {
            // Textures are deleted after their framebuffers, with the same -1 reset.
            GLES20.glDeleteTextures(stage1Texture.length, stage1Texture, 0);
            stage1Texture[0] = -1;
        }
        if (stage2Texture[0] != -1) {
            GLES20.glDeleteTextures(stage2Texture.length, stage2Texture, 0);
            stage2Texture[0] = -1;
        }
        if (stage3Texture[0] != -1) {
            GLES20.glDeleteTextures(stage3Texture.length, stage3Texture, 0);
            stage3Texture[0] = -1;
        }
        if (stage4Texture[0] != -1) {
            GLES20.glDeleteTextures(stage4Texture.length, stage4Texture, 0);
            stage4Texture[0] = -1;
        }
        if (stage5Texture[0] != -1) {
            GLES20.glDeleteTextures(stage5Texture.length, stage5Texture, 0);
            stage5Texture[0] = -1;
        }
        if (stage6Texture[0] != -1) {
            GLES20.glDeleteTextures(stage6Texture.length, stage6Texture, 0);
            stage6Texture[0] = -1;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        /**
         * Stage 1
         */
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage1Framebuffer[0]);
        // The viewport matches the output size because every stage texture was allocated at width
        // x height in onOutputSizeChanged.
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        // Clearing to transparent black keeps the previous frame's contents out of this stage.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        //设置滤镜组的输出帧缓冲
        leftBlurFilter.setOutputFramebuffer(stage1Framebuffer[0]);
        // The group's final pass writes into stage1Texture because stage1Framebuffer was set as
        // its output just above.
        leftBlurFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        //解绑
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        /**
         * stage 2
         */
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage2Framebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Reads textureId, the unprocessed input, so stages 1 and 2 are two branches from the same
        // source.
        toneFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        /**
         * stage 3  TwoInputSizeFilter 滤镜调用
         * 和第一个滤镜 合并在一起
         */
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage3Framebuffer[0]);
        // No viewport call here; the output-size viewport from stage 2 is still in effect.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        //使用 两个 input
        textureOverlayFilter.setTexture2(stage1Texture[0], mRotation, mFlipHorizontal, mFlipVertical);
        // The stage 2 texture is the main input and stage 1 the second one, set through
        // setTexture2 just before, with this filter's own rotation and flip.
        textureOverlayFilter.onDraw(stage2Texture[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        /**
         * stage 4  fabricFilter
         */
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage4Framebuffer[0]);
        // The viewport is reset to the output size before the fabric pass.
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        // Reads stage3Texture, the merge of the two branches.
        fabricFilter.onDraw(stage3Texture[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        /******************************************************/

        /**
         * stage 5 输出到 stage5 帧缓冲
         */
        secondBlurFilter.setOutputFramebuffer(stage5Framebuffer[0]);
        // Reads stage4Texture; no bind comes before this call, so the group's own output target
        // decides where it draws.
        secondBlurFilter.onDraw(stage4Texture[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        /**
         * stage 6
         */
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage6Framebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Also reads stage4Texture, so stages 5 and 6 branch from one source, as stages 1 and 2
        // did.
        secondToneFilter.onDraw(stage4Texture[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        /**
         * stage 7 合并 stage5 与 stage6 的结果，输出到外部帧缓冲
         */
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputTextures[0]);
        // outputTextures[0] is the only place the result leaves this filter; nothing is unbound
        // afterwards, so it stays bound when onDraw returns.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The same order as stage 3: the exposure result (stage 6) is the main input and the group
        // result (stage 5) the second.
        secondOverlayFilter.setTexture2(stage5Texture[0], mRotation, mFlipHorizontal, mFlipVertical);
        secondOverlayFilter.onDraw(stage6Texture[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        // Each sub-filter is initialised right after this filter, in construction order.
        super.onInit();
        leftBlurFilter.onInit();
        toneFilter.onInit();
        textureOverlayFilter.onInit();
        fabricFilter.onInit();
        secondBlurFilter.onInit();
        secondToneFilter.onInit();
        secondOverlayFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Same order as onInit, so every child has finished onInit before any onInitialized runs.
        leftBlurFilter.onInitialized();
        toneFilter.onInitialized();
        textureOverlayFilter.onInitialized();
        fabricFilter.onInitialized();
        secondBlurFilter.onInitialized();
        secondToneFilter.onInitialized();
        secondOverlayFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        // Each sub-filter gets the new size before the six stage buffers are reallocated at it.
        super.onOutputSizeChanged(width, height);
        leftBlurFilter.onOutputSizeChanged(width, height);
        toneFilter.onOutputSizeChanged(width, height);
        textureOverlayFilter.onOutputSizeChanged(width, height);
        fabricFilter.onOutputSizeChanged(width, height);
        secondBlurFilter.onOutputSizeChanged(width, height);
        secondToneFilter.onOutputSizeChanged(width, height);
        secondOverlayFilter.onOutputSizeChanged(width, height);
        //stage1 、stage5 传入扩展支持标志
        //绑定 FrameBuffer
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage1Framebuffer, stage1Texture,
                GPUImageFilter.isSupportGLExtensions);
        // Stages 2, 3, 4 and 6 use the overload without the extensions flag; only stages 1 and 5,
        // the two factory-group targets, pass GPUImageFilter.isSupportGLExtensions.
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage2Framebuffer, stage2Texture);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage3Framebuffer, stage3Texture);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage4Framebuffer, stage4Texture);
        // Stage 5 gets the same extensions flag as stage 1.
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage5Framebuffer, stage5Texture,
                GPUImageFilter.isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage6Framebuffer, stage6Texture);
    }

}
