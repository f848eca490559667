package com.miritix.camera.faceunity;

import com.miritix.camera.faceunity.entity.StickerEffect;

/**
 * Part of the stand-in for the FaceUnity face SDK wrapper (see FURenderer): what the camera's
 * beauty and AR sticker controls set on the renderer.
 */
public interface FaceUnityController {
    void onEffectSelected(StickerEffect effect);

    void setSkinLevel(float level);

    void setEnlargeLevel(float level);

    void setFaceLiftLevel(float level);
}
