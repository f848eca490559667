/*
 * Runs one pass with a fragment shader read from an asset, giving it the size of one output pixel
 * in texture coordinates. The uniform locations are looked up in onInit. The values are recomputed
 * from the current output size before every draw, so they follow size changes without any extra
 * call.
 */
package com.miritix.camera.android.artfilter.filters.artfilter13_bold;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;

import java.nio.FloatBuffer;

public class TexelSizeFilter extends GPUImageFilter {

    /**
     * Read once, when the class is first used, so the application object must already exist. Every
     * instance shares this source.
     */
    public static String shaderSource = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter13/filter10.glsl");
    public int texelWidthLocation;
    public int texelHeightLocation;

    public TexelSizeFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                shaderSource);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Worked example: a 1080 by 1920 output gives about 0.000926 and 0.000521. A zero output
        // size would make these values infinite, so the size must be set before drawing.
        GLES20.glUniform1f(texelWidthLocation, 1.0f / getOutputWidth());
        GLES20.glUniform1f(texelHeightLocation, 1.0f / getOutputHeight());

    }

    @Override
    public void onInit() {
        super.onInit();
        texelWidthLocation = GLES20.glGetUniformLocation(mGLProgId, "u_TexelWidth");
        texelHeightLocation = GLES20.glGetUniformLocation(mGLProgId, "u_TexelHeight");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }
}
