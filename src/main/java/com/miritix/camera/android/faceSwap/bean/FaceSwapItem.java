/*
 * An immutable description of one face-swap choice. It holds the icon and preview drawables, a
 * name, the face's landmark values and its face box, and the getters return the stored arrays
 * themselves.
 */
package com.miritix.camera.android.faceSwap.bean;

public class FaceSwapItem {

    private int order;
    /**
     * FaceSwapFilter treats -1 here as "no preview overlay".
     */
    private int previewResId;
    private String name;
    private float[] landmarks;
    /**
     * FaceSwapFilter reads this as left, top, right, bottom in target-image pixels.
     */
    private float[] faceRect;
    private int iconResId;

    public FaceSwapItem(int iconResId, int order, int previewResId, String name, float[] landmarks, float[] faceRect) {
        this.order = order;
        this.previewResId = previewResId;
        this.name = name;
        this.landmarks = landmarks;
        this.iconResId = iconResId;
        this.faceRect = faceRect;
    }

    public float[] getFaceRect() {
        return faceRect;
    }

    public int getPreviewResId() {
        return previewResId;
    }

    public float[] getLandmarks() {
        return landmarks;
    }


    public int getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }
}
