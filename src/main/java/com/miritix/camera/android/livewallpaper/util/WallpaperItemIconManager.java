/*
 * Supplies rounded filter-preview icons for image views from an LRU cache keyed by package name.
 * On a miss, it builds the icon in an IconLoader handed to TaskRunner and posts the result to a
 * main-looper handler, which caches it and sets it on the view. The loader and the handler both
 * compare the view's tag with the requested filter, so a view rebound to another item keeps its
 * newer image. The handler also accepts messages to clear the cache or to look up an icon.
 */
package com.miritix.camera.android.livewallpaper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.ImageView;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.livefilter.FilterResources;
import com.miritix.camera.android.database.livefilter.LiveFilterBean;
import com.miritix.camera.android.edit.filter.utils.FilterPluginLoader;
import com.miritix.camera.android.util.BitmapUtil;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.TaskRunner;
import com.sq.magic.camera.R;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads rounded filter icons for wallpaper items off the UI thread and keeps them in an LRU cache.
 */
public class WallpaperItemIconManager {
    /**
     * Constructed with access order on, so each get or put moves the entry to the end and the head
     * is the least recently used icon; once a put brings the size to 81, removeEldestEntry drops
     * that head, keeping at most 80 drawables.
     */
    public LinkedHashMap<String,Drawable> iconCache = new LinkedHashMap<String,Drawable>(80, 0.5f, true) {

		public static final long serialVersionUID = 1L;

		public boolean removeEldestEntry(Map.Entry<String,Drawable> eldest)
        {
            if(size() > 80)
            {
            	return true;
            }
            return super.removeEldestEntry(eldest);
        }
    };
    public final int iconSize = DensityUtil.dpToPx(CameraApp.getApplication(),50f);
    
    /**
     * Null arguments are ignored; on a miss the view keeps its current image until the loader's
     * result arrives.
     */
    public void loadIcon(ImageView view, LiveFilterBean info) {
    	if (info == null || view == null) {
    		return;
    	}
    	String id = info.getPackageName();
    	Drawable drawable = iconCache.get(id);
    	if (drawable != null) {
    		view.setImageDrawable(drawable);
    	} else {
    		TaskRunner.execute(new IconLoader(view, info));
    	}
    }
    
    public void clearCache(boolean lowMem) {
    	try {
    		if (lowMem) {
    			iconCache.clear();
    		} else {
    			iconCache.clear();
    		}
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }
    
    /**
     * The built-in original filter comes from an app mipmap, downloaded filters from their plugin
     * zip and others from the FilterResources table; a downloaded filter whose loadDrawable
     * returns null yields null, and its drawable is cast to BitmapDrawable. The bitmap is then
     * wrapped with a corner radius of 5.
     */
    public final RoundedBitmapDrawable createIcon(LiveFilterBean info) {
    	String id = info.getPackageName();
    	
    	Bitmap bmp = null;
    	if ("com.filter.plugins.livefilter.original".equals(id)) {
            bmp = BitmapFactory.decodeResource(CameraApp.getApplication().getResources(), R.mipmap.filter_original);
    	} else {
    		if (info.isDownload()) {
    			Drawable tmp = FilterPluginLoader.loadDrawable(CameraApp.getApplication(), info.getZipPath(), info.getPackageName());
    			if (tmp == null)
    				return null;
    			
    			bmp = ((BitmapDrawable) tmp).getBitmap();
    		} else {
    			bmp = loadResourceBitmap(id);
    		}
    	}
        float roundPx = 5f;
        return BitmapUtil.createRoundedDrawable(CameraApp.getApplication(), bmp, roundPx);
    }
    /**
     * Returns null when the id has no entry in FilterResources.resIds.
     */
    public Bitmap loadResourceBitmap(String id) {
    	Integer resourceId = FilterResources.resIds.get(id);
        if (resourceId != null) {
            return BitmapFactory.decodeResource(CameraApp.getApplication().getResources(), resourceId);
        }
        return null;
    }
	/**
	 * Holds the view only weakly, so a queued load does not keep a discarded view alive and does
	 * nothing once the view is collected.
	 */
	public class IconLoader implements Runnable {
		public final WeakReference<ImageView> viewRef;
		public LiveFilterBean filter;

		public IconLoader(ImageView view, LiveFilterBean f) {
			viewRef = new WeakReference<ImageView>(view);
			filter = f;
		}

		@Override
		public void run() {
			if (filter == null) {
				return;
			}
			ImageView view = viewRef.get();
			if (view != null) {
				// The view's tag must still be a filter with the requested package name; otherwise
				// the view has been rebound and the load is skipped.
				LiveFilterBean info = (LiveFilterBean) view.getTag();
				// The shared lock lets only one loader build an icon at a time.
				synchronized (lock) {
					boolean f = view != null && (info != null && filter != null && info.getPackageName().equals(filter.getPackageName()));
					if (f) {
						RoundedBitmapDrawable drawable = createIcon(info);
						// upload the message to the UI thread
						Message message = Message.obtain(handler, 1000);

						IconResult result = new IconResult();
						result.view = view;
						result.filter = filter;
						message.obj = result;
						result.drawable = drawable;

						handler.sendMessage(message);
					}
				}
			}
		}
	}
    public class IconResult
    {
        public ImageView view;
        public Drawable  drawable;
        public LiveFilterBean filter;
    }
	public Object lock = new Object();
    public Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the main thread; the tag is checked again because the view may have been
			// rebound while the icon was built, and only matching non-null results are cached and
			// shown.
			if(msg.what == 1000) {   
	            IconResult result = (IconResult)msg.obj;
	            ImageView imageView = result.view;
	            LiveFilterBean infoReal = (LiveFilterBean) imageView.getTag();
	            if (result.drawable != null && result.view != null
	            		&& infoReal != null && result.filter != null
	                    && result.filter.getPackageName().equals(infoReal.getPackageName()))
	            {
	            	iconCache.put(infoReal.getPackageName(), result.drawable);
	                imageView.setImageDrawable(result.drawable);
	            }
	        } else if(msg.what == 1001) {   
	        	iconCache.clear();
	        } else if (msg.what == 1002) {
	        	IconResult r = (IconResult) msg.obj;
	        	ImageView view = r.view;
	        	LiveFilterBean info = r.filter;
	        	String id = info.getPackageName();

	        	Drawable drawable = iconCache.get(id);
	        	if (drawable != null) {
	        		view.setImageDrawable(drawable);
	        	} else {
	        		TaskRunner.execute(new IconLoader(view, info));
	        	}
	        }   
		}
    };
}
