/*
 * Applies a single saturation control with the filter9.glsl shader, whose u_Saturation uniform is
 * fed from the saturation field on each draw. setSaturation only stores the interpolated value, so
 * a change reaches the GPU at the next draw, and onInit must run first to find the uniform
 * location. In the lively effect this pass renders the original input into pass2.
 */
package com.miritix.camera.android.artfilter.filters.artfilter4_lively;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.AdjustableFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;

import java.nio.FloatBuffer;

public class LivelySaturationFilter extends AdjustableFilter {

    public static String saturationShader = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter4/filter9.glsl");

    public int saturationLocation;
    /**
     * Stays at 1.0 until setSaturation is called.
     */
    public float saturation = 1.0f;

    public LivelySaturationFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                saturationShader);
    }

    @Override
    public void setSaturation(int intensity) {
        // The saturation setting is interpolated between the bounds 0.0 and 2.0.
        saturation = interpolate(intensity, 0.0f, 2.0f);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Uploaded from the field here, so the latest setSaturation value is used by the next
        // draw.
        GLES20.glUniform1f(saturationLocation, saturation);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit so the program it queries exists.
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "u_Saturation");
    }
}
