/*
 * Supplies rounded 50dp icons for filter list items, cached by filter package name in an
 * access-ordered map that holds at most 80 entries. On a cache miss, loadIcon queues an
 * IconLoadTask on a single background thread. That task builds the drawable from a bundled
 * resource or a downloaded plugin and posts message 1000. The main-thread handler then shows and
 * caches it, but only if the view's FilterBean tag still has the same package name. Message 1002
 * queues a FilterRenderTask instead, which renders the filter over currentBitmap, and message 1001
 * empties the cache. Both tasks hold lock while working, so release cannot null currentBitmap in
 * the middle of a render.
 */
package com.miritix.camera.android.edit.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.ImageView;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.filter.FilterBean;
import com.miritix.camera.android.edit.filter.utils.FilterPluginLoader;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.image.FilterImageUtils;
import com.miritix.camera.android.util.BitmapUtil;
import com.miritix.camera.android.util.DensityUtil;
import com.sq.magic.camera.R;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FilterListItemIconManager {

    /**
     * Names worker threads with a counter that starts at 1; the factory is static, so the
     * numbering is shared by every instance.
     */
    public static final ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "FilterIconTask #" + counter.getAndIncrement());
        }
    };
    private static final int CACHE_SIZE_LIMIT = 80;
    /**
     * Read and written only by the handler, loadIcon and release; the background tasks never touch
     * it.
     */
    public LinkedHashMap<String, Drawable> iconCache;
    /**
     * A single worker, so icon tasks run one at a time in submission order.
     */
    public ExecutorService executor;
    public final int iconSize;
    public final int iconWidth;

    public Handler mainHandler;
    /**
     * 用来同步currentBitmap引用，防止在release()中置null后，尚有线程在使用此对象。
     */
    public Object lock = new Object();
    /**
     * Render tasks skip their work while this is null; release sets it to null under lock.
     */
    public Bitmap currentBitmap;

    public FilterListItemIconManager() {
        executor = Executors.newSingleThreadExecutor(threadFactory);
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // Code 1000 carries a finished icon. The package-name check drops a result whose
                // view was rebound to another filter while the task ran.
                if (msg.what == 1000) {
                    IconMessage iconMessage = (IconMessage) msg.obj;
                    FilterBean tag = (FilterBean) iconMessage.view.getTag();
                    if (iconMessage.drawable != null && iconMessage.view != null && tag != null &&
                            iconMessage.info != null && iconMessage.info.getPackageName().equals(
                            tag.getPackageName())) {
                        // Caching happens only here, so a result for a rebound view is neither
                        // shown nor cached.
                        iconCache.put(tag.getPackageName(), iconMessage.drawable);
                        iconMessage.view.setImageDrawable(iconMessage.drawable);
                    }
                } else if (msg.what == 1001) {
                    iconCache.clear();
                } else if (msg.what == 1002) {
                    IconMessage iconMessage = (IconMessage) msg.obj;
                    ImageView imageView = iconMessage.view;
                    FilterBean filterBean = iconMessage.info;
                    Drawable drawable = iconCache.get(filterBean.getPackageName());
                    if (null != drawable) {
                        imageView.setImageDrawable(drawable);
                    } else {
                        // The Future returned by submit is ignored, so the value true has no
                        // effect on the result.
                        executor.submit(new FilterRenderTask(imageView, filterBean),true);
                    }
                }
            }
        };
        // access-ordered map, so the least recently used icons are evicted first
        iconCache = new LinkedHashMap<String, Drawable>(CACHE_SIZE_LIMIT,0.5f,true) {
            public static final long serialVersionUID = 1L;
            @Override
            public boolean removeEldestEntry(Map.Entry<String, Drawable> eldest) {
                // Checked after each put, so adding an 81st distinct package name evicts the least
                // recently accessed entry.
                return size() > CACHE_SIZE_LIMIT;
            }
        };
        // 50dp converted to pixels; the icons are square.
        iconSize = DensityUtil.dpToPx(CameraApp.getApplication(), 50f);
        iconWidth = iconSize;
        new Rect(0, 0, iconWidth, iconSize);
        new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void loadIcon(ImageView iconImgView, FilterBean filterBean) {
        if (filterBean != null && iconImgView != null) {
            Drawable drawable = iconCache.get(filterBean.getPackageName());
            if (drawable != null) {
                iconImgView.setImageDrawable(drawable);
            } else {
                // The task checks the view's tag again on the worker thread, so a view rebound
                // before the task runs gets no icon from it.
                executor.submit(new IconLoadTask(iconImgView, filterBean),true);
            }
        }
    }

    /**
     * forever also shuts the worker down and interrupts a running task, so loadIcon must not be
     * called afterwards; otherwise the executor keeps running.
     */
    public void release(boolean forever) {
        try {
            iconCache.clear();
            if (forever) {
                executor.shutdownNow();
            }
            // Taken under lock so a running render task either finishes with the old bitmap or
            // sees null and skips.
            synchronized (lock) {
                currentBitmap = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public final RoundedBitmapDrawable createIconDrawable(FilterBean filterBean) {
        Bitmap bitmap = null;
        // The built-in original filter uses a bundled image, and a downloaded plugin supplies its
        // own drawable; a null from the plugin loader gives no icon.
        if ("com.filter.plugins.original".equals(filterBean.getPackageName())) {
            bitmap = BitmapFactory.decodeResource(CameraApp.getApplication().getResources(),
                    R.mipmap.filter_original);
        } else {
            if (filterBean.isDownload()) {
                Drawable drawable = FilterPluginLoader.loadDrawable(CameraApp.getApplication(),
                        filterBean.getZipPath(), filterBean.getPackageName());
                if (drawable == null) {
                    return null;
                }
                // Assumes the plugin drawable is a BitmapDrawable.
                bitmap = ((BitmapDrawable)drawable).getBitmap();
            }
        }
        // Uses the same 5.0 corner value as the icons rendered in FilterRenderTask.
        RoundedBitmapDrawable drawable = BitmapUtil.createRoundedDrawable(CameraApp.getApplication(),
                bitmap, 5.0f);
        return drawable;
    }

    public class IconLoadTask implements Runnable {
        /**
         * A weak reference, so a queued task does not keep a discarded view alive.
         */
        public final WeakReference<ImageView> viewRef;
        public FilterBean info;
        public IconLoadTask(ImageView iconImgView, FilterBean filterBean) {
            viewRef = new WeakReference<>(iconImgView);
            info = filterBean;
        }
        @Override
        public void run() {
            if (null == info) {
                return;
            }
            ImageView view = viewRef.get();
            if (view == null) {
                return;
            }
            // The tag is read here on the worker thread, and the handler checks it again on the
            // main thread before applying the icon.
            FilterBean tag = (FilterBean) view.getTag();
            synchronized (lock) {
                if (view != null && tag != null && info != null && tag.getPackageName().equals(info.getPackageName())) {
                    // Built from the tag, which the check above has just matched to info by
                    // package name.
                    final RoundedBitmapDrawable drawable = createIconDrawable(tag);
                    android.os.Message msg = Message.obtain(mainHandler, 1000);
                    IconMessage iconMessage = new IconMessage();
                    iconMessage.view = view;
                    iconMessage.info = info;
                    msg.obj = iconMessage;
                    iconMessage.drawable = drawable;
                    mainHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Carries the view, filter and drawable from a worker task to the handler through Message.obj.
     */
    public class IconMessage {
        public ImageView view;
        public FilterBean info;
        public Drawable drawable;
    }

    /**
     * Unlike IconLoadTask, this loads the plugin's filter and applies it to currentBitmap, giving
     * a preview of that filter on the current image.
     */
    public class FilterRenderTask implements Runnable {
        public final WeakReference<ImageView> viewRef;
        public FilterBean info;
        public FilterRenderTask(ImageView iconImgView, FilterBean filterBean) {
            viewRef = new WeakReference<>(iconImgView);
            info = filterBean;
        }
        @Override
        public void run() {
            if (null == info) {
                return;
            }
            ImageView view = viewRef.get();
            if (view == null) {
                return;
            }
            FilterBean tag = (FilterBean) view.getTag();
            // The lock is held for the whole render, so release blocks until it ends.
            synchronized (lock) {
                if (null != currentBitmap && view!= null && tag != null && info != null && tag.getPackageName().equals(info.getPackageName())) {
                    GPUImageFilter filter = FilterPluginLoader.loadFilter(CameraApp.getApplication(), info.getZipPath(),
                            info.getPackageName());
                    // The filtered bitmap is rounded and posted with the same code 1000, so the
                    // handler caches it under the package name like a plain icon.
                    Bitmap bitmap = FilterImageUtils.applyFilter(currentBitmap, filter);
                    android.os.Message msg = Message.obtain(mainHandler, 1000);
                    IconMessage iconMessage = new IconMessage();
                    iconMessage.view = view;
                    iconMessage.info = info;
                    msg.obj = iconMessage;
                    iconMessage.drawable = BitmapUtil.createRoundedDrawable(CameraApp.getApplication(), bitmap, 5.0F);
                    mainHandler.sendMessage(msg);
                }
            }
        }
    }
}
