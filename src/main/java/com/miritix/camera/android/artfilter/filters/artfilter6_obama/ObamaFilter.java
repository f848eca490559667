/*
 * Wraps one of two implementations, chosen once at construction by
 * GPUImageFilter.isSupportGLExtensions: ObamaFilterGroup when it is true, ObamaFallbackFilterGroup
 * otherwise. Init, size, draw and destroy calls go only to the delegate and do not call the
 * superclass. Contrast is reported as unsupported. Saturation support is whatever the delegate
 * reports, and saturation starts at 70.
 */
package com.miritix.camera.android.artfilter.filters.artfilter6_obama;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.filter.core.GPUImageFilter;

import java.nio.FloatBuffer;

public class ObamaFilter extends AdjustableFilterGroup {
    public ObamaFilter(Context ctx, int styleId) {
        // 支持 GL 扩展时使用多帧缓冲实现，否则使用简化的滤镜组
        if (GPUImageFilter.isSupportGLExtensions) {
            delegate = new ObamaFilterGroup(ctx, styleId);
        } else {
            delegate = new ObamaFallbackFilterGroup(ctx, styleId);
        }

        setAdjuster(delegate);
        // Applied after the delegate becomes the adjuster.
        setSaturation(70);
    }

    @Override
    public boolean hasContrast() {
        return false;
    }

    @Override
    public boolean hasSaturation() {
        // Both possible delegates return true.
        return delegate.hasSaturation();
    }

    @Override
    public void setIntensity2(int intensity) {
        if(delegate!=null){
            delegate.setIntensity2(intensity);
        }
    }

    @Override
    public void onInit() {
        // super.onInit is not called, so only the delegate and its children build programs.
        delegate.onInit();
    }

    @Override
    public void onInitialized() {
        delegate.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        delegate.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer,
                       FloatBuffer textureBuffer) {
        // Drawing happens entirely in the delegate; this group renders nothing of its own.
        delegate.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDestroy() {
        if (delegate != null) {
            delegate.onDestroy();
        }
    }

	public AdjustableFilterGroup delegate;
}
