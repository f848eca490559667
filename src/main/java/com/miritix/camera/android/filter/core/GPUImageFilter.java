/*
 * Holds its shader sources until init compiles them. Subclasses extend it through hooks: onInit
 * for lookups, onDrawArraysPre for uniforms just before the quad is drawn, and onDestroy for
 * cleanup. Work from other threads goes through runOnDraw and runs at the start of the next
 * onDraw, after the program is bound. The constructor builds the cube and flipped texture buffers
 * without any GL call.
 */
package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.filter.utils.Rotation;
import com.miritix.camera.android.filter.utils.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * Base of every GL filter: one program drawn over a full quad. init() runs onInit and
 * onInitialized on the GL thread, onDraw draws the input texture into the bound framebuffer,
 * destroy() deletes the program and runs onDestroy.
 */
public class GPUImageFilter {
    /**
     * The pass-through shaders come from the GPUImage library's own filter class; onInit looks up
     * the attribute and uniform names they use.
     */
    public static final String NO_FILTER_VERTEX_SHADER = jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter.NO_FILTER_VERTEX_SHADER;
    public static final String NO_FILTER_FRAGMENT_SHADER = jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter.NO_FILTER_FRAGMENT_SHADER;
    /** Full-screen quad as a triangle strip. */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Whether the half-float framebuffer path may be used; while false the art filters build their
     * fallback chains.
     */
    public static boolean isSupportGLExtensions;

    /**
     * Tasks queued by runOnDraw; all access is synchronized on the list itself.
     */
    public final LinkedList<Runnable> mRunOnDraw = new LinkedList<>();
    public String mVertexShader;
    public String mFragmentShader;
    /**
     * Program and locations are set by onInit and hold no meaning until init has run.
     */
    public int mGLProgId;
    public int mGLAttribPosition;
    public int mGLUniformTexture;
    public int mGLAttribTextureCoordinate;
    public int mOutputWidth;
    public int mOutputHeight;
    public boolean mIsInitialized;
    /** Framebuffer that an art filter's last pass draws into; -1 means the default one. */
    public int mArtFilterLastOutputFramBufferId = -1;
    public Rotation mRotation = Rotation.NORMAL;
    public boolean mFlipHorizontal;
    public boolean mFlipVertical;
    public FloatBuffer mGLCubeBuffer;
    /**
     * Texture coordinates of the normal rotation, flipped vertically; GPUImageFilterGroup uses
     * them for its last pass when it has an even number of passes.
     */
    public FloatBuffer mGLTextureFlipBuffer;
    /**
     * Stored by setIntensity; the base filter does not use it when drawing.
     */
    public float mIntensity = 1.0f;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
        mGLCubeBuffer = toBuffer(CUBE);
        mGLTextureFlipBuffer = toBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
    }

    /**
     * A direct buffer in native byte order, 4 bytes per float, as the GL client-array calls need;
     * position is reset to 0 so the buffer is read from its start.
     */
    public static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void init() {
        // onInit compiles first, then the flag is set, then onInitialized runs for work that needs
        // a compiled program.
        onInit();
        mIsInitialized = true;
        onInitialized();
    }

    public void onInit() {
        mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        // Also set here, so a subclass that calls super.onInit sees the filter as initialized
        // before init sets the flag.
        mIsInitialized = true;
    }

    public void onInitialized() {
    }

    public void destroy() {
        // Cleared before the program is deleted, so onDraw skips drawing afterwards; the stale
        // program id is kept.
        mIsInitialized = false;
        GLES20.glDeleteProgram(mGLProgId);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void onCameraSizeChanged(int width, int height) {
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(mGLProgId);
        // The program is bound before pending tasks run, so uniform writes in them land on it; the
        // tasks run even when the filter is not initialized.
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }
        // Rewound because the pointer reads from the buffer's current position.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        // NO_TEXTURE skips binding, so texture unit 0 keeps whatever it already holds.
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        onDrawArraysPre();
        // Four vertices drawn as a strip make the two triangles of CUBE's quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void onDrawArraysPre() {
    }

    /** Hook after a draw for filters that read their result back; the base reads nothing. */
    public void getDrawBitmap() {
    }

    public void runPendingOnDrawTasks() {
        synchronized (mRunOnDraw) {
            // Drains the list under its lock. A task that queues another on this thread has it run
            // in the same loop, and other threads block until the list is empty.
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
    }

    public void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    public int getProgram() {
        return mGLProgId;
    }

    public void setIntensity(float intensity) {
        mIntensity = intensity;
    }

    public float getIntensity() {
        return mIntensity;
    }

    /** Whether the filter reacts to setIntensity(float); the plain filter does not. */
    public boolean isSupportIntensity() {
        return false;
    }

    /**
     * Deferred to the next onDraw, because GL calls are valid only on the GL thread; location must
     * come from this filter's program, which the task binds again.
     */
    public void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUseProgram(mGLProgId);
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }
}
