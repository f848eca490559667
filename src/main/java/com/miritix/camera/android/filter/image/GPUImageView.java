/*
 * Hosts a GLSurfaceView child and a FilterImageUtils that draws into it, and forwards image,
 * filter, scale type and redraw calls to that FilterImageUtils. Both constructors go through init,
 * so the surface and its drawer exist before any setter runs. setImageNotRenderer and destroy skip
 * the wrapper and call its session, the ImageFilterSession that does the GL work.
 */
package com.miritix.camera.android.filter.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.miritix.camera.android.filter.base.GPUImageFilterBase;
import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * A view that shows one image through a GL filter: a GLSurfaceView child drawn by a
 * FilterImageUtils.
 */
public class GPUImageView extends FrameLayout {
    public GLSurfaceView surfaceView;
    /**
     * Owns the session that renders into surfaceView; every setter here goes through it.
     */
    public FilterImageUtils gpuImage;

    public GPUImageView(Context context) {
        super(context);
        init(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /** Creates the surface and its FilterImageUtils; subclasses may set them up differently. */
    public void init(Context context, AttributeSet attrs) {
        // The AttributeSet is passed on so that attributes from the layout also reach the surface.
        surfaceView = new GPUImageGLSurfaceView(context, attrs);
        addView(surfaceView);
        gpuImage = new FilterImageUtils(context);
        gpuImage.setGLSurfaceView(surfaceView, false);
    }

    public FilterImageUtils getGPUImage() {
        return gpuImage;
    }

    /** A null filter (a plugin that did not load) shows the image unfiltered. */
    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter != null ? filter : new GPUImageFilter());
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
    }

    /** Sets the image without asking for a frame; it shows with the next one. */
    public void setImageNotRenderer(Bitmap bitmap) {
        // The wrapper's currentBitmap and the session are both updated, so the two stay on the
        // same bitmap.
        gpuImage.currentBitmap = bitmap;
        // With recycle false the bitmap stays alive for the caller, and the upload waits in the
        // session's draw queue until a frame is drawn.
        gpuImage.session.setImageBitmap(bitmap, false);
    }

    public void setScaleType(GPUImageFilterBase.ScaleType scaleType) {
        gpuImage.setScaleType(scaleType);
    }

    public void requestRender() {
        gpuImage.requestRender();
    }

    /** Releases the image, the filter and the surface's GL state on the GL thread. */
    public void destroy() {
        // queueEvent runs the teardown on the GL thread, where the texture and filter can be
        // deleted in their context.
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                gpuImage.session.destroy();
            }
        });
    }

    /**
     * Adds nothing to GLSurfaceView beyond a constructor that takes layout attributes.
     */
    public static class GPUImageGLSurfaceView extends GLSurfaceView {
        public GPUImageGLSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
