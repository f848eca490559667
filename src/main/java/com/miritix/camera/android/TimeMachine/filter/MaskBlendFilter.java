/*
 * Blends a second bitmap into the incoming frame wherever a mask bitmap is bright, then fades that
 * result against the original frame by intensity. Both bitmaps are uploaded as textures in
 * onInitialized, bound to texture units 2 and 3 before each draw, and deleted in onDestroy.
 */
package com.miritix.camera.android.TimeMachine.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class MaskBlendFilter extends GPUImageFilter {
    public Bitmap input2Bitmap;
    public Bitmap maskBitmap;
    /**
     * -1 means the texture has not been uploaded, and onDestroy skips deletion while a field still
     * holds -1.
     */
    public int maskTextureId = -1;
    public int input2TextureId = -1;
    public int maskTextureLocation;
    public int input2TextureLocation;
    public float intensity = 0.5f;
    public int intensityLocation;


    public MaskBlendFilter(Bitmap maskBitmap, Bitmap input2Bitmap) {
        // The vertex shader passes the coordinate through for the frame and a y-flipped copy for
        // the bitmap textures. The fragment shader mixes frame and second image by the mask's red
        // channel, then mixes that back with the frame by intensity. For example, mask red 1.0 and
        // intensity 0.5 leave a pixel halfway between frame and second image. A mask red of 0
        // leaves the pixel unchanged.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = vec2(inputTextureCoordinate.x,1.0 - inputTextureCoordinate.y);\n}",
                "varying highp vec2 textureCoordinate;\nvarying highp vec2 textureCoordinate2;\n \n uniform sampler2D inputImageTexture;\n uniform sampler2D input2ImageTexture;\n uniform sampler2D maskImageTexture;\n uniform lowp float intensity;\n \n void main()\n {\n     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n     lowp vec4 texture2Color = texture2D(input2ImageTexture, textureCoordinate2);\n     lowp vec4 maskColor = texture2D(maskImageTexture, textureCoordinate2);\n     \n     mediump vec4 newColor = vec4(mix(textureColor.rgb, texture2Color.rgb, maskColor.r), textureColor.w);\n     gl_FragColor = mix(textureColor, vec4(newColor.rgb, textureColor.a), intensity);\n }");
        this.maskBitmap = maskBitmap;
        this.input2Bitmap = input2Bitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (maskTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{maskTextureId}, 0);
        }
        if (input2TextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{input2TextureId}, 0);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Each sampler uniform is set to the unit number (2 or 3), not to the texture id.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, input2TextureId);
        GLES20.glUniform1i(input2TextureLocation, 2);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId);
        GLES20.glUniform1i(maskTextureLocation, 3);
    }

    @Override
    public void onInit() {
        super.onInit();

    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Uniform lookups need the linked program, so they come after super.onInitialized.
        input2TextureLocation = GLES20.glGetUniformLocation(mGLProgId, "input2ImageTexture");
        maskTextureLocation = GLES20.glGetUniformLocation(mGLProgId, "maskImageTexture");
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        maskTextureId = OpenGlUtils.loadTexture(maskBitmap, maskTextureId, false);
        input2TextureId = OpenGlUtils.loadTexture(input2Bitmap, input2TextureId, false);
        // Reapplies an intensity stored before its uniform location was known.
        setIntensity(intensity);
    }

    @Override
    public void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat(intensityLocation, intensity);
    }


    @Override
    public boolean isSupportIntensity() {
        return true;
    }

}
