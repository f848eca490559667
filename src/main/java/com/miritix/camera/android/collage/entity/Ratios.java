/*
 * Lists the supported collage aspect ratios as enum constants and as float quotients, with the
 * array entries in the same order as the constants.
 */
package com.miritix.camera.android.collage.entity;

public class Ratios {

    public static final float[] ratios = new float[]{1, 3f / 4, 4f / 3, 9f / 16};

    public enum Ratio {
        RATIO_1_1,
        RATIO_3_4,
        RATIO_4_3,
        RATIO_9_16
    }

}
