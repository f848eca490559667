/*
 * Turns its input into a chalk-drawing look in four steps, all drawn at the output size. The input
 * is blurred into stage1 and, separately, run through an exposure filter into stage2. A size-aware
 * two-input filter then merges stage2 with stage1 into stage3, and an overlay pass applies the
 * chalk drawable to stage3 and writes into the framebuffer named by outputFramebuffer.
 * setOutputFramebuffer must be called before onDraw, since onDraw reads outputFramebuffer[0] and a
 * null array throws a NullPointerException. Lifecycle calls are forwarded to the four children by
 * hand, and onOutputSizeChanged allocates the three stage targets.
 */
package com.miritix.camera.android.artfilter.filters.artfilter4_lively;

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

public class LivelyChalkFilter extends GPUImageFilter {

    /**
     * Built by GlFilterFactory from the value 2.0 and given stage1's id as its output target.
     */
    public MultiPassFilterGroup blurFilter;
    /**
     * Exposure step created with -4.0 and 1.0, run on the original input rather than on the blur.
     */
    public ExposureFilter toneFilter;
    /**
     * Takes stage2 as its first input and stage1 as its second.
     */
    public TwoInputSizeFilter blendFilter;
    /**
     * Overlays the art_filter_chalk drawable onto the blended image.
     */
    public LivelyOverlayFilter chalkTextureFilter;

    /**
     * One framebuffer and texture slot per stage; -1 marks a slot that holds nothing to delete.
     */
    public int[] stage1Framebuffer = new int[]{-1};
    public int[] stage1Texture = new int[]{-1};

    public int[] stage2Framebuffer = new int[]{-1};
    public int[] stage2Texture = new int[]{-1};

    public int[] stage3Framebuffer = new int[]{-1};
    public int[] stage3Texture = new int[]{-1};

    /**
     * Caller-owned array of which only slot 0 is read, at draw time, so a later change to that
     * slot is picked up without calling setOutputFramebuffer again.
     */
    public int[] outputFramebuffer;

    public LivelyChalkFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        blurFilter = GlFilterFactory.createFilter(context, 2.0f);
        toneFilter = new ExposureFilter(context, -4.0f, 1.0f);
        blendFilter = new TwoInputSizeFilter(context);
        chalkTextureFilter = new LivelyOverlayFilter(context, R.drawable.art_filter_chalk);
    }

    public void setOutputFramebuffer(int[] outputFramebuffer) {
        this.outputFramebuffer = outputFramebuffer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (blurFilter != null) {
            blurFilter.onDestroy();
        }

        if (toneFilter != null) {
            toneFilter.onDestroy();
        }

        if (blendFilter != null) {
            blendFilter.onDestroy();
        }

        if (chalkTextureFilter != null) {
            chalkTextureFilter.onDestroy();
        }

        // Each object is deleted only if its slot is not -1, and the slot is reset to -1 instead
        // of dropping the array, so a second onDestroy deletes nothing and the arrays remain for
        // onOutputSizeChanged.
        if (stage1Framebuffer[0] != -1) {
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

        if (stage1Texture[0] != -1) {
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
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Stage 1 blurs the input into stage1.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage1Framebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        blurFilter.setOutputFramebuffer(stage1Framebuffer[0]);
        blurFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);


        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage2Framebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Stage 2 reads textureId, not the blurred image, so blur and exposure work on the same
        // input independently.
        toneFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);


        // Stage 3 sets no viewport and relies on the one set for stage 2, which has the same size.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage3Framebuffer[0]);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The blurred image goes in as the second input with this filter's rotation and flips, and
        // the exposed image is the primary input.
        blendFilter.setTexture2(stage1Texture[0], mRotation, mFlipHorizontal, mFlipVertical);
        blendFilter.onDraw(stage2Texture[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // The caller's framebuffer is bound but not cleared here; LivelyArtFilter clears pass1
        // before it runs the group.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        chalkTextureFilter.onDraw(stage3Texture[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void onInit() {
        super.onInit();
        blurFilter.onInit();
        toneFilter.onInit();
        blendFilter.onInit();
        chalkTextureFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        blurFilter.onInitialized();
        toneFilter.onInitialized();
        blendFilter.onInitialized();
        chalkTextureFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        blurFilter.onOutputSizeChanged(width, height);
        toneFilter.onOutputSizeChanged(width, height);
        blendFilter.onOutputSizeChanged(width, height);
        chalkTextureFilter.onOutputSizeChanged(width, height);

        // Children are resized first, and only stage 1's allocation passes
        // GPUImageFilter.isSupportGLExtensions, while the other two use the shorter overload.
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage1Framebuffer, stage1Texture, GPUImageFilter.isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage2Framebuffer, stage2Texture);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage3Framebuffer, stage3Texture);
    }
}
