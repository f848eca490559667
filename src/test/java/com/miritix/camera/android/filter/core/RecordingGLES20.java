/*
 * Replaces a few static GLES20 calls with versions that record what the filters pass to GL. All
 * state is static and shared by every test in the process. Tests call reset before use and read
 * uniform values back through uniformValues. reset clears the records but not the name list, so a
 * uniform keeps the same location across tests.
 */
package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.List;

/**
 * Test shadow over Robolectric's GLES20: gives each uniform name its own location and records the
 * values handed to GLES, the framebuffer bindings and which framebuffer each draw went into.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
    /**
     * Position plus one is the location handed out for each name. reset never clears this list.
     */
    public static final List<String> uniformNames = new ArrayList<>();
    /** "name=value" for every glUniform1f/2f, in call order. */
    public static final List<String> uniforms = new ArrayList<>();
    public static final List<Integer> framebufferBinds = new ArrayList<>();
    /** The framebuffer bound at each glDrawArrays. */
    public static final List<Integer> drawTargets = new ArrayList<>();
    /**
     * The framebuffer bound most recently. After reset it is 0, the default framebuffer.
     */
    public static int boundFramebuffer;

    public static void reset() {
        uniforms.clear();
        framebufferBinds.clear();
        drawTargets.clear();
        boundFramebuffer = 0;
    }

    /**
     * Matching on "name=" keeps "a" from picking up entries for "ab". For example, "ratio=0.5"
     * yields "0.5", and a two-value uniform yields "x,y".
     */
    public static List<String> uniformValues(String name) {
        List<String> values = new ArrayList<>();
        for (String entry : uniforms) {
            if (entry.startsWith(name + "=")) {
                values.add(entry.substring(name.length() + 1));
            }
        }
        return values;
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        if (!uniformNames.contains(name)) {
            uniformNames.add(name);
        }
        // Locations start at 1. Any location of 0 or below that reaches the setters is ignored.
        return uniformNames.indexOf(name) + 1;
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
        // Only locations that this shadow handed out are recorded.
        if (location > 0) {
            uniforms.add(uniformNames.get(location - 1) + "=" + x);
        }
    }

    @Implementation
    protected static void glUniform2f(int location, float x, float y) {
        if (location > 0) {
            uniforms.add(uniformNames.get(location - 1) + "=" + x + "," + y);
        }
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
        boundFramebuffer = framebuffer;
        framebufferBinds.add(framebuffer);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        drawTargets.add(boundFramebuffer);
    }
}
