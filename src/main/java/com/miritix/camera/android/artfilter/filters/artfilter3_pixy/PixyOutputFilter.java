/*
 * Produces the final Pixy image in two steps. First the group filter renders the input into this
 * filter's own framebuffer, then a blend pass mixes that result with the original input texture.
 * onOutputSizeChanged allocates the framebuffer and texture at the output size and hands the
 * framebuffer array to the group, so it must run before onDraw. The blend is written into the id
 * set by setLastOutputFramebufferId, or into framebuffer 0 when that id is -1.
 */
package com.miritix.camera.android.artfilter.filters.artfilter3_pixy;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.AdjustableFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class PixyOutputFilter extends AdjustableFilter {
    public PixyGroupFilter pixyGroup;
    public TextureBlendFilter shaderFilter;
    /**
     * Filled in onOutputSizeChanged. The group draws into framebufferIds[0], and the blend reads
     * textureIds[0] as its first input.
     */
    public int[] framebufferIds = {-1};
    public int[] textureIds = {-1};

    public PixyOutputFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        pixyGroup = new PixyGroupFilter(context);
        shaderFilter = new TextureBlendFilter(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pixyGroup != null) {
            pixyGroup.onDestroy();
        }
        if (shaderFilter != null) {
            shaderFilter.onDestroy();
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
        pixyGroup.onDraw(textureId, cubeBuffer, textureBuffer);

        //pixyStage6
        shaderFilter.setTexture2(textureId, mRotation, mFlipHorizontal, mFlipVertical);
        if (mArtFilterLastOutputFramBufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mArtFilterLastOutputFramBufferId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        shaderFilter.onDraw(textureIds[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        pixyGroup.onInit();
        shaderFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        pixyGroup.onInitialized();
        shaderFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        pixyGroup.onOutputSizeChanged(width, height);
        shaderFilter.onOutputSizeChanged(width, height);
        // The array itself is handed on rather than its value, so the group reads whatever id this
        // call wrote into it.
        OpenGlUtils.bindFrameBufferToTexture(width, height, framebufferIds, textureIds);
        if (pixyGroup != null) {
            pixyGroup.setOutputFramebuffer(framebufferIds);
        }
    }

    public void setLastOutputFramebufferId(int mArtFilterLastOutputFramBufferId) {
        this.mArtFilterLastOutputFramBufferId = mArtFilterLastOutputFramBufferId;
    }
}
