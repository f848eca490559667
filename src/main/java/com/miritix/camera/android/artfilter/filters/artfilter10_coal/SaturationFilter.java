/*
 * Adjusts colour saturation with a fragment shader loaded from assets; the level starts at 1.0 and
 * is sent to the u_Saturation uniform on every draw, so a setSaturation call takes effect on the
 * next frame.
 */
package com.miritix.camera.android.artfilter.filters.artfilter10_coal;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.AdjustableFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;

import java.nio.FloatBuffer;

public class SaturationFilter extends AdjustableFilter {
    public static String saturationShader = ShaderUtils.readAssetFile(
            CameraApp.getApplication(), "shader/artfilter/filter4/filter9.glsl");
    public int saturationLocation;
    /**
     * Float sent to the shader; 1.0 at construction and replaced through interpolate when
     * setSaturation is called.
     */
    public float saturation;

    public SaturationFilter(Context contextParam) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                SaturationFilter.saturationShader);
        this.saturation = 1.0f;
    }

    @Override
    public void setSaturation(int saturation) {
        // Maps the progress value onto a saturation between 0 and 2
        this.saturation = this.interpolate(saturation, 0.0f, 2.0f);
    }

    @Override
    public void onDraw(final int texture,
                          final FloatBuffer vertexBuffer, final FloatBuffer textureBuffer) {
        super.onDraw(texture, vertexBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(this.saturationLocation, this.saturation);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The location is looked up only after the base class builds the program, so onInit must
        // run before any draw uploads the uniform.
        this.saturationLocation = GLES20.glGetUniformLocation(this.getProgram(), "u_Saturation");
    }
}
