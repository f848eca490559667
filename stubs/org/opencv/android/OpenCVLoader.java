/*
 * Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader), which only the Android
 * SDK of OpenCV ships. It hands on to the served desktop OpenCV (org.openpnp:opencv), whose
 * natives for Linux x86_64 and ARMv8 it loads, so the org.opencv.* calls then run for real.
 */
package org.opencv.android;

public class OpenCVLoader {

    /** Loads the OpenCV natives once; false when this machine's natives can't be loaded. */
    public static synchronized boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
