/*
 * Chains a ScribbleColorFilter, an UnsharpMaskFilter and a ScribbleOverlayFilter, with the colour
 * filter as the adjuster and starting slider values of 50 and 49. setIntensity2 treats its int as
 * a framebuffer id and passes it to the overlay filter as its final draw target.
 */
package com.miritix.camera.android.artfilter.filters.artfilter9_scribble;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.UnsharpMaskFilter;

/**
 * 涂鸦效果滤镜组
 */
public class ScribbleFilterGroup extends AdjustableFilterGroup {
    public final ScribbleColorFilter colorFilter;
    public final UnsharpMaskFilter contrastFilter;
    public final ScribbleOverlayFilter overlayFilter;

    public ScribbleFilterGroup(Context context) {
        //1 亮度调整。 2 对比度
        colorFilter = new ScribbleColorFilter(context);
        setAdjuster(colorFilter);
        setSaturation(50);
        setIntensity(49);

        contrastFilter = new UnsharpMaskFilter(context, 15f, 0.0f, 1);

        addFilter(colorFilter);
        addFilter(contrastFilter);

        overlayFilter = new ScribbleOverlayFilter(context);
        addFilter(overlayFilter);
    }

    @Override
    public void setIntensity2(int intensity) {
        //滞空帧缓冲 控制参与 此次渲染结果
        if (overlayFilter != null) {
            // A value of -1 makes the overlay draw to the default framebuffer; any other value is
            // bound as given.
            overlayFilter.setLastOutputFramebuffer(intensity);
        }
    }

    @Override
    public boolean hasContrast() {
        return true;
    }

    @Override
    public boolean hasSaturation() {
        return true;
    }
}
