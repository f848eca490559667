/*
 * Applies the grain layer in two steps. A noise filter group first draws from the input. A
 * two-input overlay then combines the offscreen texture with that original input, drawing into the
 * framebuffer given to setLastOutputFramebuffer, or into framebuffer 0 when the id is -1. The
 * offscreen pair is allocated in onOutputSizeChanged and handed to the noise group there, so
 * sizing must come before the first draw.
 */
package com.miritix.camera.android.artfilter.filters.artfilter8_grain;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.AdjustableFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class GrainPassFilter extends AdjustableFilter {
    /**
     * One offscreen target shared with the noise group. Its texture is the overlay's main input,
     * and -1 means not allocated.
     */
    public int[] framebuffer = {-1};
    public int[] texture = {-1};

    public GrainStackFilterGroup noiseFilter;

    public GrainTwoInputFilter overlayFilter;

    public GrainPassFilter(Context context) {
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
        noiseFilter = new GrainStackFilterGroup(context);
        // GrainFilterGroup makes this pass its adjuster, and this pass in turn makes the noise
        // group its adjuster, forming a chain.
        setAdjuster(noiseFilter);
        overlayFilter = new GrainTwoInputFilter(context);
    }

    /**
     * The stored id becomes the overlay's draw target in onDraw. GrainFilterGroup.setIntensity2
     * supplies it.
     */
    public void setLastOutputFramebuffer(int i) {
        this.mArtFilterLastOutputFramBufferId = i;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (noiseFilter != null) {
            noiseFilter.onDestroy();
        }
        if (overlayFilter != null) {
            overlayFilter.onDestroy();
        }
        // The -1 checks skip a target that onOutputSizeChanged never allocated. The resets let
        // onDestroy run again without deleting anything.
        if (framebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(framebuffer.length, framebuffer, 0);
            framebuffer[0] = -1;
        }
        if (texture[0] != -1) {
            GLES20.glDeleteTextures(texture.length, texture, 0);
            texture[0] = -1;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // No framebuffer is bound before this call. The noise group works from the framebuffer
        // array it was given in onOutputSizeChanged.
        noiseFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        // The untouched input becomes the overlay's second texture, with the current rotation and
        // flips. The overlay therefore sees both the source and the noise result.
        overlayFilter.setTexture2(textureId, mRotation, mFlipHorizontal, mFlipVertical);
        // For example, an id of -1 sends the overlay to framebuffer 0, while any other value binds
        // that framebuffer directly.
        if (mArtFilterLastOutputFramBufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mArtFilterLastOutputFramBufferId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // The overlay's main input is the offscreen texture, which the noise group's framebuffer
        // array points to.
        overlayFilter.onDraw(texture[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        noiseFilter.onInit();
        overlayFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        noiseFilter.onInitialized();
        overlayFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        noiseFilter.onOutputSizeChanged(width, height);
        overlayFilter.onOutputSizeChanged(width, height);
        // Reallocates the offscreen pair at the new size before the noise group is given the
        // array.
        OpenGlUtils.bindFrameBufferToTexture(width, height, framebuffer, texture);
        // setTextures receives the same array object, so the noise group sees the id just
        // allocated.
        if (noiseFilter != null) {
            noiseFilter.setTextures(framebuffer);
        }
    }
}
