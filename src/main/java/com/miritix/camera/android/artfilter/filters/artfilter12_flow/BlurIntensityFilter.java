/*
 * Runs one GPU pass with a fragment shader read from an asset, feeding it three values that are
 * fixed at construction. onInit looks up the uniform locations once the program exists, and
 * onDrawArraysPre uploads the stored values before each draw. onInit must therefore run before the
 * first draw, or the locations are still zero.
 */
package com.miritix.camera.android.artfilter.filters.artfilter12_flow;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;

import java.nio.FloatBuffer;

public class BlurIntensityFilter extends GPUImageFilter {

    /**
     * Read once, when the class is first used, so the application object must already exist by
     * then. Every instance shares this source.
     */
    public static String shaderSource = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter12/filter2.glsl");
    public int intensityLocation;
    public int thresholdLocation;
    public int blurSizeLocation;

    public float intensity;
    public float threshold;
    public int blurSize;

    public BlurIntensityFilter(Context context, float intensity, float threshold, int blurSize) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                shaderSource);
        // The fields are public and are read on each draw, so changing them after construction
        // takes effect on the next frame.
        this.intensity = intensity;
        this.threshold = threshold;
        this.blurSize = blurSize;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1f(thresholdLocation, threshold);
        // blurSize is sent as an integer uniform, unlike the two float values above.
        GLES20.glUniform1i(blurSizeLocation, blurSize);
    }

    @Override
    public void onInit() {
        super.onInit();
        // These names must match the shader asset. A name the shader lacks yields -1, and GL
        // ignores uniform calls on -1, leaving that uniform at its default.
        intensityLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Intensity");
        thresholdLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Threshold");
        blurSizeLocation = GLES20.glGetUniformLocation(mGLProgId, "blur_size");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }
}
