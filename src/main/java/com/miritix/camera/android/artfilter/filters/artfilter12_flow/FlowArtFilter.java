/*
 * Builds the flow effect as a group of four passes added in order. The first is a colour lookup
 * pass, which is also the adjuster that receives saturation 59 and intensity 52. It is followed by
 * a second pass, the fabric texture pass and a last stage. GPUImageFilter.isSupportGLExtensions
 * chooses between two chains. With the flag set, BlurIntensityFilter and FlowGroupFilter are used;
 * without it, UnsharpMaskFilter and RadiusSpacingFilter take their places. setIntensity2 passes
 * its value on to whichever last stage was built.
 */
package com.miritix.camera.android.artfilter.filters.artfilter12_flow;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.LookupFilter;
import com.miritix.camera.android.artfilter.filters.common.RadiusSpacingFilter;
import com.miritix.camera.android.artfilter.filters.common.UnsharpMaskFilter;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.sq.magic.camera.R;

/**
 * 流动艺术效果
 */

public class FlowArtFilter extends AdjustableFilterGroup {

    /**
     * Only one of these two fields is set by the constructor, depending on the extensions flag;
     * the other stays null.
     */
    public FlowGroupFilter flowGroup;
    public RadiusSpacingFilter fallbackFilter;

    public FlowArtFilter(Context context) {
        super();
        // The adjuster is added first in both branches.
        LookupFilter adjuster = new LookupFilter(context, R.drawable.artfilter_malako, 1.0f, 1.0f, -0.05f);
        setAdjuster(adjuster);
        setSaturation(59);
        setIntensity(52);

        FabricTextureFilter fabricFilter = new FabricTextureFilter(context, R.drawable.artfilter_fabric);
        // setIntensity2 reads this flag again to choose a field. If the flag changed after
        // construction, it would reach the field that was left null.
        if (GPUImageFilter.isSupportGLExtensions) {
            BlurIntensityFilter bif = new BlurIntensityFilter(context, 4, 0.03f, 1);
            flowGroup = new FlowGroupFilter(context);
            addFilter(adjuster);
            addFilter(bif);
            addFilter(fabricFilter);
            addFilter(flowGroup);
        } else {
            UnsharpMaskFilter umf = new UnsharpMaskFilter(context, 1, 0.03f, 1);
            fallbackFilter = new RadiusSpacingFilter(context, 2.0f, 2.0f);
            addFilter(adjuster);
            addFilter(umf);
            addFilter(fabricFilter);
            addFilter(fallbackFilter);
        }
    }

    @Override
    public void setIntensity2(int intensity) {
        if (GPUImageFilter.isSupportGLExtensions) {
            // FlowGroupFilter stores this int as the framebuffer that its last pass draws into.
            flowGroup.setLastOutputFramebufferId(intensity);
        } else {
            fallbackFilter.setOutputFramebuffer(intensity);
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
