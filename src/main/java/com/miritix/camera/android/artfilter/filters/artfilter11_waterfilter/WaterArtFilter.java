/*
 * Builds a water-colour style effect from three off-screen passes and a final copy. The water
 * group renders the input into stage 1, the red-blue lookup filter renders the same input into
 * stage 2, and the texture blend filter merges stage 1 with stage 2 into stage 3. A plain
 * GPUImageFilter then draws stage 3 into the stored output framebuffer, or framebuffer 0.
 * onOutputSizeChanged must run before onDraw so the stage framebuffers and textures exist at the
 * current size, and onDestroy frees them along with every child filter.
 */
package com.miritix.camera.android.artfilter.filters.artfilter11_waterfilter;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.artfilter.filters.artfilter3_pixy.TextureBlendFilter;
import com.miritix.camera.android.artfilter.filters.common.LookupFilter;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.sq.magic.camera.R;

import java.nio.FloatBuffer;

public class WaterArtFilter extends AdjustableFilterGroup {
    public final TextureBlendFilter blendFilter;
    public final WaterFilterGroup groupFilter;
    public final LookupFilter lutFilter;
    /**
     * Each stage framebuffer or texture id sits at index 0 of a one-element array, with -1 meaning
     * not allocated; the arrays are handed to helpers that write the ids into them.
     */
    public int[] stage1Framebuffer;
    public int[] stage1Texture;
    public int[] stage2Framebuffer;
    public int[] stage2Texture;
    public int[] stage3Framebuffer;
    public int[] stage3Texture;
    public GPUImageFilter finalFilter;

    public WaterArtFilter(final Context context) {
        this.stage1Framebuffer = new int[]{-1};
        this.stage1Texture = new int[]{-1};
        this.stage2Framebuffer = new int[]{-1};
        this.stage2Texture = new int[]{-1};
        this.stage3Framebuffer = new int[]{-1};
        this.stage3Texture = new int[]{-1};
        this.groupFilter = new WaterFilterGroup(context);
        this.lutFilter = new LookupFilter(context, R.drawable.lut_redblue);
        // The lookup filter is registered as adjuster before the starting saturation of 62 and
        // intensity of 49 are set.
        this.setAdjuster(this.lutFilter);
        this.setSaturation(62);
        this.setIntensity(49);
        this.blendFilter = new TextureBlendFilter(context);
        this.finalFilter = new GPUImageFilter();
    }

    @Override
    public void setIntensity2(int framebufferId) {
        mArtFilterLastOutputFramBufferId = framebufferId;
    }

    @Override
    public boolean hasContrast() {
        return true;
    }

    @Override
    public boolean hasSaturation() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.groupFilter != null) {
            this.groupFilter.onDestroy();
        }
        if (this.lutFilter != null) {
            this.lutFilter.onDestroy();
        }
        if (this.blendFilter != null) {
            this.blendFilter.onDestroy();
        }
        if (this.finalFilter != null) {
            this.finalFilter.onDestroy();
        }
        // Each id is deleted only when allocated and is then reset to -1, so calling onDestroy
        // twice issues no second delete.
        if (this.stage1Framebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(this.stage1Framebuffer.length, this.stage1Framebuffer, 0);
            this.stage1Framebuffer[0] = -1;
        }
        if (this.stage2Framebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(this.stage2Framebuffer.length, this.stage2Framebuffer, 0);
            this.stage2Framebuffer[0] = -1;
        }
        if (this.stage3Framebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(this.stage3Framebuffer.length, this.stage3Framebuffer, 0);
            this.stage3Framebuffer[0] = -1;
        }
        if (this.stage1Texture[0] != -1) {
            GLES20.glDeleteTextures(this.stage1Texture.length, this.stage1Texture, 0);
            this.stage1Texture[0] = -1;
        }
        if (this.stage2Texture[0] != -1) {
            GLES20.glDeleteTextures(this.stage2Texture.length, this.stage2Texture, 0);
            this.stage2Texture[0] = -1;
        }
        if (this.stage3Texture[0] != -1) {
            GLES20.glDeleteTextures(this.stage3Texture.length, this.stage3Texture, 0);
            this.stage3Texture[0] = -1;
        }
    }

    @Override
    public void onDraw(final int inputTexture, final FloatBuffer vertexBuffer, final FloatBuffer textureBuffer) {
        if (this.stage1Framebuffer != null && this.stage2Framebuffer != null && this.stage3Framebuffer != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.stage1Framebuffer[0]);
            GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // The water group receives the stage-1 framebuffer array, and its last pass binds
            // index 0 of it, so its result lands in stage1Texture.
            this.groupFilter.setTextureIds(this.stage1Framebuffer);
            this.groupFilter.onDraw(inputTexture, vertexBuffer, textureBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.stage2Framebuffer[0]);
            GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // The lookup pass reads the original input, not the stage-1 result, so stages 1 and 2
            // are independent renderings of the same frame.
            this.lutFilter.onDraw(inputTexture, vertexBuffer, textureBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.stage3Framebuffer[0]);
            GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // Stage 2 is the blend's second input and stage 1 its main input; the result is
            // written to stage 3, which is still bound from above.
            this.blendFilter.setTexture2(this.stage2Texture[0], this.mRotation, this.mFlipHorizontal, this.mFlipVertical);
            this.blendFilter.onDraw(this.stage1Texture[0], vertexBuffer, textureBuffer);
            // Render the result into the art filter's output framebuffer, or the screen if none is set
            if (mArtFilterLastOutputFramBufferId != -1) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mArtFilterLastOutputFramBufferId);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
            // Draws stage 3 with the plain GPUImageFilter into whichever framebuffer was just
            // bound.
            this.finalFilter.onDraw(this.stage3Texture[0], vertexBuffer, textureBuffer);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        this.groupFilter.onInit();
        this.lutFilter.onInit();
        this.blendFilter.onInit();
        this.finalFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        this.groupFilter.onInitialized();
        this.lutFilter.onInitialized();
        this.blendFilter.onInitialized();
        this.finalFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(final int imgWidth, final int imgHeight) {
        super.onOutputSizeChanged(imgWidth, imgHeight);
        this.groupFilter.onOutputSizeChanged(imgWidth, imgHeight);
        this.lutFilter.onOutputSizeChanged(imgWidth, imgHeight);
        this.blendFilter.onOutputSizeChanged(imgWidth, imgHeight);
        this.finalFilter.onOutputSizeChanged(imgWidth, imgHeight);
        // The stage buffers are created at the new size after the children learn it; onDraw sets
        // every viewport from mOutputWidth and mOutputHeight, so the sizes agree.
        OpenGlUtils.bindFrameBufferToTexture(imgWidth, imgHeight, this.stage1Framebuffer, this.stage1Texture);
        OpenGlUtils.bindFrameBufferToTexture(imgWidth, imgHeight, this.stage2Framebuffer, this.stage2Texture);
        OpenGlUtils.bindFrameBufferToTexture(imgWidth, imgHeight, this.stage3Framebuffer, this.stage3Texture);
    }
}
