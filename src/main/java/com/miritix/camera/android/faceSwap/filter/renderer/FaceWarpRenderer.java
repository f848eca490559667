/*
 * hullFan computes the convex hull of the landmark points as a triangle fan around the hull's
 * centroid. warp turns each fan point into a clip-space position and a texture coordinate taken
 * from the same pixel, so the texture is copied in place rather than moved. Only the fan's area is
 * written, and nothing here clears the framebuffer, so the transparent background depends on what
 * the framebuffer already holds. The constructor and warp make GL calls and need a current
 * context.
 */
package com.miritix.camera.android.faceSwap.filter.renderer;

import android.opengl.GLES20;

import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Draws the face of an image texture into the bound framebuffer: the convex hull of its
 * landmarks, at the same place, over a transparent background, so that the face alone is read
 * back (its alpha marks it). Rows go top-down from the framebuffer's first row.
 */
public class FaceWarpRenderer {

    /**
     * Positions are already in clip space, computed on the CPU in warp, so the shader passes them
     * on unchanged.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate;\n}";
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n{\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";

    private final int program;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int textureLocation;

    public FaceWarpRenderer() {
        program = OpenGlUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        textureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    /** landmarks: x,y pixel points in a width x height texture. */
    public void warp(float[] landmarks, int width, int height, int textureId) {
        float[] hull = hullFan(landmarks);
        int count = hull.length / 2;
        // Each fan point needs two 4-byte floats, hence count * 8 bytes; direct, native-order
        // buffers are what the GL client-array calls read.
        FloatBuffer positions = ByteBuffer.allocateDirect(count * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        FloatBuffer texCoords = ByteBuffer.allocateDirect(count * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (int i = 0; i < count; i++) {
            // u and v are the pixel divided by the size, and the clip position is 2u-1, 2v-1. With
            // a 240 x 320 texture, pixel (120, 80) gives u = 0.5, v = 0.25 and position (0, -0.5),
            // so pixel row 0 lands at clip y = -1, the framebuffer's first row.
            float u = hull[2 * i] / width;
            float v = hull[2 * i + 1] / height;
            positions.put(2 * u - 1).put(2 * v - 1);
            texCoords.put(u).put(v);
        }
        // Rewound so glVertexAttribPointer reads from the first float.
        positions.position(0);
        texCoords.position(0);

        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // count is k + 2 from hullFan: the centroid, the k hull points, and the first hull point
        // repeated to close the fan.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, count);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * A triangle fan over the points' convex hull: its centroid, the hull points in order, then the
     * first hull point again.
     */
    public static float[] hullFan(float[] points) {
        // Point indices are sorted rather than the points, so hull can record which input point
        // each hull vertex is.
        Integer[] order = new Integer[points.length / 2];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        final float[] p = points;
        Arrays.sort(order, new Comparator<Integer>() {
            // Orders by x and breaks ties by y, as the monotone chain needs.
            @Override
            public int compare(Integer a, Integer b) {
                int byX = Float.compare(p[2 * a], p[2 * b]);
                return byX != 0 ? byX : Float.compare(p[2 * a + 1], p[2 * b + 1]);
            }
        });
        // Andrew's monotone chain: lower hull, then upper hull
        int[] hull = new int[2 * order.length];
        int k = 0;
        // Pass 0 walks the sorted points forwards for the lower chain and pass 1 walks them
        // backwards for the upper chain; start keeps each pass from popping points that belong to
        // the chain before it.
        for (int pass = 0; pass < 2; pass++) {
            int start = k;
            for (int j = 0; j < order.length; j++) {
                int i = pass == 0 ? order[j] : order[order.length - 1 - j];
                // A point is popped unless o, a, b turn strictly counter-clockwise with y up
                // (cross > 0), so collinear points are dropped as well.
                while (k >= start + 2 && cross(p, hull[k - 2], hull[k - 1], i) <= 0) {
                    k--;
                }
                hull[k++] = i;
            }
            // Drops the last point of each chain, because it is the first point of the next: the
            // rightmost point is added again by the upper pass, and the leftmost is already
            // hull[0]. For (0,0), (2,0), (2,2), (0,2) and an inner (1,1), hull ends as (0,0),
            // (2,0), (2,2), (0,2) with k = 4.
            k--;
        }
        // Room for k + 2 points: the centroid, the k hull points, then hull[0] again. The square
        // above yields (1,1), (0,0), (2,0), (2,2), (0,2), (0,0).
        float[] fan = new float[2 * (k + 2)];
        float cx = 0, cy = 0;
        for (int j = 0; j < k; j++) {
            // Each coordinate is divided by k as it is summed, so cx and cy end as the mean of the
            // hull points, not of all input points.
            cx += p[2 * hull[j]] / k;
            cy += p[2 * hull[j] + 1] / k;
            fan[2 * j + 2] = p[2 * hull[j]];
            fan[2 * j + 3] = p[2 * hull[j] + 1];
        }
        fan[0] = cx;
        fan[1] = cy;
        fan[2 * k + 2] = fan[2];
        fan[2 * k + 3] = fan[3];
        return fan;
    }

    /**
     * Z component of (a - o) x (b - o): positive when o, a, b turn counter-clockwise with y up,
     * zero when they are collinear; for o (0,0), a (1,0), b (1,1) it is 1.
     */
    private static float cross(float[] p, int o, int a, int b) {
        return (p[2 * a] - p[2 * o]) * (p[2 * b + 1] - p[2 * o + 1]) - (p[2 * a + 1] - p[2 * o + 1]) * (p[2 * b] - p[2 * o]);
    }
}
