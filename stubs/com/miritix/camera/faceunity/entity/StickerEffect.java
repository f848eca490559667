package com.miritix.camera.faceunity.entity;

/**
 * Part of the stand-in for the FaceUnity face SDK wrapper (see FURenderer): an AR effect bundle
 * (name, icon, bundle file, faces it tracks, effect type, tip).
 */
public class StickerEffect {
    public final String name;
    public final int iconRes;
    public final String bundlePath;
    public final int maxFaces;
    public final int effectType;
    public final int tip;

    public StickerEffect(String name, int iconRes, String bundlePath, int maxFaces, int effectType, int tip) {
        this.name = name;
        this.iconRes = iconRes;
        this.bundlePath = bundlePath;
        this.maxFaces = maxFaces;
        this.effectType = effectType;
        this.tip = tip;
    }
}
