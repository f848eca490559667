/*
 * Draws a texture-mapped triangle mesh with one GL program. The constructor compiles the shaders,
 * looks up their attribute and uniform locations, and takes the mesh through prepareBuffers.
 * render binds the texture, points both attributes into the one interleaved vertex buffer and
 * draws every index. The constructor and render make GL calls, so they need a current GL context;
 * prepareBuffers only stores references and can swap the mesh between draws.
 */
package com.miritix.camera.android.faceSwap.filter.renderer;

import android.opengl.GLES20;

import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * Draws a texture through a mesh (StasmMeshUtils.buildIndexBuffers: interleaved x,y,z,u,v
 * vertices and triangle indices) into the bound framebuffer, the image's top row first, as it
 * is read back.
 */
public class FaceMaskRenderer {

    /**
     * Mesh x,y are used as clip coordinates with y negated and z dropped, so mesh y = 1 lands at
     * clip y = -1, the framebuffer's first row as glReadPixels returns it.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n{\n    gl_Position = vec4(position.x, -position.y, 0.0, 1.0);\n"
            + "    textureCoordinate = inputTextureCoordinate;\n}";
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n{\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";

    private final int program;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int textureLocation;
    /**
     * Held, not copied: these are the list's own buffers, and render moves their positions.
     */
    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;

    public FaceMaskRenderer(ArrayList<Buffer> buffers) {
        program = OpenGlUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        textureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        prepareBuffers(buffers);
    }

    /**
     * Element 0 must be a FloatBuffer of x,y,z,u,v floats and element 1 a ShortBuffer of triangle
     * indices; anything else fails here with ClassCastException.
     */
    public void prepareBuffers(ArrayList<Buffer> buffers) {
        vertexBuffer = (FloatBuffer) buffers.get(0);
        indexBuffer = (ShortBuffer) buffers.get(1);
    }

    public void render(int textureId) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLocation, 0);
        vertexBuffer.position(0);
        // The stride of 20 bytes is five 4-byte floats per vertex; the pointer reads from the
        // buffer's current position, so position 0 gives x,y,z.
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        // Moving the position to float 3 makes the texture pointer start at u of the first vertex,
        // with the same 20-byte stride.
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        indexBuffer.position(0);
        // capacity sets the index count, so the whole buffer is drawn whatever its limit; 16-bit
        // indices reach at most 65536 vertices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Leaves the vertex buffer at position 0 after the texture pointer moved it to 3.
        vertexBuffer.position(0);
    }
}
