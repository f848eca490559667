/*
 * Builds an age overlay mesh off the main thread. detect runs buildOverlay in the background,
 * which gets each face's landmarks from faceLandmarks or from those stored by setLandmarks. One
 * grid laid over the overlay picture is then warped onto each face, and every face's points and
 * indices are packed into buffers for TimeMachineData. The stored landmarks are static state
 * shared by all callers; release clears them so later calls find faces themselves.
 */
package com.miritix.camera.android.stasm;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.miritix.camera.android.TimeMachine.bean.TimeMachineData;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.stasm.StasmImageConverter;
import com.miritix.stasm.StasmSDKHelper;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.util.ArrayList;

/**
 * Finds the faces of a photo and builds, for each, the mesh that lays an age overlay picture's
 * face onto it (TimeMachineData: the overlay, the vertex and index buffers, one quad a face).
 */
public class FaceLandmarkManager {

    /** Floats a face in the landmark finder's answer: its box (4), then 81 x,y points. */
    public static final int FACE_FLOATS = 166;
    public static final int LANDMARK_FLOATS = 162;
    /** Cells of the overlay mesh across and down: 10 x 20 cells give the 1200 indices a face. */
    public static final int MESH_COLUMNS = 10;
    public static final int MESH_ROWS = 20;

    private static final FaceLandmarkManager INSTANCE = new FaceLandmarkManager();
    /**
     * One face's points, so a photo opened this way is treated as having exactly one face.
     */
    private static float[] landmarks;

    public static FaceLandmarkManager getInstance() {
        return INSTANCE;
    }

    /** The landmarks already found for the photo being opened (81 x,y points); detect uses them. */
    public static void setLandmarks(float[] points) {
        landmarks = points;
    }

    public void release() {
        landmarks = null;
    }

    /**
     * On a background thread: the faces of source (the landmarks set before, else found in it)
     * and the face of ageBitmap; the callback gets the mesh on the main thread, or null when
     * either has no face.
     */
    public void detect(final Bitmap ageBitmap, final Bitmap source, final WeakReference<FaceLandmarkCallback> callbackRef) {
        new AsyncTask<Void, Void, TimeMachineData>() {
            @Override
            public TimeMachineData doInBackground(Void... params) {
                // The static landmarks are read when the background work runs, so setLandmarks or
                // release must come before detect to take effect.
                return buildOverlay(ageBitmap, source, landmarks);
            }

            @Override
            public void onPostExecute(TimeMachineData data) {
                // The callback is held weakly; if it has been collected, the result is dropped.
                FaceLandmarkCallback callback = callbackRef != null ? callbackRef.get() : null;
                if (callback != null) {
                    callback.onResult(data);
                }
            }
        }.execute();
    }

    static TimeMachineData buildOverlay(Bitmap ageBitmap, Bitmap source, float[] knownLandmarks) {
        // Stored landmarks skip finding faces in source.
        float[][] faces = knownLandmarks != null ? new float[][]{knownLandmarks} : faceLandmarks(source);
        float[][] ageFaces = faceLandmarks(ageBitmap);
        // No face on either side gives null, which the callback receives as is.
        if (faces.length == 0 || ageFaces.length == 0) {
            return null;
        }
        int ageWidth = ageBitmap.getWidth();
        int ageHeight = ageBitmap.getHeight();
        float[] grid = StasmMeshUtils.buildTriangles(new RectF(0, 0, ageWidth, ageHeight), MESH_COLUMNS, MESH_ROWS);
        // The grid holds x,y pairs, so this counts grid points, not floats.
        int gridPoints = grid.length / 2;
        ArrayList<float[]> pointsList = new ArrayList<>();
        ArrayList<short[]> indicesList = new ArrayList<>();
        for (int f = 0; f < faces.length; f++) {
            // Only the overlay picture's first face is used; it is mapped onto every face of
            // source.
            float[] moved = StasmSDKHelper.deformMesh(grid, ageFaces[0], faces[f], false);
            pointsList.add(StasmMeshUtils.buildMeshPoints(source.getWidth(), source.getHeight(),
                    ageWidth, ageHeight, gridPoints, grid, moved));
            // Each face gets its own index base, f * gridPoints, so face 0 starts at 0 and face 1
            // at gridPoints.
            indicesList.add(StasmMeshUtils.buildIndices(MESH_COLUMNS + 1, MESH_ROWS + 1, f * gridPoints));
        }
        ArrayList<Buffer> buffers = StasmMeshUtils.buildIndexBuffers(pointsList, indicesList);
        return new TimeMachineData(ageBitmap, buffers, faces.length);
    }

    /** Each face's 81 points (162 floats), from the landmark finder's answer for bitmap. */
    static float[][] faceLandmarks(Bitmap bitmap) {
        float[] found = StasmSDKHelper.findFaceLandmarks(bitmap.getWidth(), bitmap.getHeight(),
                StasmImageConverter.toBytes(bitmap));
        // A null answer gives no faces. Integer division drops any leftover floats: 332 floats
        // make 2 faces.
        int count = found != null ? found.length / FACE_FLOATS : 0;
        float[][] faces = new float[count][LANDMARK_FLOATS];
        for (int f = 0; f < count; f++) {
            // Skips each face's 4 box floats. Face 1's points are copied from offset 166 + 4 =
            // 170.
            System.arraycopy(found, f * FACE_FLOATS + 4, faces[f], 0, LANDMARK_FLOATS);
        }
        return faces;
    }
}
