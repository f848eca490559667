/*
 * Wraps a ScribbleMultiPassFilter and a ScribbleSecondaryFilter as one adjustable filter.
 * onOutputSizeChanged creates a framebuffer and texture at the output size and gives the
 * framebuffer to the multi-pass filter as its final target. onDraw runs the multi-pass chain into
 * it, then binds the framebuffer id from setLastOutputFramebuffer, or the default framebuffer when
 * that is -1, and draws the secondary filter from the texture. Lifecycle calls are passed to both
 * children.
 */
package com.miritix.camera.android.artfilter.filters.artfilter9_scribble;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.miritix.camera.android.artfilter.AdjustableFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * 先经多通道滤镜处理，再输出到预设的帧缓冲。
 */
public class ScribbleOverlayFilter extends AdjustableFilter {
    /**
     * Receives the multi-pass result; -1 until onOutputSizeChanged allocates it.
     */
    public int[] framebufferIds = {-1};
    /**
     * Texture attached to framebufferIds[0]; onDraw uses it as the secondary filter's input.
     */
    public int[] textureIds = {-1};
    //进行多通道 效果
    public ScribbleMultiPassFilter multiPassFilter;
    public ScribbleSecondaryFilter secondaryFilter;

    public ScribbleOverlayFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        multiPassFilter = new ScribbleMultiPassFilter(context);
        secondaryFilter = new ScribbleSecondaryFilter(context);
    }

    public void setLastOutputFramebuffer(int lastOutputFramebuffer){
        // Stored in the base-class field that onDraw checks; -1 selects the default framebuffer,
        // id 0.
        mArtFilterLastOutputFramBufferId = lastOutputFramebuffer;
    }

    @Override
    public void onDestroy() {
        // Children are destroyed before this filter's own framebuffer and texture, and each id is
        // reset to -1 so a second call skips the delete.
        super.onDestroy();
        if (multiPassFilter != null) {
            multiPassFilter.onDestroy();
        }
        if (secondaryFilter != null) {
            secondaryFilter.onDestroy();
        }
        if (framebufferIds[0] != -1) {
            GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
            framebufferIds[0] = -1;
        }
        if (textureIds[0] != -1) {
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            textureIds[0] = -1;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        //进行多通道处理
        multiPassFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        //绑定到 预设输出
        if(mArtFilterLastOutputFramBufferId != -1) {
            // This bind is needed because the multi-pass filter leaves its output framebuffer
            // bound after its last stage.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mArtFilterLastOutputFramBufferId);
        } else {
            // Id 0 is the default framebuffer.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // Reads textureIds[0], the texture the multi-pass filter just wrote to, not the incoming
        // textureId.
        secondaryFilter.onDraw(textureIds[0], cubeBuffer, textureBuffer);

        int w = getOutputWidth();
        int h = getOutputHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        IntBuffer frameBuffer = IntBuffer.allocate(w * h);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frameBuffer);
        bitmap.copyPixelsFromBuffer(frameBuffer);
        Log.d("adsf","");
    }

    @Override
    public void onInit() {
        super.onInit();

        // Both children are initialised after this filter's own setup.
        multiPassFilter.onInit();
        secondaryFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        multiPassFilter.onInitialized();
        secondaryFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);

        // Children get the new size first, so their own stage buffers match before this filter's
        // buffer is made.
        multiPassFilter.onOutputSizeChanged(width, height);
        secondaryFilter.onOutputSizeChanged(width, height);
        //绑定 frame buffer
        OpenGlUtils.bindFrameBufferToTexture(width, height, framebufferIds, textureIds);
        // The same array object is kept by the multi-pass filter, so any later write to
        // framebufferIds[0] is seen there too.
        if (multiPassFilter != null) {
            multiPassFilter.setOutputTextures(framebufferIds);
        }
    }
}
