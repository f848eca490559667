// Stand-in for Huawei ML Kit's segmentation result (see README, Stand-ins).
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

public class MLImageSegmentation {
    /** The image with every background pixel made transparent. */
    public Bitmap foreground;

    public MLImageSegmentation(Bitmap foreground) {
        this.foreground = foreground;
    }
}
