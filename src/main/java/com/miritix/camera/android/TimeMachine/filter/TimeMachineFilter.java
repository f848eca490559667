/*
 * Runs the base filter pass on the frame, then draws the OverlayRenderer mesh over it using the
 * same input texture. The renderer is created in onInit. An intensity set before then is kept in a
 * field, and bitmap changes are queued until the renderer exists.
 */
package com.miritix.camera.android.TimeMachine.filter;

import android.graphics.Bitmap;

import com.miritix.camera.android.TimeMachine.bean.TimeMachineData;
import com.miritix.camera.android.filter.core.GPUImageFilter;

import java.nio.FloatBuffer;

public class TimeMachineFilter extends GPUImageFilter {
    public OverlayRenderer renderer;
    public final TimeMachineData data;
    public float intensity = 0.5f;


    public TimeMachineFilter(TimeMachineData data) {
        this.data = data;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(renderer!=null)
            renderer.release();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // The base pass always runs first; the overlay is added only once the filter is
        // initialized and the renderer exists.
        super.onDraw(textureId, vertexBuffer, textureBuffer);
        if(!isInitialized()){
            return;
        }
        if(renderer!=null)
            renderer.draw(textureId);
    }

    @Override
    public void onInit() {
        super.onInit();
        renderer = new OverlayRenderer(data);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Pushes an intensity set before onInit into the renderer created there.
        setIntensity(intensity);
    }

    @Override
    public void setIntensity(float intensity) {
        this.intensity = intensity;
        if(renderer!=null){
            renderer.setIntensity(intensity);
        }
    }

    public void setOverlayBitmap(final Bitmap  bitmap) {
        // Deferred with runOnDraw so the texture upload happens at draw time rather than on the
        // caller's thread.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if(renderer!=null)
                    renderer.setOverlayBitmap(bitmap);
            }
        });
    }

    @Override
    public boolean isSupportIntensity() {
        return true;
    }




}
