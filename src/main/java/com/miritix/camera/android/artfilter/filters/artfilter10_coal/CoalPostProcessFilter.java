/*
 * Post-process stage of the coal base chain, which draws its input through four passes. The
 * multi-pass filter from GlFilterFactory and an exposure filter each render the same input into
 * their own framebuffers. TwoInputSizeFilter combines the two results in a third framebuffer, and
 * CoalLookupFilter, built on the coal drawable, maps that combination into outputFbo. setOutputFbo
 * must be called before onDraw, because outputFbo starts null.
 */
package com.miritix.camera.android.artfilter.filters.artfilter10_coal;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.utils.GlFilterFactory;
import com.miritix.camera.android.artfilter.filters.common.ExposureFilter;
import com.miritix.camera.android.artfilter.filters.common.MultiPassFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.TwoInputSizeFilter;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.sq.magic.camera.R;

import java.nio.FloatBuffer;

public class CoalPostProcessFilter extends GPUImageFilter {

    public MultiPassFilterGroup firstFilter;

    public ExposureFilter secondFilter;

    public TwoInputSizeFilter blendFilter;

    public final CoalLookupFilter paperFilter;

    /**
     * The framebuffer and texture pairs use -1 to mean not allocated; onDestroy checks for it and
     * restores it.
     */
    public int[] stageOneFbo;
    public int[] stageOneTex;

    public int[] stageTwoFbo;
    public int[] stageTwoTex;

    public int[] stageThreeFbo;
    public int[] stageThreeTex;

    public int[] outputFbo;

    public CoalPostProcessFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");

        stageOneFbo = new int[]{-1};
        stageOneTex = new int[]{-1};

        stageTwoFbo = new int[]{-1};
        stageTwoTex = new int[]{-1};

        stageThreeFbo = new int[]{-1};
        stageThreeTex = new int[]{-1};

        // These sub-filters are set up and sized only through this filter's own onInit,
        // onInitialized and onOutputSizeChanged.
        firstFilter = GlFilterFactory.createFilter(context, 2);
        secondFilter = new ExposureFilter(context, -4f, 1);
        blendFilter = new TwoInputSizeFilter(context);

        paperFilter = new CoalLookupFilter(context, R.drawable.coal);
    }

    /**
     * Keeps the array itself, so onDraw reads index 0 at draw time. CoalBaseFilterGroup passes
     * CoalFilterGroup's stage-one array here.
     */
    public void setOutputFbo(int[] outputFbo) {
        this.outputFbo = outputFbo;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (firstFilter != null) {
            firstFilter.onDestroy();
        }

        if (secondFilter != null) {
            secondFilter.onDestroy();
        }

        if (blendFilter != null) {
            blendFilter.onDestroy();
        }

        if (paperFilter != null) {
            paperFilter.onDestroy();
        }

        // Each name is deleted only if it is not -1 and is then reset to -1, so a second onDestroy
        // deletes nothing. Framebuffers are deleted before textures.
        if (stageOneFbo[0] != -1) {
            GLES20.glDeleteFramebuffers(stageOneFbo.length, stageOneFbo, 0);
            stageOneFbo[0] = -1;
        }

        if (stageTwoFbo[0] != -1) {
            GLES20.glDeleteFramebuffers(stageTwoFbo.length, stageTwoFbo, 0);
            stageTwoFbo[0] = -1;
        }

        if (stageThreeFbo[0] != -1) {
            GLES20.glDeleteFramebuffers(stageThreeFbo.length, stageThreeFbo, 0);
            stageThreeFbo[0] = -1;
        }

        if (stageOneTex[0] != -1) {
            GLES20.glDeleteTextures(stageOneTex.length, stageOneTex, 0);
            stageOneTex[0] = -1;
        }

        if (stageTwoTex[0] != -1) {
            GLES20.glDeleteTextures(stageTwoTex.length, stageTwoTex, 0);
            stageTwoTex[0] = -1;
        }

        if (stageThreeTex[0] != -1) {
            GLES20.glDeleteTextures(stageThreeTex.length, stageThreeTex, 0);
            stageThreeTex[0] = -1;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stageOneFbo[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Telling the multi-pass group its final framebuffer makes its last pass land in
        // stageOneFbo.
        firstFilter.setOutputFramebuffer(stageOneFbo[0]);
        firstFilter.onDraw(textureId, cubeBuffer, textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stageTwoFbo[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Stage two reads the same input as stage one, not the result of stage one.
        secondFilter.onDraw(textureId, cubeBuffer, textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // No viewport is set here; the one set for stage two, at the same output size, still
        // applies.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stageThreeFbo[0]);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Stage two's texture is the main input and stage one's is the second.
        blendFilter.setTexture2(stageOneTex[0], mRotation, mFlipHorizontal, mFlipVertical);
        blendFilter.onDraw(stageTwoTex[0], cubeBuffer, textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // The final pass writes into the caller's framebuffer, then the default framebuffer is
        // bound again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFbo[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        paperFilter.onDraw(stageThreeTex[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void onInit() {
        super.onInit();
        firstFilter.onInit();
        secondFilter.onInit();
        blendFilter.onInit();
        paperFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        firstFilter.onInitialized();
        secondFilter.onInitialized();
        blendFilter.onInitialized();
        paperFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        firstFilter.onOutputSizeChanged(width, height);
        secondFilter.onOutputSizeChanged(width, height);
        blendFilter.onOutputSizeChanged(width, height);
        paperFilter.onOutputSizeChanged(width, height);

        // Only stage one's allocation also receives isSupportGLExtensions; the other two use the
        // plain overload.
        OpenGlUtils.bindFrameBufferToTexture(width, height, stageOneFbo, stageOneTex, isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stageTwoFbo, stageTwoTex);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stageThreeFbo, stageThreeTex);
    }
}
