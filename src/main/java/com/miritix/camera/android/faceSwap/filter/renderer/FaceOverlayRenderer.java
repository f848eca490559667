/*
 * Draws a mask texture over the current framebuffer contents through the plain GPUImageFilter
 * path, with blending switched on only for its own draw.
 */
package com.miritix.camera.android.faceSwap.filter.renderer;

import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;

import java.nio.FloatBuffer;

/**
 * Draws a template's preview mask (setMaskIndex) over what is already drawn, alpha-blended, on the
 * rectangle the vertex buffer gives.
 */
public class FaceOverlayRenderer extends GPUImageFilter {

    private int maskTextureId = -1;

    public void setMaskIndex(int textureId) {
        maskTextureId = textureId;
    }

    /** The mask texture replaces textureId; nothing is drawn before a mask is loaded. */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (maskTextureId == -1) {
            return;
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        // The mask colour is added as it is and the existing colour is scaled by one minus the
        // mask's alpha, which suits colours premultiplied by alpha; a mask pixel with alpha 0 and
        // colour 0 leaves the framebuffer unchanged.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        super.onDraw(maskTextureId, cubeBuffer, textureBuffer);
        // Blending is switched off again so later draws on the same context are not blended.
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
