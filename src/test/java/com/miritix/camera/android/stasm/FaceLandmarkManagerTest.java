/*
 * Tests face landmark detection and the time machine overlay built from it. photo draws a
 * synthetic face, and meshArithmetic checks StasmMeshUtils' grid, index and buffer layouts with
 * small numbers. The other tests run detection on synthetic pictures, both directly through
 * faceLandmarks and through the asynchronous detect, whose answer arrives on the main looper.
 * forgetLandmarks releases the manager singleton after every test, so landmarks set in one test
 * never reach the next.
 */
package com.miritix.camera.android.stasm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;

import com.miritix.camera.android.TimeMachine.bean.TimeMachineData;
import com.miritix.stasm.StasmImageConverter;
import com.miritix.stasm.StasmSDKHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FaceLandmarkManagerTest {

    /** A grey picture with a skin-coloured rectangle (the face) at left, top, right, bottom. */
    static Bitmap photo(int width, int height, int left, int top, int right, int bottom) {
        // Pixels are stored row by row, so row y of the rectangle fills indices y*width+left up to
        // but not including y*width+right. right and bottom are exclusive, and a zero-size
        // rectangle leaves the whole picture grey.
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xff808890);
        for (int y = top; y < bottom; y++) {
            Arrays.fill(pixels, y * width + left, y * width + right, 0xffe0a080);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @After
    public void forgetLandmarks() {
        FaceLandmarkManager.getInstance().release();
    }

    @Test
    public void meshArithmetic() {
        // a 2 x 4 cell grid: 3 x 5 points, row by row from the top-left corner
        float[] grid = StasmMeshUtils.buildTriangles(new RectF(10, 20, 30, 60), 2, 4);
        // The box 10..30 by 20..60 cut into 2 by 4 cells has 3 by 5 points of two floats each, 30
        // floats. Steps are (30-10)/2 = 10 across and (60-20)/4 = 10 down, so the first row is x
        // 10, 20, 30 at y 20, the next row starts at (10, 30), and the last point is the corner
        // (30, 60).
        assertEquals(30, grid.length);
        assertArrayEquals(new float[]{10, 20, 20, 20, 30, 20, 10, 30}, Arrays.copyOf(grid, 8), 0f);
        assertArrayEquals(new float[]{30, 60}, Arrays.copyOfRange(grid, 28, 30), 0f);

        // two triangles a cell, numbered from the offset
        short[] indices = StasmMeshUtils.buildIndices(3, 5, 7);
        // 3 by 5 points make 2 by 4 cells of two triangles, 48 indices in all. The first cell,
        // counted from offset 7 with rows 3 points apart, uses 7 and 8 on top and 10 and 11 below,
        // giving 7,10,8 and 8,10,11. The largest index is the last point, 7 + 3*5 - 1 = 21.
        assertEquals(2 * 4 * 6, indices.length);
        assertArrayEquals(new short[]{7, 10, 8, 8, 10, 11}, Arrays.copyOf(indices, 6));
        short max = 0;
        for (short index : indices) {
            max = (short) Math.max(max, index);
        }
        assertEquals(7 + 14, max);

        // pixel positions to clip space (top row at +1), texture pixels to 0..1
        float[] vertices = StasmMeshUtils.buildMeshPoints(200, 100, 50, 40, 2,
                new float[]{0, 0, 25, 40}, new float[]{0, 0, 200, 100});
        // Each vertex is five floats: x, y, 0, u, v. The second array holds positions in the 200
        // by 100 picture and the first holds texture pixels in a 50 by 40 one. So (200, 100)
        // becomes x = 200/200*2-1 = 1 and y = 1-100/100*2 = -1, while (25, 40) becomes u = 25/50 =
        // 0.5 and v = 40/40 = 1.
        assertArrayEquals(new float[]{-1, 1, 0, 0, 0, 1, -1, 0, 0.5f, 1}, vertices, 1e-6f);

        ArrayList<float[]> points = new ArrayList<>(Arrays.asList(new float[10], vertices));
        ArrayList<short[]> meshes = new ArrayList<>(Arrays.asList(new short[6], indices));
        // Point arrays and index arrays are each joined into one buffer, 10 + 10 floats and 6 + 48
        // shorts, and the vertex buffer is left at position 0 for reading. Float 18 is the second
        // mesh's u of 0.5 at 10 + 8. Index 6, the first of the second mesh, is still 7, so indices
        // are copied as given and not shifted by the first mesh's vertex count.
        ArrayList<Buffer> buffers = StasmMeshUtils.buildIndexBuffers(points, meshes);
        FloatBuffer vertexBuffer = (FloatBuffer) buffers.get(0);
        ShortBuffer indexBuffer = (ShortBuffer) buffers.get(1);
        assertEquals(20, vertexBuffer.capacity());
        assertEquals(0, vertexBuffer.position());
        assertEquals(0.5f, vertexBuffer.get(18), 0f);
        assertEquals(54, indexBuffer.capacity());
        assertEquals(7, indexBuffer.get(6));
    }

    @Test
    public void eachFaceIsItsOwn162FloatsAfterTheBox() {
        Bitmap bitmap = photo(120, 160, 30, 40, 90, 120);
        // The helper returns four box values followed by 81 x,y landmark pairs for one face;
        // faceLandmarks drops the box and gives one 162-float row for each face.
        float[] answer = StasmSDKHelper.findFaceLandmarks(120, 160, StasmImageConverter.toBytes(bitmap));
        assertNotNull(answer);
        assertEquals(166, answer.length);

        float[][] faces = FaceLandmarkManager.faceLandmarks(bitmap);
        assertEquals(1, faces.length);
        assertArrayEquals(Arrays.copyOfRange(answer, 4, 166), faces[0], 0f);
        // on the face: the device's face detector boxes it from its eyes, a few pixels over
        for (int i = 0; i < 162; i += 2) {
            assertTrue(faces[0][i] >= 29 && faces[0][i] <= 91);
            assertTrue(faces[0][i + 1] >= 37 && faces[0][i + 1] <= 123);
        }

        Bitmap noFace = photo(120, 160, 0, 0, 0, 0);
        // A picture without the face rectangle gives an empty array, not null, and buildOverlay
        // with such a photo returns null.
        assertEquals(0, FaceLandmarkManager.faceLandmarks(noFace).length);
        assertNull(FaceLandmarkManager.buildOverlay(photo(64, 64, 8, 8, 56, 56), noFace, null));
    }

    static TimeMachineData detect(Bitmap age, Bitmap source) throws InterruptedException {
        final TimeMachineData[] result = new TimeMachineData[1];
        final boolean[] answered = new boolean[1];
        // answered is kept apart from result because a null TimeMachineData is a valid answer. The
        // callback stays in this local until the method returns, since detect holds it only
        // through a WeakReference.
        FaceLandmarkCallback callback = new FaceLandmarkCallback() {
            @Override
            public void onResult(TimeMachineData data) {
                result[0] = data;
                answered[0] = true;
            }
        };
        FaceLandmarkManager.getInstance().detect(age, source, new WeakReference<>(callback));
        long end = System.currentTimeMillis() + 10000;
        // The main looper is idled every 20 ms, for up to 10 s, so that whatever detect posts
        // there can run and deliver the answer.
        while (!answered[0] && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("detect answered", answered[0]);
        return result[0];
    }

    /** Time machine: the age picture's face laid on the photo's face, one quad of 1200 indices. */
    @Test
    public void detectHandsTheAgeOverlayMeshToTheScreen() throws InterruptedException {
        Bitmap age = photo(64, 64, 8, 8, 56, 56);
        Bitmap source = photo(120, 160, 30, 40, 90, 120);
        TimeMachineData data = detect(age, source);

        assertNotNull(data);
        assertSame(age, data.getBitmap());
        // One face gives one quad. Its 1200 indices are 10 by 20 cells times 6, and 11 by 21
        // points of five floats each give the vertex buffer's size.
        assertEquals(1, data.getQuadCount());
        FloatBuffer vertices = (FloatBuffer) data.getBuffers().get(0);
        ShortBuffer indices = (ShortBuffer) data.getBuffers().get(1);
        assertEquals(1200, indices.capacity());
        assertEquals(11 * 21 * 5, vertices.capacity());
        // the age picture's face centre lands on the photo's face centre
        float[] ageFace = FaceLandmarkManager.faceLandmarks(age)[0];
        float[] photoFace = FaceLandmarkManager.faceLandmarks(source)[0];
        // Floats 80 and 81 are the x and y of landmark 40; deformMesh moves that age-face point by
        // the pair of landmark sets onto the same landmark in the photo.
        float[] moved = StasmSDKHelper.deformMesh(new float[]{ageFace[80], ageFace[81]}, ageFace, photoFace, false);
        assertArrayEquals(new float[]{photoFace[80], photoFace[81]}, moved, 1e-3f);
        // the whole age picture is the texture: its corners are the first and last vertex
        assertEquals(0f, vertices.get(3), 0f);
        assertEquals(0f, vertices.get(4), 0f);
        assertEquals(1f, vertices.get(11 * 21 * 5 - 2), 1e-6f);
        assertEquals(1f, vertices.get(11 * 21 * 5 - 1), 1e-6f);
    }

    @Test
    public void landmarksSetBeforeAreUsedUntilReleased() throws InterruptedException {
        Bitmap age = photo(64, 64, 8, 8, 56, 56);
        Bitmap noFace = photo(120, 160, 0, 0, 0, 0);
        // setLandmarks supplies a face for the photo, so detect still gives one quad on a picture
        // that has no face of its own; after release the same call answers null.
        FaceLandmarkManager.setLandmarks(FaceLandmarkManager.faceLandmarks(photo(120, 160, 30, 40, 90, 120))[0]);
        TimeMachineData data = detect(age, noFace);
        assertNotNull(data);
        assertEquals(1, data.getQuadCount());

        FaceLandmarkManager.getInstance().release();
        assertNull(detect(age, noFace));
    }
}
