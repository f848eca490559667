/*
 * Adds a second texture input for shaders that sample inputImageTexture2. setTexture2 records the
 * texture and how to turn its coordinates, and rebuilds the coordinate buffer. onDrawArraysPre
 * feeds that buffer to inputTextureCoordinate2 when the shader declares it, then binds the texture
 * to unit 3. Subclasses overriding onDrawArraysPre must call super so the second input is bound.
 */
package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.filter.utils.Rotation;
import com.miritix.camera.android.filter.utils.TextureRotationUtil;

import java.nio.FloatBuffer;

/**
 * Filter with a second input texture (inputImageTexture2 on unit 3), set with setTexture2. A vertex
 * shader may read its own coordinates for it from inputTextureCoordinate2.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {
    /**
     * −1 until onInit, and still −1 afterwards if the vertex shader has no
     * inputTextureCoordinate2.
     */
    public int mFilterSecondTextureCoordinateAttribute = -1;
    public int mFilterInputTextureUniform2;
    /**
     * NO_TEXTURE until a texture is set; subclasses replace it with textures they upload
     * themselves.
     */
    public int mFilterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    public Rotation mTexture2Rotation = Rotation.NORMAL;
    public boolean mTexture2FlipHorizontal;
    public boolean mTexture2FlipVertical;
    public FloatBuffer mTexture2CoordinatesBuffer;

    public GPUImageTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Builds the buffer now so a draw before any setTexture2 still has unrotated coordinates.
        updateTextureCoord();
    }

    @Override
    public void onInit() {
        super.onInit();
        mFilterSecondTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        mFilterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    /** The texture drawn as the second input, and how its coordinates are turned. */
    public void setTexture2(int textureId, Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        mFilterSourceTexture2 = textureId;
        mTexture2Rotation = rotation;
        mTexture2FlipHorizontal = flipHorizontal;
        mTexture2FlipVertical = flipVertical;
        // Coordinates are rebuilt on every set, so a changed rotation or flip applies from the
        // next draw.
        updateTextureCoord();
    }

    public void updateTextureCoord() {
        // Coordinates come from the rotation and the two flips, turned into a buffer for
        // glVertexAttribPointer.
        mTexture2CoordinatesBuffer = toBuffer(TextureRotationUtil.getRotation(mTexture2Rotation,
                mTexture2FlipHorizontal, mTexture2FlipVertical));
    }

    @Override
    public void onDrawArraysPre() {
        // Shaders that sample the second texture with the first input's coordinates skip this
        // attribute.
        if (mFilterSecondTextureCoordinateAttribute >= 0) {
            GLES20.glEnableVertexAttribArray(mFilterSecondTextureCoordinateAttribute);
            // glVertexAttribPointer reads from the buffer's current position, so it is rewound
            // first.
            mTexture2CoordinatesBuffer.position(0);
            GLES20.glVertexAttribPointer(mFilterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0,
                    mTexture2CoordinatesBuffer);
        }
        // Unit 3 and the sampler value 3 must match, or inputImageTexture2 reads whatever is bound
        // on another unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture2);
        GLES20.glUniform1i(mFilterInputTextureUniform2, 3);
    }
}
