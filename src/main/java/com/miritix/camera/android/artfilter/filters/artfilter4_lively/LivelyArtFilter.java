/*
 * Renders the lively effect in four GPU passes, each drawing a full-screen quad at the output
 * size. The stylized group writes into pass1's framebuffer, and a saturation pass renders the
 * untouched input into pass2. The blend filter then merges pass1's texture with pass2's texture
 * into pass3, and a plain copy sends pass3 to the chosen output framebuffer. The children are not
 * added to the base group, so every lifecycle call is forwarded to them by hand. onInit and
 * onOutputSizeChanged must run before onDraw because the latter allocates the three offscreen
 * targets, and after onDestroy the pass arrays are null so onDraw draws nothing.
 */
package com.miritix.camera.android.artfilter.filters.artfilter4_lively;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class LivelyArtFilter extends AdjustableFilterGroup {

    /**
     * Stylized branch; its chalk stage is handed pass1's framebuffer array as its final target.
     */
    public LivelyGroupFilter groupFilter;
    /**
     * Works on the original input texture rather than on pass1's result, and is the target of
     * saturation adjustments.
     */
    public LivelySaturationFilter saturationFilter;
    /**
     * Combines pass1 as its first input with pass2 as its second.
     */
    public LivelyBlendFilter blendFilter;
    /**
     * Plain GPUImageFilter used only to copy pass3 to the final target.
     */
    public GPUImageFilter outputFilter;

    /**
     * Each pass keeps a one-slot framebuffer and texture pair that starts at -1, is allocated at
     * the output size in onOutputSizeChanged and is replaced with null by onDestroy.
     */
    public int[] pass1Framebuffers = new int[]{-1};
    public int[] pass1Textures = new int[]{-1};

    public int[] pass2Framebuffers = new int[]{-1};
    public int[] pass2Textures = new int[]{-1};

    public int[] pass3Framebuffers = new int[]{-1};
    public int[] pass3Textures = new int[]{-1};

    public LivelyArtFilter(Context context) {
        super();
        groupFilter = new LivelyGroupFilter(context);
        saturationFilter = new LivelySaturationFilter(context);
        // The saturation pass becomes the group's adjuster before the default saturation of 60 is
        // applied.
        setAdjuster(saturationFilter);
        setSaturation(60);
        blendFilter = new LivelyBlendFilter(context);
        outputFilter = new GPUImageFilter();
    }

    // Framebuffer the final pass draws into; -1 means the default framebuffer
    @Override
    public void setIntensity2(int intensity) {
        mArtFilterLastOutputFramBufferId = intensity;
    }

    @Override
    public void onDestroy() {
        // Children are destroyed first, then the GL objects of all three passes; nulling each
        // array makes onDraw's guard return early instead of binding deleted framebuffers.
        super.onDestroy();
        if (groupFilter != null) {
            groupFilter.onDestroy();
        }

        if (saturationFilter != null) {
            saturationFilter.onDestroy();
        }

        if (blendFilter != null) {
            blendFilter.onDestroy();
        }

        if (outputFilter != null) {
            outputFilter.onDestroy();
        }

        if (pass1Textures != null) {
            GLES20.glDeleteTextures(pass1Textures.length, pass1Textures, 0);
            pass1Textures = null;
        }
        if (pass1Framebuffers != null) {
            GLES20.glDeleteFramebuffers(pass1Framebuffers.length, pass1Framebuffers, 0);
            pass1Framebuffers = null;
        }

        if (pass2Textures != null) {
            GLES20.glDeleteTextures(pass2Textures.length, pass2Textures, 0);
            pass2Textures = null;
        }
        if (pass2Framebuffers != null) {
            GLES20.glDeleteFramebuffers(pass2Framebuffers.length, pass2Framebuffers, 0);
            pass2Framebuffers = null;
        }

        if (pass3Textures != null) {
            GLES20.glDeleteTextures(pass3Textures.length, pass3Textures, 0);
            pass3Textures = null;
        }
        if (pass3Framebuffers != null) {
            GLES20.glDeleteFramebuffers(pass3Framebuffers.length, pass3Framebuffers, 0);
            pass3Framebuffers = null;
        }
    }


    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Only the framebuffer arrays are checked, since onDestroy nulls them in the same call as
        // the textures.
        if (pass1Framebuffers == null || pass2Framebuffers == null || pass3Framebuffers == null) {
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, pass1Framebuffers[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The array itself is handed over, so the chalk stage reads pass1Framebuffers[0] when it
        // draws, into the target just cleared above.
        groupFilter.setOutputFramebuffer(pass1Framebuffers);
        groupFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);


        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, pass2Framebuffers[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Reads textureId again rather than pass1's texture, so saturation and stylization run
        // side by side on the same input.
        saturationFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);


        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, pass3Framebuffers[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The second input carries this filter's rotation and flip state so both textures line up.
        blendFilter.setTexture2(pass2Textures[0], mRotation, mFlipHorizontal, mFlipVertical);
        // Pass1's texture is the primary input, and the result lands in pass3 because pass3's
        // framebuffer is still bound.
        blendFilter.onDraw(pass1Textures[0], cubeBuffer, textureBuffer);
        //如果有特殊的输出framebuffer,使用这个framebuffer
        if (mArtFilterLastOutputFramBufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mArtFilterLastOutputFramBufferId);
        } else {

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // No viewport or clear is issued for this target, so the copy reuses the mOutputWidth by
        // mOutputHeight viewport set for pass3.
        outputFilter.onDraw(pass3Textures[0], cubeBuffer, textureBuffer);

    }

    @Override
    public boolean hasSaturation() {
        // Tells callers that saturation adjustment applies to this filter while contrast, below,
        // does not.
        return true;
    }

    @Override
    public boolean hasContrast() {
        return false;
    }


    @Override
    public void onInit() {
        // Base first, then the children in the order they draw; onInitialized follows the same
        // order.
        super.onInit();
        groupFilter.onInit();
        saturationFilter.onInit();
        blendFilter.onInit();
        outputFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        groupFilter.onInitialized();
        saturationFilter.onInitialized();
        blendFilter.onInitialized();
        outputFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Children are resized before the three offscreen pairs are allocated at the same width
        // and height, so every pass renders at one size.
        super.onOutputSizeChanged(width, height);
        groupFilter.onOutputSizeChanged(width, height);
        saturationFilter.onOutputSizeChanged(width, height);
        blendFilter.onOutputSizeChanged(width, height);
        outputFilter.onOutputSizeChanged(width, height);

        OpenGlUtils.bindFrameBufferToTexture(width, height, pass1Framebuffers, pass1Textures);
        OpenGlUtils.bindFrameBufferToTexture(width, height, pass2Framebuffers, pass2Textures);
        OpenGlUtils.bindFrameBufferToTexture(width, height, pass3Framebuffers, pass3Textures);
    }
}
