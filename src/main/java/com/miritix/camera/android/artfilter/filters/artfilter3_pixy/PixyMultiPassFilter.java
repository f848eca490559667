/*
 * Renders the image through five filter stages, each drawing into its own framebuffer, and writes
 * the last stage into a framebuffer supplied by the caller. Stages one and two both read the
 * original input, and stage three merges their two results. Stage four processes that merge, and
 * stage five applies the paper lookup on top. The four intermediate framebuffer and texture pairs
 * are set up at the output size in onOutputSizeChanged. onInit, onInitialized, onOutputSizeChanged
 * and onDestroy each pass their step on to all five stages in order.
 */
package com.miritix.camera.android.artfilter.filters.artfilter3_pixy;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.filters.common.ExposureFilter;
import com.miritix.camera.android.artfilter.filters.common.MultiPassFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.TwoInputSizeFilter;
import com.miritix.camera.android.artfilter.utils.GlFilterFactory;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class PixyMultiPassFilter extends GPUImageFilter {
    public MultiPassFilterGroup stageOneFilter;
    public ExposureFilter stageTwoFilter;
    public TwoInputSizeFilter stageThreeFilter;
    public PixyStageFourFilter stageFourFilter;
    public PaperLookupFilter stageFiveFilter;
    /**
     * The caller's array is stored as it is, and onDraw binds its element 0 for stage five.
     * setOutputFramebuffer must therefore run before the first draw.
     */
    public int[] finalFramebuffer;

    /**
     * One-element arrays let the GL generate and delete calls fill and read the ids in place. -1
     * marks a target that does not exist yet, and onDestroy checks for it before deleting.
     */
    public int[] pass1Framebuffer = {-1};
    public int[] pass1Texture = {-1};

    public int[] pass2Framebuffer = {-1};
    public int[] pass2Texture = {-1};

    public int[] pass3Framebuffer = {-1};
    public int[] pass3Texture = {-1};

    public int[] pass4Framebuffer = {-1};
    public int[] pass4Texture = {-1};

    public PixyMultiPassFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        stageOneFilter = GlFilterFactory.createFilter(context, 2.0f);
        stageTwoFilter = new ExposureFilter(context, -4.0f, 1.0f);
        stageThreeFilter = new TwoInputSizeFilter(context);
        stageFourFilter = new PixyStageFourFilter(context);
        stageFiveFilter = new PaperLookupFilter(context);
    }

    public void setOutputFramebuffer(int[] finalFramebuffer) {
        this.finalFramebuffer = finalFramebuffer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (stageOneFilter != null) {
            stageOneFilter.onDestroy();
        }
        if (stageTwoFilter != null) {
            stageTwoFilter.onDestroy();
        }
        if (stageThreeFilter != null) {
            stageThreeFilter.onDestroy();
        }
        if (stageFourFilter != null) {
            stageFourFilter.onDestroy();
        }
        if (stageFiveFilter != null) {
            stageFiveFilter.onDestroy();
        }

        // Each id goes back to -1 after deletion, so a second onDestroy call skips it instead of
        // deleting it again.
        if (pass1Framebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(pass1Framebuffer.length, pass1Framebuffer, 0);
            pass1Framebuffer[0] = -1;
        }
        if (pass2Framebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(pass2Framebuffer.length, pass2Framebuffer, 0);
            pass2Framebuffer[0] = -1;
        }
        if (pass3Framebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(pass3Framebuffer.length, pass3Framebuffer, 0);
            pass3Framebuffer[0] = -1;
        }
        if (pass4Framebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(pass4Framebuffer.length, pass4Framebuffer, 0);
            pass4Framebuffer[0] = -1;
        }
        if (pass1Texture[0] != -1) {
            GLES20.glDeleteTextures(pass1Texture.length, pass1Texture, 0);
            pass1Texture[0] = -1;
        }
        if (pass2Texture[0] != -1) {
            GLES20.glDeleteTextures(pass2Texture.length, pass2Texture, 0);
            pass2Texture[0] = -1;
        }
        if (pass3Texture[0] != -1) {
            GLES20.glDeleteTextures(pass3Texture.length, pass3Texture, 0);
            pass3Texture[0] = -1;
        }
        if (pass4Texture[0] != -1) {
            GLES20.glDeleteTextures(pass4Texture.length, pass4Texture, 0);
            pass4Texture[0] = -1;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        //PixyStage1
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, pass1Framebuffer[0]);
        // Each stage binds its target, sets the viewport to the output size and clears to
        // transparent black before drawing, then rebinds framebuffer 0. Stage one is also told
        // pass1's framebuffer id directly.
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        stageOneFilter.setOutputFramebuffer(pass1Framebuffer[0]);
        stageOneFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        //PixyStage2
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, pass2Framebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Stage two reads the original input again, not stage one's output, so stages one and two
        // are separate branches over the same image.
        stageTwoFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        //PixyStage3
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, pass3Framebuffer[0]);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Stage three merges the two branches. Pass2's texture is its main input and pass1's
        // texture its second input, and the second input also gets this filter's rotation and flip
        // settings.
        stageThreeFilter.setTexture2(pass1Texture[0], mRotation, mFlipHorizontal, mFlipVertical);
        stageThreeFilter.onDraw(pass2Texture[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        //pixyStage4
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, pass4Framebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        // Stage four reads stage three's result from pass3's texture.
        stageFourFilter.onDraw(pass3Texture[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        //pixyStage5
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, finalFramebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        stageFiveFilter.onDraw(pass4Texture[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Every stage must be initialised here before any draw, because onDraw calls each stage's
        // onDraw directly.
        stageOneFilter.onInit();
        stageTwoFilter.onInit();
        stageThreeFilter.onInit();
        stageFourFilter.onInit();
        stageFiveFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        stageOneFilter.onInitialized();
        stageTwoFilter.onInitialized();
        stageThreeFilter.onInitialized();
        stageFourFilter.onInitialized();
        stageFiveFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);

        stageOneFilter.onOutputSizeChanged(width, height);
        stageTwoFilter.onOutputSizeChanged(width, height);
        stageThreeFilter.onOutputSizeChanged(width, height);
        stageFourFilter.onOutputSizeChanged(width, height);
        stageFiveFilter.onOutputSizeChanged(width, height);
        // Sets up the four intermediate targets at the new size, and only pass1 is passed
        // isSupportGLExtensions. For example, a 720x1280 output gives four 720x1280 textures,
        // matching the viewport each stage draws with.
        OpenGlUtils.bindFrameBufferToTexture(width, height, pass1Framebuffer, pass1Texture, isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height, pass2Framebuffer, pass2Texture);
        OpenGlUtils.bindFrameBufferToTexture(width, height, pass3Framebuffer, pass3Texture);
        OpenGlUtils.bindFrameBufferToTexture(width, height, pass4Framebuffer, pass4Texture);
    }
}
