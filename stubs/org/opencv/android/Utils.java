/*
 * Stand-in for OpenCV's Android bitmap helpers (org.opencv.android.Utils), which only the Android
 * SDK of OpenCV ships. It copies pixels between a Bitmap (ARGB_8888, RGBA bytes) and a Mat of the
 * served desktop OpenCV (see OpenCVLoader).
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.nio.ByteBuffer;

public class Utils {

    /** The bitmap as a CV_8UC4 RGBA Mat of its size. */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        Bitmap argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocate(argb.getWidth() * argb.getHeight() * 4);
        argb.copyPixelsToBuffer(buffer);
        mat.create(argb.getHeight(), argb.getWidth(), CvType.CV_8UC4);
        mat.put(0, 0, buffer.array());
    }

    /** A CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4 (RGBA) Mat of the bitmap's size into the bitmap. */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        Mat rgba = mat;
        if (mat.type() == CvType.CV_8UC1) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.type() == CvType.CV_8UC3) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        }
        if (rgba.cols() != bitmap.getWidth() || rgba.rows() != bitmap.getHeight()) {
            throw new IllegalArgumentException("Mat " + rgba.cols() + "x" + rgba.rows() + " does not match the bitmap");
        }
        byte[] bytes = new byte[rgba.cols() * rgba.rows() * 4];
        rgba.get(0, 0, bytes);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes));
    }
}
