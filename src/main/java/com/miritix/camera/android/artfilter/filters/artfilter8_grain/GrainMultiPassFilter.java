/*
 * Renders the grain style in five passes over four offscreen framebuffer/texture pairs. The input
 * is blurred into the first target and exposure-adjusted into the second. A two-input filter
 * combines the two into the third, and the brightness pass writes the fourth. The paper lookup
 * filter then draws the fourth texture into the caller's framebuffer held in outputFramebuffer.
 * Init, size and destroy calls are passed to all five children. onOutputSizeChanged allocates the
 * targets, and setOutputFramebuffer must be called before onDraw.
 */
package com.miritix.camera.android.artfilter.filters.artfilter8_grain;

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

public class GrainMultiPassFilter extends AdjustableFilter {
    /**
     * Each target id sits in a one-element array that OpenGlUtils fills in place. -1 means not
     * allocated, and onDestroy restores -1 after deleting.
     */
    public int[] firstFramebuffer = {-1};
    public int[] firstTexture = {-1};

    public int[] secondFramebuffer = {-1};
    public int[] secondTexture = {-1};

    public int[] thirdFramebuffer = {-1};
    public int[] thirdTexture = {-1};

    public int[] fourthFramebuffer = {-1};
    public int[] fourthTexture = {-1};

    /**
     * Null until setOutputFramebuffer runs. onDraw reads element 0, so drawing earlier throws a
     * NullPointerException.
     */
    public int[] outputFramebuffer;


    /**
     * The child passes are built in the constructor and drawn only from onDraw. Since onDraw never
     * calls super.onDraw, this filter's own pass-through program produces no output.
     */
    public MultiPassFilterGroup blurFilter;
    public ExposureFilter exposureFilter;
    public TwoInputSizeFilter dualInputFilter;
    public GrainBrightnessFilter brightnessFilter;

    public GrainPaperLookupFilter blendFilter;

    public GrainMultiPassFilter(Context context) {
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
        blurFilter = GlFilterFactory.createFilter(context, 2.0f);
        exposureFilter = new ExposureFilter(context, -4f, 1f);
        dualInputFilter = new TwoInputSizeFilter(context);
        brightnessFilter = new GrainBrightnessFilter(context);
        // The brightness pass is set as adjuster. Its setSaturation override is what turns a
        // setting into u_Brightness.
        setAdjuster(brightnessFilter);
        blendFilter = new GrainPaperLookupFilter(context);

    }

    /**
     * Keeps the caller's array itself, not a copy. Changing its element later redirects the final
     * pass on the next draw.
     */
    public void setOutputFramebuffer(int[] outputFramebuffer2) {
        outputFramebuffer = outputFramebuffer2;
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
        if (brightnessFilter != null) {
            brightnessFilter.onDestroy();
        }
        if (blendFilter != null) {
            blendFilter.onDestroy();
        }
        // Framebuffers are deleted before textures. The -1 checks skip targets never allocated,
        // and the resets make a repeated onDestroy delete nothing.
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
        if (fourthFramebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(fourthFramebuffer.length, fourthFramebuffer, 0);
            fourthFramebuffer[0] = -1;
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
        if (fourthTexture[0] != -1) {
            GLES20.glDeleteTextures(fourthTexture.length, fourthTexture, 0);
            fourthTexture[0] = -1;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Pass 1 binds and clears the first target. It passes the same id to the multi-pass blur
        // through setOutputFramebuffer before drawing the input.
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
        // Pass 2 reads the original input again, not the blur, so the second texture is an
        // exposure-adjusted copy of the source.
        exposureFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Pass 3 clears its target but sets no viewport. It keeps the viewport from pass 2, which
        // has the same output size.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, thirdFramebuffer[0]);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The blur texture goes in as the second input, with the current rotation and flips, and
        // the exposure texture is the main input.
        dualInputFilter.setTexture2(firstTexture[0], mRotation, mFlipHorizontal, mFlipVertical);
        dualInputFilter.onDraw(secondTexture[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fourthFramebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        // Pass 4 sets a clear colour but never clears, so the brightness pass draws over the
        // fourth target as it is.
        brightnessFilter.onDraw(thirdTexture[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Pass 5 binds element 0 of the caller's array at draw time. The paper lookup filter
        // renders the fourth texture there.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        blendFilter.onDraw(fourthTexture[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The children are initialised after this filter's own program. All five must be ready
        // before the first onDraw.
        blurFilter.onInit();
        exposureFilter.onInit();
        dualInputFilter.onInit();
        brightnessFilter.onInit();
        blendFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        blurFilter.onInitialized();
        exposureFilter.onInitialized();
        dualInputFilter.onInitialized();
        brightnessFilter.onInitialized();
        blendFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        blurFilter.onOutputSizeChanged(width, height);
        exposureFilter.onOutputSizeChanged(width, height);
        dualInputFilter.onOutputSizeChanged(width, height);
        brightnessFilter.onOutputSizeChanged(width, height);
        blendFilter.onOutputSizeChanged(width, height);
        // All four targets are reallocated at the new size. Only the first, which receives the
        // blur, passes GPUImageFilter.isSupportGLExtensions, so only its allocation can vary with
        // extension support.
        OpenGlUtils.bindFrameBufferToTexture(
                width, height,
                firstFramebuffer, firstTexture, GPUImageFilter.isSupportGLExtensions
        );
        OpenGlUtils.bindFrameBufferToTexture(width, height, secondFramebuffer, secondTexture);
        OpenGlUtils.bindFrameBufferToTexture(width, height, thirdFramebuffer, thirdTexture);
        OpenGlUtils.bindFrameBufferToTexture(width, height, fourthFramebuffer, fourthTexture);
    }
}
