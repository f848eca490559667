/*
 * Runs a three-stage render pass. The input texture is drawn by a filter group from
 * GlFilterFactory into one offscreen framebuffer, then drawn again by an ExposureFilter into a
 * second one. A TwoInputSizeFilter then combines the two resulting textures into the final target.
 * Each framebuffer and texture id sits in a one-element array that starts at -1 and is only
 * allocated in onOutputSizeChanged, so a size change must come before the first onDraw. The final
 * target is the id given to setFramebufferId, or the default framebuffer 0 while that id is -1.
 * Init, initialized, size and destroy calls are passed on to all three child filters.
 */
package com.miritix.camera.android.artfilter.filters.artfilter5_paint;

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

public class PaintBlendFilter extends AdjustableFilter {
    /**
     * The shaders given to the superclass only copy inputImageTexture. The three child filters are
     * built here but get their programs only when onInit is passed on to them.
     */
    public PaintBlendFilter(Context ctx) {
        super(
            "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",
            "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}");

        // Factory argument 1.0 here; ObamaMultiPassFilter builds the same stage with 2.0.
        lutFilter = GlFilterFactory.createFilter(ctx, 1.0f);
        blurFilter = new ExposureFilter(ctx, -4.0f, 1.0f);
        blendFilter = new TwoInputSizeFilter(ctx);
    }

    /**
     * Holds the framebuffer the blend pass writes into; -1 selects framebuffer 0 in onDraw.
     */
    public void setFramebufferId(int framebufferId) {
        mArtFilterLastOutputFramBufferId = framebufferId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lutFilter != null) {
            lutFilter.onDestroy();
        }

        if (blurFilter != null) {
            blurFilter.onDestroy();
        }

        if (blendFilter != null) {
            blendFilter.onDestroy();
        }

        // Each id is reset to -1 after deletion, so a repeated onDestroy skips the GL delete
        // calls.
        if (firstFramebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(firstFramebuffer.length, firstFramebuffer, 0);
            firstFramebuffer[0] = -1;
        }

        if (secondFramebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(secondFramebuffer.length, secondFramebuffer, 0);
            secondFramebuffer[0] = -1;
        }

        if (firstTexture[0] != -1) {
            GLES20.glDeleteTextures(firstTexture.length, firstTexture, 0);
            firstTexture[0] = -1;
        }

        if (secondTexture[0] != -1) {
            GLES20.glDeleteTextures(secondTexture.length, secondTexture, 0);
            secondTexture[0] = -1;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Pass one draws into the first framebuffer, cleared to transparent black. The filter
        // group is also given that id through setOutputFramebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, firstFramebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        lutFilter.setOutputFramebuffer(firstFramebuffer[0]);
        lutFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass two reads the original input texture, not pass one's result, and draws into the
        // second framebuffer bound here.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, secondFramebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        blurFilter.onDraw(textureId, cubeBuffer, textureBuffer);

        // For example, with a stored id of 5, the blend draws into framebuffer 5; with -1 it draws
        // into framebuffer 0.
        if (mArtFilterLastOutputFramBufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mArtFilterLastOutputFramBufferId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        // Pass one's texture becomes the second input, carrying this filter's rotation and flip
        // flags, and pass two's texture becomes the main input.
        blendFilter.setTexture2(firstTexture[0], mRotation, mFlipHorizontal, mFlipVertical);
        blendFilter.onDraw(secondTexture[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        lutFilter.onInit();
        blurFilter.onInit();
        blendFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        lutFilter.onInitialized();
        blurFilter.onInitialized();
        blendFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        lutFilter.onOutputSizeChanged(width, height);
        blurFilter.onOutputSizeChanged(width, height);
        blendFilter.onOutputSizeChanged(width, height);

        // Allocates a framebuffer with an attached texture of width by height into each pair of
        // arrays; only the first pair is passed the isSupportGLExtensions flag.
        OpenGlUtils.bindFrameBufferToTexture(width, height, firstFramebuffer, firstTexture, GPUImageFilter.isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height, secondFramebuffer, secondTexture);
    }

    public MultiPassFilterGroup lutFilter;
    public ExposureFilter blurFilter;

    public TwoInputSizeFilter blendFilter;
    /**
     * One-element arrays fit the GLES20 array-plus-offset calls directly; -1 means not yet
     * allocated.
     */
    public int firstFramebuffer[] = {-1};
    public int firstTexture[] = {-1};

    public int secondFramebuffer[] = {-1};
    public int secondTexture[] = {-1};
}
