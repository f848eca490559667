/*
 * Holds the processor count, read once when the class loads.
 */
package com.miritix.camera.android.util;

public class CpuUtil {
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
}
