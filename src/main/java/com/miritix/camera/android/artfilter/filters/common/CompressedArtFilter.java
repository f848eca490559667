/*
 * Runs an art filter at reduced resolution. The input is first copied into a small offscreen
 * texture, the art filter works on that copy, and the result is stretched back to the full output
 * size. onOutputSizeChanged picks the reduction factor and sets up two offscreen
 * framebuffer/texture pairs of the reduced size, and onDraw uses them in that order, so sizes must
 * be set before the first draw.
 */
package com.miritix.camera.android.artfilter.filters.common;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.artfilter.utils.FilterFactory;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.util.ScreenUtil;

import java.nio.FloatBuffer;

/**
 * 先将输入缩小绘制，再做艺术滤镜处理，最后按输出大小绘制
 */
public class CompressedArtFilter extends AdjustableFilterGroup {
    public GPUImageFilter gpuImageFilter;
    public AdjustableFilterGroup artFilter;
    /**
     * Pixel budget for the reduced image, one sixth of the screen area, fixed when the class
     * loads; for a 1080x1920 screen it is 345600.
     */
    public static float maxPixelCount = ScreenUtil.screenWidth * ScreenUtil.screenHeight * 1.0f / 6.0f;
    /**
     * Divisor applied to both sides of the output; 1.0 means no reduction.
     */
    public double compressionRatio = 1.0d;
    /**
     * Each array holds one GL name; -1 means none yet, and onDestroy uses that value to skip
     * deleting.
     */
    public int[] firstFramebuffers = new int[]{-1};
    public int[] firstTextures = new int[]{-1};
    public int[] secondFramebuffers = new int[]{-1};
    public int[] secondTextures = new int[]{-1};

    public CompressedArtFilter(Context context, int artType) {
        this(context, artType, true);
    }

    public CompressedArtFilter(Context context, int artType, boolean isExtension) {
        if (!isExtension) {
            compressionRatio = 1.0d;
        }
        gpuImageFilter = new GPUImageFilter();
        artFilter = FilterFactory.createFilter(context, artType);
    }

    @Override
    public void onCameraSizeChanged(int cameraWidth, int cameraHeight) {
        super.onCameraSizeChanged(cameraWidth, cameraHeight);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        gpuImageFilter.destroy();
        artFilter.destroy();
        // Each name is reset to -1 after deletion, so a second onDestroy deletes nothing more.
        if (firstFramebuffers[0] != -1) {
            GLES20.glDeleteFramebuffers(firstFramebuffers.length, firstFramebuffers, 0);
            firstFramebuffers[0] = -1;
        }
        if (secondFramebuffers[0] != -1) {
            GLES20.glDeleteFramebuffers(secondFramebuffers.length, secondFramebuffers, 0);
            secondFramebuffers[0] = -1;
        }
        if (firstTextures[0] != -1) {
            GLES20.glDeleteTextures(firstTextures.length, firstTextures, 0);
            firstTextures[0] = -1;
        }
        if (secondTextures[0] != -1) {
            GLES20.glDeleteTextures(secondTextures.length, secondTextures, 0);
            secondTextures[0] = -1;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer,
                       FloatBuffer textureBuffer) {
        AppLogger.logDebugWithTag("GLES20glGetError", "onDraw : " + GLES20.glGetError());
        // 先将输入绘制到缩小的帧缓冲
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, firstFramebuffers[0]);
        // The viewport matches the reduced size given to the offscreen pairs in
        // onOutputSizeChanged, so the copy fills the whole small texture.
        GLES20.glViewport(0, 0, (int) (getOutputWidth() / compressionRatio), (int) (getOutputHeight() / compressionRatio));
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        gpuImageFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        AppLogger.logDebugWithTag("GLES20glGetError", " mGpuImageFilter onDraw : " + GLES20.glGetError());
        // 再处理渲染的滤镜
        artFilter.setIntensity2(secondFramebuffers[0]);
        artFilter.onDraw(firstTextures[0], cubeBuffer, textureBuffer);
        // Return to the group's base framebuffer if one is set, otherwise to the default
        // framebuffer, then restore the full-size viewport for the upscaling pass.
        if (frameBufferBaseId != 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferBaseId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glViewport(0, 0, getOutputWidth(), getOutputHeight());
        // 按输出大小绘制结果
        gpuImageFilter.onDraw(secondTextures[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        gpuImageFilter.onInit();
        AppLogger.logDebugWithTag("GLES20glGetError", " mGpuImageFilter onInit : " + GLES20.glGetError());
        artFilter.onInit();
        AppLogger.logDebugWithTag("GLES20glGetError", " mArtFilter onInit : " + GLES20.glGetError());
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        gpuImageFilter.onInitialized();
        AppLogger.logDebugWithTag("GLES20glGetError", " mGpuImageFilter onInitialized : " + GLES20.glGetError());
        artFilter.onInitialized();
        AppLogger.logDebugWithTag("GLES20glGetError", " mArtFilter onInitialized : " + GLES20.glGetError());
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // The factor is the square root of the area ratio, so both sides shrink equally and the
        // reduced area lands at or just under maxPixelCount. Example with a 345600 budget:
        // 1080x1920 gives sqrt(2073600/345600) = sqrt(6) ≈ 2.449, so the reduced size is 440x783
        // after truncation.
        if (width * height <= maxPixelCount) {
            compressionRatio = 1.0;
        } else {
            compressionRatio = Math.sqrt(width * height * 1.0f / maxPixelCount);
        }
        AppLogger.logDebugWithTag("mCompressionValue", "mCompressionValue : " + compressionRatio);
        int scaledWidth = (int) (width / compressionRatio);
        int scaledHeight = (int) (height / compressionRatio);
        // The children are sized to the reduced image, not the output, and both offscreen pairs
        // get the same reduced size before super records the full output size that onDraw reads
        // back.
        artFilter.onOutputSizeChanged(scaledWidth, scaledHeight);
        gpuImageFilter.onOutputSizeChanged(scaledWidth, scaledHeight);
        OpenGlUtils.bindFrameBufferToTexture(scaledWidth, scaledHeight, firstFramebuffers, firstTextures);
        OpenGlUtils.bindFrameBufferToTexture(scaledWidth, scaledHeight, secondFramebuffers, secondTextures);
        super.onOutputSizeChanged(width, height);
        AppLogger.logDebugWithTag("GLES20glGetError", "onOutputSizeChanged : " + GLES20.glGetError());
    }
}
