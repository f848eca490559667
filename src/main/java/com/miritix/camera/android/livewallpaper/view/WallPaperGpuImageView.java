/*
 * A GPUImageView whose setup attaches a GL surface view and drives it with a FilterImageUtils
 * renderer; setFilter only forwards to the parent.
 */
package com.miritix.camera.android.livewallpaper.view;

import android.content.Context;
import android.util.AttributeSet;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.image.FilterImageUtils;
import com.miritix.camera.android.filter.image.GPUImageView;

public class WallPaperGpuImageView extends GPUImageView{
	public WallPaperGpuImageView(Context context) {
		super(context);
	}
	public WallPaperGpuImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces the parent's setup: the surface view is added as a child first, and then the
	 * renderer is bound to it.
	 */
	@Override
	public void init(Context context, AttributeSet attrs) {
		surfaceView = new GPUImageGLSurfaceView(context, attrs);
		addView(surfaceView);
		gpuImage = new FilterImageUtils(context);
		gpuImage.setGLSurfaceView(surfaceView, true);
	}
	@Override
	public void setFilter(GPUImageFilter filter) {
		super.setFilter(filter);
	}
}
