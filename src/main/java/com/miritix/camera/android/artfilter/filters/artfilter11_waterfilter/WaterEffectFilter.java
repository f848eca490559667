/*
 * Produces the water effect in four passes over off-screen stages. The input is blurred by a
 * multi-pass group into stage 1 and run through an exposure filter into stage 2. A two-input
 * filter then combines stage 2 with the blurred stage 1 into stage 3, and the water lookup filter
 * draws stage 3 into the framebuffer whose id the caller supplied through setTextureIds. The
 * caller must supply that array and call onOutputSizeChanged before onDraw, since the stage ids
 * stay -1 until then.
 */
package com.miritix.camera.android.artfilter.filters.artfilter11_waterfilter;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.filters.common.ExposureFilter;
import com.miritix.camera.android.artfilter.filters.common.MultiPassFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.TwoInputSizeFilter;
import com.miritix.camera.android.artfilter.utils.GlFilterFactory;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.sq.magic.camera.R;

import java.nio.FloatBuffer;

public class WaterEffectFilter extends GPUImageFilter {
    public MultiPassFilterGroup blurFilter;
    public ExposureFilter distortFilter;
    public TwoInputSizeFilter mixFilter;
    public final WaterLookupFilter overlayFilter;

    public int[] stage1Framebuffer;
    public int[] stage1Texture;
    public int[] stage2Framebuffer;
    public int[] stage2Texture;
    public int[] stage3Framebuffer;
    public int[] stage3Texture;
    /**
     * Owned by the caller rather than this filter: only index 0 is read, and onDestroy never
     * deletes it. It is null until setTextureIds is called.
     */
    public int[] outputFramebuffer;

    public WaterEffectFilter(final Context context) {
        // onDraw is overridden without calling super, so this program is built by onInit but never
        // drawn with here.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        stage1Framebuffer = new int[]{-1};
        stage1Texture = new int[]{-1};
        stage2Framebuffer = new int[]{-1};
        stage2Texture = new int[]{-1};
        stage3Framebuffer = new int[]{-1};
        stage3Texture = new int[]{-1};

        // The child filters are built once here and driven pass by pass in onDraw; the water
        // drawable becomes the overlay's lookup image.
        this.blurFilter = GlFilterFactory.createFilter(context, 2.0f);
        this.distortFilter = new ExposureFilter(context, -4.0f, 1.0f);
        this.mixFilter = new TwoInputSizeFilter(context);
        this.overlayFilter = new WaterLookupFilter(context, R.drawable.water);
    }

    public void setTextureIds(final int[] textureIds) {
        this.outputFramebuffer = textureIds;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.blurFilter != null) {
            this.blurFilter.onDestroy();
        }
        if (this.distortFilter != null) {
            this.distortFilter.onDestroy();
        }
        if (this.mixFilter != null) {
            this.mixFilter.onDestroy();
        }
        if (this.overlayFilter != null) {
            this.overlayFilter.onDestroy();
        }
        // Only ids created by onOutputSizeChanged are freed; each is reset to -1, so a repeated
        // onDestroy deletes nothing.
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
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        // Pass 1: blur the input into stage 1
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.stage1Framebuffer[0]);
        GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Both the binding above and setOutputFramebuffer point at stage 1, so the blur result
        // ends up in stage1Texture, which pass 3 reads.
        this.blurFilter.setOutputFramebuffer(this.stage1Framebuffer[0]);
        this.blurFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass 2: render the input into stage 2
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.stage2Framebuffer[0]);
        GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Reads the untouched input again, not the blur, so stages 1 and 2 both come from the same
        // frame.
        this.distortFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass 3: combine stage 2 with stage 1
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.stage3Framebuffer[0]);
        // There is no viewport call here; the one set for pass 2 carries over, and all stages
        // share the output size.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Stage 2 is the main input and the blurred stage 1 the second texture, drawn with this
        // filter's own rotation and flips.
        this.mixFilter.setTexture2(this.stage1Texture[0], this.mRotation, this.mFlipHorizontal, this.mFlipVertical);
        this.mixFilter.onDraw(this.stage2Texture[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass 4: apply the water lookup into the caller's framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.outputFramebuffer[0]);
        GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
        GLES20.glClearColor(0.0f,0.0f, 0.0f, 0.0f);
        this.overlayFilter.onDraw(this.stage3Texture[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void onInit() {
        super.onInit();
        this.blurFilter.onInit();
        this.distortFilter.onInit();
        this.mixFilter.onInit();
        this.overlayFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        this.blurFilter.onInitialized();
        this.distortFilter.onInitialized();
        this.mixFilter.onInitialized();
        this.overlayFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(final int imgWidth, final int imgHeight) {
        // The children learn the size before the stage buffers are created at it, and onDraw uses
        // mOutputWidth and mOutputHeight for its viewports.
        super.onOutputSizeChanged(imgWidth, imgHeight);
        this.blurFilter.onOutputSizeChanged(imgWidth, imgHeight);
        this.distortFilter.onOutputSizeChanged(imgWidth, imgHeight);
        this.mixFilter.onOutputSizeChanged(imgWidth, imgHeight);
        this.overlayFilter.onOutputSizeChanged(imgWidth, imgHeight);
        // Only stage 1 passes GPUImageFilter.isSupportGLExtensions to the helper; stages 2 and 3
        // use the overload without it.
        OpenGlUtils.bindFrameBufferToTexture(imgWidth, imgHeight,
                this.stage1Framebuffer, this.stage1Texture, GPUImageFilter.isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(imgWidth, imgHeight,
                this.stage2Framebuffer, this.stage2Texture);
        OpenGlUtils.bindFrameBufferToTexture(imgWidth, imgHeight,
                this.stage3Framebuffer, this.stage3Texture);
    }
}
