/*
 * Builds the fixed list of face swap templates from drawable resources, each with an axis-aligned
 * face box given by its left, top, right and bottom edges.
 */
package com.miritix.camera.android.faceSwap.util;

import com.miritix.camera.android.faceSwap.bean.FaceSwapItem;
import com.sq.magic.camera.R;

import java.util.ArrayList;

/**
 * The built-in face swap templates: each picture (also its icon), no preview mask (-1), a name,
 * the corners of the face in the picture (top-left, bottom-left, bottom-right, top-right) and its
 * face rectangle (left, top, right, bottom), in the picture's pixels (240 x 320).
 */
public class FaceSwapDataUtil {

    public static ArrayList<FaceSwapItem> getFaceSwapItems() {
        ArrayList<FaceSwapItem> items = new ArrayList<>();
        items.add(item(R.drawable.faceswap_template_1, "Classic", 70, 80, 170, 210));
        items.add(item(R.drawable.faceswap_template_2, "Portrait", 80, 60, 160, 170));
        items.add(item(R.drawable.faceswap_template_3, "Close-up", 40, 50, 200, 250));
        return items;
    }

    private static FaceSwapItem item(int picture, String name, float left, float top, float right, float bottom) {
        // For Classic (70, 80, 170, 210) the corners are 70,80, 70,210, 170,210, 170,80;
        // PointUtils.normalize reads left, bottom, right and top from this order.
        float[] corners = {left, top, left, bottom, right, bottom, right, top};
        // The same resource id is passed twice, as the picture and as the icon.
        return new FaceSwapItem(picture, picture, -1, name, corners, new float[]{left, top, right, bottom});
    }
}
