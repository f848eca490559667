/*
 * Runs four passes. A filter group from GlFilterFactory and an ExposureFilter each draw the input
 * into their own offscreen framebuffer. A TwoInputSizeFilter then combines those two results into
 * a third framebuffer. Finally an ObamaOverlayFilter draws the third texture into the target given
 * by setFramebufferId, or framebuffer 0 when that is -1. All three framebuffer and texture pairs
 * start at -1 and are allocated in onOutputSizeChanged, which therefore must run before onDraw.
 * Lifecycle calls are passed on to all four child filters.
 */
package com.miritix.camera.android.artfilter.filters.artfilter6_obama;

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

/**
 * 依次渲染到三个帧缓冲，最后由 ObamaOverlayFilter 输出。
 */
public class ObamaMultiPassFilter extends AdjustableFilter {

    public ObamaMultiPassFilter(Context ctx, int styleId) {
        // The superclass program only copies its input; the real work is in the four child filters
        // created below.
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
        // Factory argument 2.0, where PaintBlendFilter uses 1.0.
        lutFilter = GlFilterFactory.createFilter(ctx, 2.0f);
        blurFilter = new ExposureFilter(ctx, -4.0f, 1.0f);
        blendFilter = new TwoInputSizeFilter(ctx);
        overlayFilter = new ObamaOverlayFilter(ctx, styleId);
        // The overlay, the last pass, is made this filter's adjuster.
        setAdjuster(overlayFilter);
    }

    /**
     * Stores the final target; -1 selects framebuffer 0 in onDraw.
     */
    public void setFramebufferId(int framebufferId) {
        mArtFilterLastOutputFramBufferId = framebufferId;
    }

    @Override
    public void onDestroy() {
        // Child filters are destroyed first, then the GL objects. Each id is set back to -1 so a
        // repeated call skips the deletes.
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

        if (overlayFilter != null) {
            overlayFilter.onDestroy();
        }

        if (firstFramebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(firstFramebuffer.length, firstFramebuffer, 0);
            firstFramebuffer[0] = -1;
        }

        if (secondFramebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(secondFramebuffer.length, secondFramebuffer, 0);
            secondFramebuffer[0] = -1;
        }

        if (thirdFramebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(thirdFramebuffer.length, thirdFramebuffer, 0);
            thirdFramebuffer[0] = -1;
        }

        if (firstTexture[0] != -1) {
            GLES20.glDeleteTextures(firstTexture.length, firstTexture, 0);
            firstTexture[0] = -1;
        }

        if (secondTexture[0] != -1) {
            GLES20.glDeleteTextures(secondTexture.length, secondTexture, 0);
            secondTexture[0] = -1;
        }

        if (thirdTexture[0] != -1) {
            GLES20.glDeleteTextures(thirdTexture.length, thirdTexture, 0);
            thirdTexture[0] = -1;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Pass one goes into the first framebuffer, cleared to transparent black. The filter group
        // also receives the id through setOutputFramebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, firstFramebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        lutFilter.setOutputFramebuffer(firstFramebuffer[0]);
        lutFilter.onDraw(textureId, cubeBuffer, textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass two reads the original input, not pass one's output, and relies on the bind here
        // for its target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, secondFramebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        blurFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);


        // Pass three combines pass one's texture as the second input, with this filter's rotation
        // and flips, and pass two's texture as the main input. It writes into the third
        // framebuffer instead of the final target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, thirdFramebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        blendFilter.setTexture2(firstTexture[0], mRotation, mFlipHorizontal, mFlipVertical);
        blendFilter.onDraw(secondTexture[0], cubeBuffer, textureBuffer);

        // For example, a stored id of 4 sends the overlay into framebuffer 4; -1 sends it to
        // framebuffer 0.
        if (mArtFilterLastOutputFramBufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mArtFilterLastOutputFramBufferId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // ObamaOverlayFilter.onDraw rebinds only when its own stored id is not -1, so the binding
        // made here holds unless that id was set separately.
        overlayFilter.onDraw(thirdTexture[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        lutFilter.onInit();
        blurFilter.onInit();
        blendFilter.onInit();
        overlayFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        lutFilter.onInitialized();
        blurFilter.onInitialized();
        blendFilter.onInitialized();
        overlayFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        lutFilter.onOutputSizeChanged(width, height);
        blurFilter.onOutputSizeChanged(width, height);
        blendFilter.onOutputSizeChanged(width, height);
        overlayFilter.onOutputSizeChanged(width, height);


        // Each pair receives a framebuffer with an attached texture of the new size; only the
        // first pair is passed the isSupportGLExtensions flag.
        OpenGlUtils.bindFrameBufferToTexture(width, height, firstFramebuffer, firstTexture, GPUImageFilter.isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height, secondFramebuffer, secondTexture);
        OpenGlUtils.bindFrameBufferToTexture(width, height, thirdFramebuffer, thirdTexture);
    }

    /**
     * Final pass; it also supplies the brightness behaviour through its setSaturation override.
     */
    public ObamaOverlayFilter overlayFilter;


    public MultiPassFilterGroup lutFilter;
    public ExposureFilter blurFilter;

    public TwoInputSizeFilter blendFilter;

    /**
     * One-element arrays fit the GLES20 array-plus-offset calls; -1 means not allocated.
     */
    public int firstFramebuffer[] = {-1};
    public int firstTexture[] = {-1};

    public int secondFramebuffer[] = {-1};
    public int secondTexture[] = {-1};

    public int thirdFramebuffer[] = {-1};
    public int thirdTexture[] = {-1};
}
