/*
 * Runs a single-pass GPU filter whose fragment shader comes from the filter1.glsl asset and
 * receives the output size in pixels as u_Size. onInit finds the uniform once the program exists,
 * and onDrawArraysPre uploads the current size before each draw.
 */
package com.miritix.camera.android.artfilter.filters.artfilter1_oil;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;

import java.nio.FloatBuffer;

public class SizeFilter extends GPUImageFilter {

    public int sizeLocation;

    /**
     * Read during class initialization, before any constructor runs, with the application object
     * CameraApp.getApplication returns at that time. All instances share it.
     */
    public static String fragmentShader = ShaderUtils.readAssetFile(
            CameraApp.getApplication(),
            "shader/artfilter/filter1/filter1.glsl");

    public SizeFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                fragmentShader);
    }


    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        int outWidth = getOutputWidth();
        int outHeight = getOutputHeight();
        // Sizes go as floats, so 1080 by 1920 becomes (1080.0, 1920.0). If the shader has no
        // u_Size, the location is -1 and GL ignores the upload.
        GLES20.glUniform2f(sizeLocation, outWidth, outHeight);
    }

    @Override
    public void onInit() {
        super.onInit();
        sizeLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Size");
    }


    @Override
    public void onInitialized() {
        super.onInitialized();
    }
}
