/*
 * Chains TimeMachineFilter and MaskBlendFilter in that order and exposes setters that reach each
 * filter by its index.
 */
package com.miritix.camera.android.TimeMachine.filter;

import android.graphics.Bitmap;

import com.miritix.camera.android.TimeMachine.bean.TimeMachineData;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;

public class TimeMachineFilterGroup extends GPUImageFilterGroup {
    public TimeMachineFilterGroup(TimeMachineData data,Bitmap blendBitmap,Bitmap maskBitmap) {
        super();
        addFilter(new TimeMachineFilter(data));
        // MaskBlendFilter takes the mask first, so blendBitmap becomes its second input image.
        addFilter(new MaskBlendFilter(maskBitmap, blendBitmap));
    }




    public void setBaseIntensity(float i) {
        // Each setter acts only while exactly two filters are present, so index 0 is the overlay
        // filter and index 1 the mask blend; otherwise the call does nothing.
        if (mFilters != null && mFilters.size() == 2)
            mFilters.get(0).setIntensity(i);
    }

    public void setMaskIntensity(float i) {
        if (mFilters != null && mFilters.size() == 2)
            mFilters.get(1).setIntensity(i);
    }

    public void setOverlayBitmap(Bitmap  bitmap) {
        if (mFilters != null && mFilters.size() == 2)
            ((TimeMachineFilter)mFilters.get(0)).setOverlayBitmap(bitmap);
    }
}
