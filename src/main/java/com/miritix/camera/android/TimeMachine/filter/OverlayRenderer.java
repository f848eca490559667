/*
 * Draws a textured mesh over a base frame texture with its own overlay blend program. The
 * constructor compiles the program and takes the bitmap, vertex buffer, index buffer and quad
 * count from TimeMachineData. initGl then looks up shader locations, uploads the bitmap as the
 * overlay texture and creates two GL buffers. Each draw binds the base texture to unit 0 and the
 * overlay to unit 3, re-uploads both buffers and draws indexed triangles. All methods issue GL
 * calls, so the GL context must be current on the calling thread.
 */
package com.miritix.camera.android.TimeMachine.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.miritix.camera.android.TimeMachine.bean.TimeMachineData;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class OverlayRenderer {

    public Bitmap overlayBitmap;

    public ShortBuffer indexBuffer;
    public FloatBuffer vertexBuffer;
    public int vertexBufferId;


    public int indexBufferId;
    public final TimeMachineData data;
    public int positionLocation;

    public int texCoordAttribLocation;
    public float alpha = 0.5f;
    public int intensityLocation;
    public int overlayTextureId = -1;
    public int texCoordLocation;


    public final int program;
    public final int quadCount;
    public int overlayTextureLocation;
    public int baseTextureLocation;

    public OverlayRenderer(TimeMachineData data) {
        // The vertex shader derives the base coordinate from clip-space position as (x+1)/2 and
        // (1-y)/2, so position (-1, 1) samples the base at (0, 0) and (1, -1) at (1, 1); the
        // overlay uses the mesh's own coordinates. The fragment shader applies an overlay-style
        // formula per channel, keeps base alpha, and mixes with the base by intensity.
        program = OpenGlUtils.loadProgram(
                "attribute vec4 position;\nattribute vec2 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;// blend textureCoordinate\n \nvoid main()\n{\n    gl_Position = position;\n   textureCoordinate.x = (gl_Position.x + 1.0) / 2.0;\n    textureCoordinate.y = (-gl_Position.y + 1.0) / 2.0;\n     textureCoordinate2 = inputTextureCoordinate;\n}",
                "varying highp vec2 textureCoordinate;\n varying highp vec2 textureCoordinate2;\n\n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2;\n uniform mediump float intensity;\n \n void main()\n {\n     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n     mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n     mediump vec4 outputColor = vec4(base.rgb * (overlay.a * (base.rgb / base.a) + (2.0 * overlay.rgb * (1.0 - (base.rgb / base.a)))) + overlay.rgb * (1.0 - base.a) + base.rgb * (1.0 - overlay.a), base.a);\n     gl_FragColor = mix(base, vec4(outputColor.rgb, base.a), intensity);\n }");
        this.data = data;
        overlayBitmap = data.getBitmap();
        // These casts depend on element order in TimeMachineData; a buffer of another type there
        // throws ClassCastException.
        indexBuffer = (ShortBuffer) this.data.getBuffers().get(1);
        vertexBuffer = (FloatBuffer) this.data.getBuffers().get(0);
        quadCount = data.getQuadCount();
        initGl();
    }




    public void draw(int textureId) {
        GLES20.glUseProgram(program);
        // With -1 no base texture is bound here, so unit 0 keeps whatever was bound before.
        if(textureId!=-1){
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(baseTextureLocation, 0);
        }
        bindOverlayTexture();

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);



        // Bind the VBO and load the vertex data
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        // Both buffers are uploaded on every draw; sizes are capacity in bytes, 4 per float here
        // and 2 per short below.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * 4, vertexBuffer, GLES20.GL_STATIC_DRAW);

        // Bind the IBO and load the index data
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity() * 2, indexBuffer, GLES20.GL_STATIC_DRAW);

        // Interleaved vertices: 3 position floats + 2 texture coordinate floats
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 20, 0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 20, 12);

        // Indices are read as unsigned shorts, so every vertex index must lie in 0..65535.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, quadCount * 1200, GLES20.GL_UNSIGNED_SHORT, 0);

        // Disable the attributes and unbind the buffers
        GLES20.glDisableVertexAttribArray(positionLocation);
        // texCoordAttribLocation and texCoordLocation were looked up from the same attribute name,
        // so they hold the same location.
        GLES20.glDisableVertexAttribArray(texCoordAttribLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }


    public void bindOverlayTexture(){
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTextureId);
        GLES20.glUniform1i(overlayTextureLocation, 3);
        // alpha holds the value from setIntensity and is uploaded on every draw, so a change shows
        // on the next frame.
        GLES20.glUniform1f(intensityLocation,alpha);
    }


    public void initGl(){
        positionLocation = GLES20.glGetAttribLocation(program, "position");

        texCoordAttribLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");

        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        baseTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        overlayTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // Uploads the bitmap taken from TimeMachineData while overlayTextureId is still -1.
        overlayTextureId = OpenGlUtils.loadTexture(overlayBitmap, overlayTextureId, false);

        int[] vb = new int[1];
        GLES20.glGenBuffers(1, vb, 0);
        vertexBufferId = vb[0];

        int[] ib = new int[1];
        GLES20.glGenBuffers(1, ib, 0);
        indexBufferId = ib[0];


        // Specify vertex and index layout
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 20, 0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 20, 12);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        GLES20.glLineWidth(3);
    }

    /**
     * Frees the overlay texture and resets its id to -1; the GL buffers and program are not
     * touched here.
     */
    public void release(){
        GLES20.glDeleteTextures(1, new int[]{overlayTextureId},0);
        overlayTextureId = -1;
    }

    public void setIntensity(float intensity) {
        this.alpha = intensity;
    }

    /**
     * Passes the current id to loadTexture and keeps the id it returns; TimeMachineFilter queues
     * this call through runOnDraw.
     */
    public void setOverlayBitmap(Bitmap bitmap) {
        this.overlayBitmap = bitmap;
        overlayTextureId = OpenGlUtils.loadTexture(bitmap, overlayTextureId, false);
    }
}
