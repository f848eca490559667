/*
 * Runs a live wallpaper whose engine draws a cached image through a GPU filter controller, using a
 * GLSurfaceView that renders into the wallpaper's own surface. Each engine reads the saved package
 * name on creation and loads the matching filter from the database and plugin zip when it first
 * becomes visible. It then pauses or resumes rendering as visibility changes. Other code switches
 * the filter by calling sendWallPaperChangeBrocast; the broadcast reaches each engine's registered
 * receiver, which reloads the filter and announces the change. The decoded bitmap is kept in a
 * static field, so all engines share one copy.
 */
package com.miritix.camera.android.livewallpaper.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.livefilter.LiveFilterBean;
import com.miritix.camera.android.edit.filter.utils.FilterPluginLoader;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.ILiveFilter;
import com.miritix.camera.android.livewallpaper.WallpaperActivity;
import com.miritix.camera.android.livewallpaper.WallpaperGpuController;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.preference.PreferenceConfig;

/**
 * 使用OpenGl做动态壁纸
 */
public class GlWallpaperService extends WallpaperService {
    public static final String WALLPAPERSERVICE_PKGNAME = "com.miritix.camera.android" +
            ".livewallpaper.service.GlWallpaperService";
    /**
     * File under the app's files directory from which the shared bitmap is decoded when no engine
     * has loaded it yet.
     */
    public static final String WALLPAPER_CACHE_FILE = CameraApp.getApplication()
            .getApplicationContext().getFilesDir()
            .getAbsolutePath() + "/AplusCamera1/wallpaper.jpg";

    /**
     * Shared by every engine in the process; it is decoded once in onCreate and then reused.
     */
    public static Bitmap bitmap;

    public static final String ACTION_WALLPAPER_CHANGE = "action.wallpaper.change";
    public static final String EXTRA_PACKAGE_NAME = "package_name";
    public WallpaperEngine engine;

    @Override
    public Engine onCreateEngine() {
        // Only the most recently created engine is kept here, though the system may create
        // several, for example for a preview.
        engine = new WallpaperEngine();
        return engine;
    }

    /**
     * Every registered engine receives this broadcast; an empty package name is ignored when it
     * arrives.
     */
    public static void sendWallPaperChangeBrocast(Context context, String pkgName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_WALLPAPER_CHANGE);
        intent.putExtra(EXTRA_PACKAGE_NAME, pkgName);
        context.sendBroadcast(intent);
    }

    public class WallpaperEngine extends Engine {

        public WallpaperGpuController renderer;
        public WallpaperGLSurfaceView glView;
        public GPUImageFilter currentFilter;
        public boolean initialized;
        public WallpaperChangeReceiver changeReceiver;
        /**
         * Package name of the live filter this engine shows; it is read from preferences in
         * onCreate and replaced by change broadcasts.
         */
        public String packageName;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            AppLogger.logDebugWithTag("CameraApp", "GLEngine ：" + " onCreate " + this);
            // The GL view is never placed in a window; its getHolder override makes it draw into
            // this engine's surface.
            glView = new WallpaperGLSurfaceView(GlWallpaperService.this);
            renderer = new WallpaperGpuController(GlWallpaperService.this, false);
            renderer.setGLSurfaceView(glView);
            // The cache file is decoded only once per process; if decoding fails, BitmapFactory
            // returns null and that null is passed to the renderer.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(WALLPAPER_CACHE_FILE);
            }
            renderer.setBitmap(bitmap);
            packageName = PreferenceConfig.getLiveWallpaperPkgName();
            if (changeReceiver == null) {
                registerChangeReceiver();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            AppLogger.logDebugWithTag("CameraApp", "GLEngine ：" + " onDestroy " + this);
            // Runs GLSurfaceView's detach handling by hand, since this view was never attached to
            // a window.
            glView.detachFromWindow();
            if (changeReceiver != null) {
                unregisterReceiver(changeReceiver);
                changeReceiver = null;
            }
        }

        @Override
        public void onOffsetsChanged(final float xOffset, final float yOffset, float xOffsetStep,
                                     float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // Queued onto the GL thread so the renderer's offset changes on the thread that draws.
            glView.queueEvent(new Runnable() {

                @Override
                public void run() {
                    renderer.getRenderer().setOffset(xOffset, yOffset);
                }
            });
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            AppLogger.logDebugWithTag("CameraApp", "GLEngine ：" + " onVisibilityChanged  " + this);
            super.onVisibilityChanged(visible);
            if (visible) {
                AppLogger.logDebugWithTag("CameraApp", "mCurrenFilter   ：   " + currentFilter);
                // The filter is loaded lazily on first visibility and retried on later showings
                // while currentFilter is still null, e.g. after an empty or unknown package name.
                if (!initialized || currentFilter == null) {
                    resetWallpaper(packageName, false);
                    initialized = true;
                }
                // The renderer resumes before the view, and when hiding, the view pauses before
                // the renderer.
                renderer.resumeRender();
                glView.onResume();
            } else {
                glView.onPause();
                renderer.pauseRender();
            }
        }

        /**
         * The receiver is registered on the service context and is unregistered in onDestroy.
         */
        public final void registerChangeReceiver() {
            changeReceiver = new WallpaperChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_WALLPAPER_CHANGE);
            registerReceiver(changeReceiver, intentFilter);
        }

        /**
         * Looks up the bean by package name and, if one is found, loads its filter from the zip.
         * Live filters also get the saved alpha as their intensity and the saved speed cut to an
         * int, e.g. 2.7 becomes 2. With update true, a non-null filter is announced through
         * WallpaperActivity. Any Throwable is caught and printed, which leaves the renderer's
         * previous filter in place.
         */
        public final void resetWallpaper(String pkgName, boolean update) {
            AppLogger.logDebugWithTag("CameraApp", "resetWallPaper  pkgName ：   " + pkgName);
            try {
                if (renderer == null || TextUtils.isEmpty(pkgName)) {
                    return;
                }

                LiveFilterBean filterBean =
                        ResourceDatabase.getInstance(GlWallpaperService.this)
                                .liveFilterDao().getByPackageName(pkgName);
                if (filterBean != null) {
                    currentFilter = FilterPluginLoader.loadFilter(GlWallpaperService.this,
                            filterBean.getZipPath(), filterBean.getPackageName());
                    float speedValue = PreferenceConfig.getLiveWallpaperSpeedValue();
                    float wallpaperAlpha = PreferenceConfig.getLiveWallpaperAlphaValue();
                    if (currentFilter instanceof ILiveFilter) {
                        AppLogger.logDebugWithTag("CameraApp", "resetWallPaper  speedValue ：   " +
                                speedValue);
                        AppLogger.logDebugWithTag("CameraApp", "resetWallPaper  wallpaperAlpha " +
                                "：   " + wallpaperAlpha);
                        currentFilter.setIntensity(wallpaperAlpha);
                        ((ILiveFilter) currentFilter).setLiveSpeed((int) (speedValue));
                    }
                    renderer.setFilter(currentFilter, false);
                    if (currentFilter != null && update) {
                        WallpaperActivity.sendWallPaperChangeBrocast(GlWallpaperService.this);
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        public class WallpaperGLSurfaceView extends GLSurfaceView {

            public WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            public void detachFromWindow() {
                super.onDetachedFromWindow();
            }

        }

        public class WallpaperChangeReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                // Only the change action with a non-empty package name is handled. The name is
                // stored, rendering resumes, the shared bitmap is reapplied, and the filter is
                // reloaded with update true so the change is announced.
                if (TextUtils.equals(intent.getAction(), ACTION_WALLPAPER_CHANGE)) {
                    AppLogger.logDebugWithTag("CameraApp", "WallPaperChangeBrocastReceiver ：" +
                            " onReceive  ");
                    String pkgName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
                    if (!TextUtils.isEmpty(pkgName)) {
                        packageName = pkgName;
                        renderer.resumeRender();
                        renderer.setBitmap(bitmap);
                        resetWallpaper(packageName, true);
                    }
                }
            }
        }
    }
}
