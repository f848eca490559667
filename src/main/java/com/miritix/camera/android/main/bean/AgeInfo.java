/*
 * Carries one face's age and box for a change-age request; the nested box turns edge coordinates
 * into origin and size.
 */
package com.miritix.camera.android.main.bean;

/**
 * One face of a change-age request (Gson bean): the age to show and where the face is.
 */
public class AgeInfo {
    public Long Age;
    public FaceRect FaceRect;

    /** A face box as position and size, made from its edges. */
    public static class FaceRect {
        public Long X;
        public Long Y;
        public Long Width;
        public Long Height;

        public FaceRect(Long left, Long top, Long right, Long bottom) {
            X = left;
            Y = top;
            // Example: left 10 and right 110 give Width 100; any null edge throws when unboxed.
            Width = right - left;
            Height = bottom - top;
        }
    }
}
