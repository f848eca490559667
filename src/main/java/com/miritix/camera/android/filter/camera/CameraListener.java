/*
 * Callbacks that carry raw preview bytes, texture frame timestamps and the newly created
 * SurfaceTexture out of the renderer.
 */
package com.miritix.camera.android.filter.camera;

import android.graphics.SurfaceTexture;

public interface CameraListener {

    void cameraData(byte[] data);

    void onFrameAvaliable(long timestamp);

    void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);



}
