/*
 * Reports whether the device runs API 21 (Lollipop) or later.
 */
package com.miritix.camera.android.util;

import android.os.Build;

public class SdkUtil {
    /** From Android 5 on, an external SD card is written through the document API, not File. */
    public static boolean isExtSdCardRestricted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
