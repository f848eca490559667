package com.miritix.camera.faceunity;

/**
 * Part of the stand-in for the FaceUnity face SDK wrapper (see FURenderer): told after each frame
 * that went through face detection.
 */
public interface FaceDetectCallback {
    void onFrameDetected();
}
