/*
 * Groups PaintEffectGroup followed by PaintBlendFilter and makes the effect group the adjuster. It
 * starts at saturation 60 and intensity 49. setIntensity2 does not set a strength: it passes its
 * value to PaintBlendFilter as the framebuffer id the blend pass draws into.
 */
package com.miritix.camera.android.artfilter.filters.artfilter5_paint;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;

public class PaintFilterGroup extends AdjustableFilterGroup {
    public PaintFilterGroup(Context context) {
        paintEffects = new PaintEffectGroup(context);
        addFilter(paintEffects);

        setAdjuster(paintEffects);
        // These starting values are applied after the adjuster is chosen and before the blend
        // filter joins the group.
        setSaturation(60);

        setIntensity(49);
        paintOverlay = new PaintBlendFilter(context);
        addFilter(paintOverlay);
    }

    @Override
    public boolean hasSaturation() {
        return true;
    }

    @Override
    public boolean hasContrast() {
        return true;
    }

    @Override
    public void setIntensity2(int intensity) {
        paintOverlay.setFramebufferId(intensity);
    }

    public final PaintEffectGroup paintEffects;
    public final PaintBlendFilter paintOverlay;

}
