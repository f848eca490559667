/*
 * Builds the arrays for textured triangle meshes and packs several meshes into buffers for
 * drawing. buildTriangles lays pixel grid points over a rectangle. buildMeshPoints pairs each
 * destination point with a source point to make interleaved vertices of VERTEX_FLOATS floats.
 * buildIndices turns a grid of points into triangle indices, and buildIndexBuffers joins the
 * vertex and index arrays of many meshes into two direct buffers. The methods share no state. A
 * grid from buildTriangles with cols x rows cells is indexed with buildIndices(cols + 1, rows + 1,
 * offset).
 */
package com.miritix.camera.android.stasm;

import android.graphics.RectF;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * Mesh arithmetic for drawing one image's face onto another's: a grid of points over a face
 * rectangle, its vertices (position and texture coordinate) and the triangle indices.
 */
public class StasmMeshUtils {

    /** Floats a vertex: x, y, z, then u, v (20 bytes). */
    public static final int VERTEX_FLOATS = 5;

    /** x,y of (cols + 1) x (rows + 1) grid points over rect, row by row from its top-left corner. */
    public static float[] buildTriangles(RectF rect, int cols, int rows) {
        // The array holds one x,y pair per point, so cols 2 and rows 1 give 3 x 2 points and 12
        // floats. cols and rows must be at least 1, because every step divides by them.
        float[] points = new float[(cols + 1) * (rows + 1) * 2];
        int i = 0;
        for (int r = 0; r <= rows; r++) {
            for (int c = 0; c <= cols; c++) {
                // The division is done in float, so points land on exact fractions: left 10, width
                // 100 and cols 4 give x 10, 35, 60, 85 and 110, with the last point on the right
                // edge.
                points[i++] = rect.left + rect.width() * c / cols;
                points[i++] = rect.top + rect.height() * r / rows;
            }
        }
        return points;
    }

    /**
     * Interleaved vertices for count points: the position is meshPoints' pixel point in a
     * targetWidth x targetHeight image as clip coordinates (y up, so the image's top row is at
     * +1), z 0; the texture coordinate is texPoints' pixel point in a texWidth x texHeight
     * texture, scaled to 0..1.
     */
    public static float[] buildMeshPoints(int targetWidth, int targetHeight, int texWidth, int texHeight,
                                          int count, float[] texPoints, float[] meshPoints) {
        // count must not be more than half the length of either point array, because both arrays
        // are read at 2i and 2i + 1.
        float[] vertices = new float[count * VERTEX_FLOATS];
        for (int i = 0; i < count; i++) {
            int v = i * VERTEX_FLOATS;
            // Pixel x is mapped to -1..1: in a target 400 wide, x 100 gives 2 * 100 / 400 - 1 =
            // -0.5.
            vertices[v] = 2f * meshPoints[2 * i] / targetWidth - 1f;
            // Pixel y is flipped: y 0 gives +1, y equal to targetHeight gives -1, and y 300 of 400
            // gives -0.5.
            vertices[v + 1] = 1f - 2f * meshPoints[2 * i + 1] / targetHeight;
            vertices[v + 2] = 0f;
            // Texture coordinates are only divided, not flipped: x 50 in a texture 200 wide gives
            // u 0.25.
            vertices[v + 3] = texPoints[2 * i] / texWidth;
            vertices[v + 4] = texPoints[2 * i + 1] / texHeight;
        }
        return vertices;
    }

    /**
     * Two triangles for each cell of a grid of cols x rows points (row by row), the first point's
     * index being offset: (cols - 1) * (rows - 1) * 6 indices.
     */
    public static short[] buildIndices(int cols, int rows, int offset) {
        // cols and rows count points, not cells, so a 3 x 3 grid has 2 x 2 cells and 24 indices.
        // Each index is cast to short, which keeps only its low 16 bits, so offset + cols * rows
        // must fit in 16 bits.
        short[] indices = new short[(cols - 1) * (rows - 1) * 6];
        int i = 0;
        for (int r = 0; r < rows - 1; r++) {
            for (int c = 0; c < cols - 1; c++) {
                // With cols 3 and offset 0, the cell at r 1, c 0 has topLeft 3 and bottomLeft 6.
                // It gives the triangles 3, 6, 4 and 4, 6, 7, which have the same winding.
                int topLeft = offset + r * cols + c;
                int bottomLeft = topLeft + cols;
                indices[i++] = (short) topLeft;
                indices[i++] = (short) bottomLeft;
                indices[i++] = (short) (topLeft + 1);
                indices[i++] = (short) (topLeft + 1);
                indices[i++] = (short) bottomLeft;
                indices[i++] = (short) (bottomLeft + 1);
            }
        }
        return indices;
    }

    /**
     * The meshes joined: index 0 a FloatBuffer of every vertex, index 1 a ShortBuffer of every
     * index (each mesh's indices already carry its first vertex's offset), both direct, in native
     * order and rewound.
     */
    public static ArrayList<Buffer> buildIndexBuffers(ArrayList<float[]> pointsList, ArrayList<short[]> indicesList) {
        // The totals are summed first so that each buffer is allocated once, at its final size.
        // Empty lists give buffers of zero capacity.
        int floats = 0;
        for (float[] points : pointsList) {
            floats += points.length;
        }
        int shorts = 0;
        for (short[] indices : indicesList) {
            shorts += indices.length;
        }
        FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (float[] points : pointsList) {
            // Vertex arrays are appended in list order. The offset each mesh's indices were built
            // with must therefore equal the number of vertices (floats / VERTEX_FLOATS) in the
            // arrays before it.
            vertexBuffer.put(points);
        }
        // Each put leaves the position at the end of the buffer. Without this rewind, anything
        // reading from the position would find the buffer empty.
        vertexBuffer.position(0);
        ShortBuffer indexBuffer = ByteBuffer.allocateDirect(shorts * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (short[] indices : indicesList) {
            indexBuffer.put(indices);
        }
        indexBuffer.position(0);
        // Callers must cast the elements back by position: index 0 is the FloatBuffer and index 1
        // is the ShortBuffer.
        ArrayList<Buffer> buffers = new ArrayList<>();
        buffers.add(vertexBuffer);
        buffers.add(indexBuffer);
        return buffers;
    }
}
