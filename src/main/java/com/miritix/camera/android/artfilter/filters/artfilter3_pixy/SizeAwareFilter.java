/*
 * Runs a shader read from an asset and gives it the current output size as the uniform "u_Size" on
 * every draw. The uniform's location is looked up in onInit, which has to run before drawing.
 */
package com.miritix.camera.android.artfilter.filters.artfilter3_pixy;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;

import java.nio.FloatBuffer;

public class SizeAwareFilter extends GPUImageFilter {
    /**
     * Loaded once, when the class is first used, through the application instance.
     */
    public static String sizeShaderSource = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter3/filter2.glsl");
    public int sizeUniformLocation;

    public SizeAwareFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                sizeShaderSource);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Width and height are sent as floats, so a 1080 by 1920 output sets u_Size to (1080.0,
        // 1920.0). The value is sent again on each draw, so a size change takes effect on the next
        // frame.
        GLES20.glUniform2f(sizeUniformLocation, getOutputWidth(), getOutputHeight());
    }

    @Override
    public void onInit() {
        super.onInit();
        sizeUniformLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Size");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }
}
