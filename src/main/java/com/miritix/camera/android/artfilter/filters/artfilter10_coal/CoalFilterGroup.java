/*
 * Renders the coal effect in four passes through private framebuffers. The source frame goes
 * through the CoalBaseFilterGroup chain into stage one and, separately, through the saturation
 * filter into stage two. CoalTextureFilter combines those two textures into stage three, and a
 * plain GPUImageFilter draws stage three into the previous art filter's framebuffer or the default
 * one. The sub-filters are held in fields and are not added with addFilter, so each lifecycle call
 * forwards to them by hand. onOutputSizeChanged must run before onDraw so the stage textures exist
 * at the output size.
 */
package com.miritix.camera.android.artfilter.filters.artfilter10_coal;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class CoalFilterGroup extends AdjustableFilterGroup {

    public CoalBaseFilterGroup preFilter;

    public SaturationFilter fadeFilter;

    public CoalTextureFilter textureFilter;

    public GPUImageFilter blendFilter;

    /**
     * Each stage has one framebuffer and its texture. Both start at -1, and onDestroy sets them to
     * null, which makes onDraw skip all drawing.
     */
    public int[] stageOneFbo;
    public int[] stageOneTex;

    public int[] stageTwoFbo;
    public int[] stageTwoTex;

    public int[] stageThreeFbo;
    public int[] stageThreeTex;

    public CoalFilterGroup(Context context) {
        stageOneFbo = new int[]{-1};
        stageOneTex = new int[]{-1};
        stageTwoFbo = new int[]{-1};
        stageTwoTex = new int[]{-1};
        stageThreeFbo = new int[]{-1};
        stageThreeTex = new int[]{-1};

        preFilter = new CoalBaseFilterGroup(context);

        fadeFilter = new SaturationFilter(context);
        // fadeFilter becomes the adjuster before the starting levels of 50 and 49 are set.
        setAdjuster(fadeFilter);
        setSaturation(50);
        setIntensity(49);

        textureFilter = new CoalTextureFilter(context);

        blendFilter = new GPUImageFilter();
    }

    @Override
    public void setIntensity2(int mArtFilterLastOutputFramBufferId) {
        this.mArtFilterLastOutputFramBufferId = mArtFilterLastOutputFramBufferId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (preFilter != null) {
            preFilter.onDestroy();
        }

        if (fadeFilter != null) {
            fadeFilter.onDestroy();
        }

        if (textureFilter != null) {
            textureFilter.onDestroy();
        }

        if (blendFilter != null) {
            blendFilter.onDestroy();
        }

        // GL names are deleted and the arrays set to null, so neither a second onDestroy nor a
        // later onDraw touches them.
        if (stageOneTex != null) {
            GLES20.glDeleteTextures(stageOneTex.length, stageOneTex, 0);
            stageOneTex = null;
        }

        if (stageOneFbo != null) {
            GLES20.glDeleteFramebuffers(stageOneFbo.length, stageOneFbo, 0);
            stageOneFbo = null;
        }

        if (stageTwoTex != null) {
            GLES20.glDeleteTextures(stageTwoTex.length, stageTwoTex, 0);
            stageTwoTex = null;
        }

        if (stageTwoFbo != null) {
            GLES20.glDeleteFramebuffers(stageTwoFbo.length, stageTwoFbo, 0);
            stageTwoFbo = null;
        }

        if (stageThreeTex != null) {
            GLES20.glDeleteTextures(stageThreeTex.length, stageThreeTex, 0);
            stageThreeTex = null;
        }

        if (stageThreeFbo != null) {
            GLES20.glDeleteFramebuffers(stageThreeFbo.length, stageThreeFbo, 0);
            stageThreeFbo = null;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (stageOneFbo != null && stageTwoFbo != null && stageThreeFbo != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stageOneFbo[0]);
            GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // Aims postFilter's final pass at stageOneFbo, so the result of the whole base chain
            // lands in stageOneTex.
            preFilter.setInputTextures(stageOneFbo);
            preFilter.onDraw(textureId, cubeBuffer, textureBuffer);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stageTwoFbo[0]);
            GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // Stage two reads the original source texture, not the result of stage one.
            fadeFilter.onDraw(textureId, cubeBuffer, textureBuffer);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stageThreeFbo[0]);
            GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // Stage three samples stage one as the main input and stage two as the second, using
            // the group's rotation and flips.
            textureFilter.setTexture2(stageTwoTex[0], mRotation, mFlipHorizontal, mFlipVertical);
            textureFilter.onDraw(stageOneTex[0], cubeBuffer, textureBuffer);

            // Render into the previous art filter's framebuffer if one is set, otherwise to the default one
            if(mArtFilterLastOutputFramBufferId != -1){
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mArtFilterLastOutputFramBufferId);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
            // The plain GPUImageFilter draws stage three into whichever target was just bound.
            blendFilter.onDraw(stageThreeTex[0], cubeBuffer, textureBuffer);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        preFilter.onInit();
        fadeFilter.onInit();
        textureFilter.onInit();
        blendFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        preFilter.onInitialized();
        fadeFilter.onInitialized();
        textureFilter.onInitialized();
        blendFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        preFilter.onOutputSizeChanged(width, height);
        fadeFilter.onOutputSizeChanged(width, height);
        textureFilter.onOutputSizeChanged(width, height);
        blendFilter.onOutputSizeChanged(width, height);

        // Each stage's framebuffer and texture arrays are passed with the new size; onDraw later
        // binds these framebuffers and samples these textures.
        OpenGlUtils.bindFrameBufferToTexture(width, height, stageOneFbo, stageOneTex);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stageTwoFbo, stageTwoTex);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stageThreeFbo, stageThreeTex);
    }

    @Override
    public boolean hasSaturation() {
        return true;
    }

    @Override
    public boolean hasContrast() {
        return false;
    }
}
