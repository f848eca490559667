/*
 * Renders the comics sketch layer in four GPU passes over three offscreen framebuffer/texture
 * pairs. The input is blurred into the first target and exposure-adjusted into the second. The two
 * results are combined into the third by a two-input filter. An overlay filter then draws the
 * third texture into the framebuffer given to setLastOutputFramebuffer, or into framebuffer 0 when
 * that id is -1. The child filters must be set up with onInit, onInitialized and
 * onOutputSizeChanged, which also allocates the targets, before onDraw runs. onDestroy frees the
 * children and the targets.
 */
package com.miritix.camera.android.artfilter.filters.artfilter7_comics;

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

public class ComicsMultiPassFilter extends AdjustableFilter {
    /**
     * Each id sits in a one-element array so OpenGlUtils and the GLES20 calls can write and read
     * it in place. -1 means not allocated, and onDestroy puts -1 back after deleting.
     */
    public int[] firstFramebuffer = {-1};
    public int[] firstTexture = {-1};
    public int[] secondFramebuffer = {-1};
    public int[] secondTexture = {-1};
    public int[] thirdFramebuffer = {-1};
    public int[] thirdTexture = {-1};


    /**
     * The child passes are created in the constructor and drawn only from onDraw below. Their
     * programs are set up, sized and freed through this filter's own lifecycle methods. Because
     * onDraw never calls super.onDraw, the pass-through program given to super is not what
     * produces the output.
     */
    public MultiPassFilterGroup blurFilter;
    public ExposureFilter exposureFilter;
    public TwoInputSizeFilter dualInputFilter;
    public ComicsOverlayFilter overlayFilter;

    public ComicsMultiPassFilter(Context context) {
        super("" +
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
                "" +
                        "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}"
        );
        // The arguments 2.0f, -4f and 1f are fixed here. Nothing in this class changes the blur or
        // exposure settings later.
        blurFilter = GlFilterFactory.createFilter(context, 2.0f);
        exposureFilter = new ExposureFilter(context, -4f, 1f);
        dualInputFilter = new TwoInputSizeFilter(context);
        overlayFilter = new ComicsOverlayFilter(context);
    }

    /**
     * The stored id is bound as the draw target of the final overlay pass.
     * ComicsFilterGroup.setIntensity2 is what supplies it.
     */
    public void setLastOutputFramebuffer(int i) {
        mArtFilterLastOutputFramBufferId = i;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (blurFilter != null) {
            blurFilter.onDestroy();
        }
        if (exposureFilter != null) {
            exposureFilter.onDestroy();
        }
        if (dualInputFilter != null) {
            dualInputFilter.onDestroy();
        }
        if (overlayFilter != null) {
            overlayFilter.onDestroy();
        }
        // Framebuffers are deleted before textures. Each -1 check skips ids that
        // onOutputSizeChanged never allocated, and the reset to -1 lets a second onDestroy pass
        // without deleting again.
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
        // Pass 1 binds and clears the first target at output size. It then gives the multi-pass
        // blur that same id through setOutputFramebuffer before drawing the input into it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, firstFramebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        blurFilter.setOutputFramebuffer(firstFramebuffer[0]);
        blurFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, secondFramebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Pass 2 reads the original input again rather than the blur result. The second target
        // therefore holds an exposure-adjusted copy of the source.
        exposureFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, thirdFramebuffer[0]);
        // Pass 3 takes the exposure texture as its main input and the blur texture as its second
        // input, with the current rotation and flips. No viewport or clear is set before this
        // draw, so it uses the viewport of the same size left by pass 2.
        dualInputFilter.setTexture2(firstTexture[0], mRotation, mFlipHorizontal, mFlipVertical);
        dualInputFilter.onDraw(secondTexture[0], cubeBuffer, textureBuffer);
        // The final target comes from setLastOutputFramebuffer. For example, -1 binds framebuffer
        // 0, while an id of 7 binds framebuffer 7.
        int inputTextureId = mArtFilterLastOutputFramBufferId;
        if (inputTextureId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, inputTextureId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        // The overlay reads the combined third texture. glClearColor is set, but no glClear
        // follows, so the target is drawn over as it is.
        overlayFilter.onDraw(thirdTexture[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Each child is initialised after this filter's own program. This must happen before the
        // first onDraw, which uses all four child programs.
        blurFilter.onInit();
        exposureFilter.onInit();
        dualInputFilter.onInit();
        overlayFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        blurFilter.onInitialized();
        exposureFilter.onInitialized();
        dualInputFilter.onInitialized();
        overlayFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        blurFilter.onOutputSizeChanged(width, height);
        exposureFilter.onOutputSizeChanged(width, height);
        dualInputFilter.onOutputSizeChanged(width, height);
        overlayFilter.onOutputSizeChanged(width, height);
        // All three targets are reallocated at the new size. Only the first, which receives the
        // blur, passes GPUImageFilter.isSupportGLExtensions, so only its allocation can differ
        // with device extension support.
        OpenGlUtils.bindFrameBufferToTexture(
                width, height,
                firstFramebuffer, firstTexture, GPUImageFilter.isSupportGLExtensions
        );
        OpenGlUtils.bindFrameBufferToTexture(width, height, secondFramebuffer, secondTexture);
        OpenGlUtils.bindFrameBufferToTexture(width, height, thirdFramebuffer, thirdTexture);
    }
}
