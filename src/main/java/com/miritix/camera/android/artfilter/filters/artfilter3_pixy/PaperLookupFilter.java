/*
 * Applies a paper texture, decoded from a drawable when the filter is built, as a second texture
 * beside the input. The fragment shader comes from an asset file. setBitmap stores the bitmap and
 * puts off its GPU upload through runOnDraw, and onInit finds the "inputImageTexture2" uniform.
 * Each draw binds the uploaded texture to unit 3, and onDestroy recycles the bitmap and deletes
 * the texture.
 */
package com.miritix.camera.android.artfilter.filters.artfilter3_pixy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.sq.magic.camera.R;

public class PaperLookupFilter extends GPUImageFilter {

    /**
     * Read once, when the class is first used, through the application instance, so the
     * application object must already exist by then.
     */
    public static String lookupShaderSource = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter3/filter11.glsl");
    public Bitmap lookupBitmap;
    /**
     * -1 means nothing has been uploaded yet. The deferred upload in setBitmap runs only while the
     * id is -1, and onDestroy resets it so that a later setBitmap uploads again.
     */
    public int lookupTextureId = -1;
    public int lookupTextureLocation;

    public PaperLookupFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                lookupShaderSource);
        Resources resources = context.getResources();
        setBitmap(BitmapFactory.decodeResource(resources, R.drawable.artfilter3_lookup_paper));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lookupBitmap != null && !lookupBitmap.isRecycled()) {
            lookupBitmap.recycle();
            lookupBitmap = null;
        }
        GLES20.glDeleteTextures(1, new int[]{lookupTextureId}, 0);
        lookupTextureId = -1;
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Unit 3 is used for this texture, and the sampler uniform is given the same number 3 so
        // the shader reads from it.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTextureId);
        GLES20.glUniform1i(lookupTextureLocation, 3);
    }

    @Override
    public void onInit() {
        super.onInit();
        lookupTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    public void setBitmap(final Bitmap bitmap) {
        // A recycled bitmap is ignored and lookupBitmap keeps its old value. A null bitmap clears
        // lookupBitmap and schedules no upload.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        lookupBitmap = bitmap;
        if (lookupBitmap == null) {
            return;
        }

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Only one upload takes place: once a texture exists, later bitmaps are kept in
                // lookupBitmap but not sent to the GPU.
                if (lookupTextureId == -1) {
                    if (bitmap.isRecycled())
                        return;
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    lookupTextureId = OpenGlUtils.loadTexture(bitmap, -1, false);
                }
            }
        });
    }
}
