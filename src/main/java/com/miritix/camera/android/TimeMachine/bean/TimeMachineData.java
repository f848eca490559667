/*
 * Carries the overlay bitmap, the geometry buffers and the quad count that OverlayRenderer reads
 * when it is built.
 */
package com.miritix.camera.android.TimeMachine.bean;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.util.ArrayList;

public class TimeMachineData {
    public Bitmap bitmap;
    /**
     * OverlayRenderer casts element 0 to a FloatBuffer of interleaved vertices and element 1 to a
     * ShortBuffer of indices, so the order matters.
     */
    public ArrayList<Buffer> buffers;
    public int quadCount = 0;
    public TimeMachineData(Bitmap bitmap,ArrayList<Buffer> buffers,int quadCount) {
        this.bitmap = bitmap;
        this.buffers = buffers;
        this.quadCount = quadCount;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ArrayList<Buffer> getBuffers() {
        return buffers;
    }

    public int getQuadCount() {
        return quadCount;
    }

}
