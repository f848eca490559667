/*
 * Draws a single bitmap through a GPUImageFilter on the GL thread. setImageBitmap queues the
 * upload into drawQueue. The next onDrawFrame runs that queue, which records the image size, loads
 * the texture and rebuilds the vertex and texture buffers, and then draws. The GLConstants base
 * supplies the queues, the output size, the rotation, the flips and the scale type that
 * updateVertexBuffers reads.
 */
package com.miritix.camera.android.filter.image;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.base.GLConstants;
import com.miritix.camera.android.filter.base.GPUImageFilterBase;
import com.miritix.camera.android.filter.camera.CaptureListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.filter.utils.TextureRotationUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of one still image: uploads the bitmap as a texture on the GL thread and draws it
 * through the filter, fitted to the output by the scale type.
 */
public class ImageFilterSession extends GLConstants {
    public int textureId = OpenGlUtils.NO_TEXTURE;
    public int imageWidth;
    public int imageHeight;
    /** Offered each drawn frame while it wants a bitmap. */
    public CaptureListener captureListener;

    public ImageFilterSession(GPUImageFilter filter) {
        super(filter, true);
    }

    /** Uploads bitmap on the next frame; with recycle the bitmap is recycled once uploaded. */
    public void setImageBitmap(final Bitmap bitmap, final boolean recycle) {
        // The bitmap is checked here and again on the GL thread, because it can be recycled
        // between queueing and the frame.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        addToDrawQueue(new Runnable() {
            @Override
            public void run() {
                if (bitmap.isRecycled()) {
                    return;
                }
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                // The current id goes in as usedTexId, and the returned id replaces it.
                textureId = OpenGlUtils.loadTexture(bitmap, textureId, recycle);
                updateVertexBuffers();
            }
        });
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Pending uploads run before the draw, so an image set since the last frame already shows
        // in this one.
        runAll(drawQueue);
        if (isActive() && textureId != OpenGlUtils.NO_TEXTURE) {
            filter.onDraw(textureId, vertexBuffer, textureBuffer);
        }
        runAll(drawEndQueue);
        // The listener is asked after both queues have run; while wantsBitmap stays true it gets a
        // bitmap of the output size on every frame.
        if (captureListener != null && captureListener.wantsBitmap()) {
            captureListener.onBitmapReady(captureBitmap(gl, outputWidth, outputHeight));
        }
    }

    /** Fits the image into the output: CENTER_CROP fills it and crops, the others show it whole. */
    @Override
    public void updateVertexBuffers() {
        float[] cube = CUBE.clone();
        float[] texture = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // If any size is zero, the plain cube and the rotation's coordinates are used, because the
        // ratios below need every size above zero.
        if (imageWidth > 0 && imageHeight > 0 && outputWidth > 0 && outputHeight > 0) {
            // Example: image 1000x500 into output 1080x1080 gives ratioMax 2.16, ratioWidth
            // 2160/1080 = 2.0 and ratioHeight 1080/1080 = 1.0.
            float ratioMax = Math.max((float) outputWidth / imageWidth, (float) outputHeight / imageHeight);
            float ratioWidth = Math.round(imageWidth * ratioMax) / (float) outputWidth;
            float ratioHeight = Math.round(imageHeight * ratioMax) / (float) outputHeight;
            if (scaleType == GPUImageFilterBase.ScaleType.CENTER_CROP) {
                // For the example, distHorizontal = (1 - 1/2.0)/2 = 0.25 and distVertical = 0;
                // each is passed to adjustCoord for every texture coordinate.
                float distHorizontal = (1 - 1 / ratioWidth) / 2;
                float distVertical = (1 - 1 / ratioHeight) / 2;
                for (int i = 0; i < texture.length; i += 2) {
                    texture[i] = adjustCoord(texture[i], distHorizontal);
                    texture[i + 1] = adjustCoord(texture[i + 1], distVertical);
                }
            } else {
                // For the example, x is divided by ratioHeight 1.0 and y by ratioWidth 2.0, so the
                // quad spans the full width and half the height, which keeps the image's 2:1
                // shape.
                for (int i = 0; i < cube.length; i += 2) {
                    cube[i] /= ratioHeight;
                    cube[i + 1] /= ratioWidth;
                }
            }
        }
        vertexBuffer.clear();
        vertexBuffer.put(cube).position(0);
        textureBuffer.clear();
        textureBuffer.put(texture).position(0);
    }

    /** Deletes the image texture. */
    public void release() {
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = OpenGlUtils.NO_TEXTURE;
        }
    }

    @Override
    public void destroy() {
        // The base's teardown runs before the texture is deleted; both need the GL thread, which
        // GPUImageView.destroy arranges.
        super.destroy();
        release();
    }
}
