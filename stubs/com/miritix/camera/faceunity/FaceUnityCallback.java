package com.miritix.camera.faceunity;

/**
 * Part of the stand-in for the FaceUnity face SDK wrapper (see FURenderer): asks the host to
 * render again, after a beauty parameter changed.
 */
public interface FaceUnityCallback {
    void onRenderRequested();
}
