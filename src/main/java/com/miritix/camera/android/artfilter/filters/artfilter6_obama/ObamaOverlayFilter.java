/*
 * Blends the incoming image with one of three drawable bitmaps, chosen by styleId, using a
 * fragment shader read from an asset file when the class loads. The bitmap is uploaded to a GL
 * texture by a task queued in setBitmap. On each draw, onDrawArraysPre binds that texture to unit
 * 3 as inputImageTexture2 and sends the u_Brightness uniform. The saturation setting is turned
 * into that brightness value. An optional framebuffer id redirects the draw.
 */
package com.miritix.camera.android.artfilter.filters.artfilter6_obama;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.AdjustableFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.sq.magic.camera.R;

import java.nio.FloatBuffer;

public class ObamaOverlayFilter extends AdjustableFilter {

    public ObamaOverlayFilter(Context ctx, int styleId) {
        super(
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
            filterShader);

        // For example, styleId 8 picks artfilter_amber and 7 picks artfilter_obama; any other
        // value, such as 0, falls to artfilter_aviator.
        int id;
        switch (styleId) {
            case 8:
                id = R.drawable.artfilter_amber;
                break;
            case 7:
                id = R.drawable.artfilter_obama;
                break;
            default:
                id = R.drawable.artfilter_aviator;
                break;
        }

        // Decoded on the constructing thread; only the texture upload is deferred.
        bitmap = BitmapFactory.decodeResource(ctx.getResources(), id);
        setBitmap(bitmap);
    }

    @Override
    public void setSaturation(int saturation) {
        // Does not call the superclass. The value passed through interpolate with -0.05 and 0.1 is
        // only stored, and reaches the shader on the next onDrawArraysPre.
        brightness = interpolate(saturation, -0.05f, 0.1f);
    }

    @Override
    public float getIntensity() {
        // Fixed at 1.4 whatever intensity has been set.
        return 1.4f;
    }

    /**
     * Stores the id onDraw binds before drawing; -1 leaves the current binding as it is.
     */
    public void setFramebufferId(int framebufferId) {
        mArtFilterLastOutputFramBufferId = framebufferId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled once and the field is cleared before the texture id is deleted.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        textureId = -1;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Unlike the multi-pass filters, -1 does not bind framebuffer 0 here; whatever the caller
        // bound stays in place.
        if(mArtFilterLastOutputFramBufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mArtFilterLastOutputFramBufferId);
        }
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // The texture unit, the sampler value 3 and the unit used during upload must all agree.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mGLUniformTexture, 3);
        // Sends the brightness value stored by setSaturation, or 0.06 if it was never called.
        GLES20.glUniform1f(brightnesslocation, brightness);
    }

    @Override
    public void onInit() {
        super.onInit();
        mGLUniformTexture = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        // Both locations are read after super.onInit creates the program; a uniform the shader
        // lacks yields -1.
        brightnesslocation = GLES20.glGetUniformLocation(getProgram(), "u_Brightness");
    }

    public void setBitmap(final Bitmap bitmap) {
        // A recycled bitmap is ignored; null clears the field and queues no upload.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                // Uploads only while no texture exists, so a later setBitmap does not replace the
                // first image.
                if (textureId == -1) {
                    if (bitmap.isRecycled()) {
                        return;
                    }

                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    textureId = OpenGlUtils.loadTexture(bitmap, -1, false);
                }

            }
        });
    }

    /**
     * Starting brightness, used until setSaturation overwrites it.
     */
    public float brightness = 0.06f;
    public int brightnesslocation;
    public int mGLUniformTexture;
    /**
     * Loaded once per class through the application context, so it exists before the first
     * instance is built.
     */
    public static String filterShader = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter6/filter7.glsl");
    public Bitmap bitmap;
    public int textureId = -1;
}
