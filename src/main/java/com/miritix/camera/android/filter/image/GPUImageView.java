package com.miritix.camera.android.filter.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.miritix.camera.android.filter.base.GPUImageFilterBase;
import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * A view that shows one image through a GL filter: a GLSurfaceView child (a) drawn by a
 * FilterImageUtils (b).
 */
public class GPUImageView extends FrameLayout {
    public GLSurfaceView a;
    public FilterImageUtils b;

    public GPUImageView(Context context) {
        super(context);
        a(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        a(context, attrs);
    }

    /** Creates the surface and its FilterImageUtils; subclasses may set them up differently. */
    public void a(Context context, AttributeSet attrs) {
        a = new GPUImageGLSurfaceView(context, attrs);
        addView(a);
        b = new FilterImageUtils(context);
        b.setGLSurfaceView(a, false);
    }

    public FilterImageUtils getGPUImage() {
        return b;
    }

    /** A null filter (a plugin that did not load) shows the image unfiltered. */
    public void setFilter(GPUImageFilter filter) {
        b.setFilter(filter != null ? filter : new GPUImageFilter());
    }

    public void setImage(Bitmap bitmap) {
        b.setImage(bitmap);
    }

    /** Sets the image without asking for a frame; it shows with the next one. */
    public void setImageNotRenderer(Bitmap bitmap) {
        b.currentBitmap = bitmap;
        b.session.setImageBitmap(bitmap, false);
    }

    public void setScaleType(GPUImageFilterBase.ScaleType scaleType) {
        b.setScaleType(scaleType);
    }

    public void requestRender() {
        b.requestRender();
    }

    /** Releases the image, the filter and the surface's GL state on the GL thread. */
    public void destroy() {
        a.queueEvent(new Runnable() {
            @Override
            public void run() {
                b.session.destroy();
            }
        });
    }

    public static class GPUImageGLSurfaceView extends GLSurfaceView {
        public GPUImageGLSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
