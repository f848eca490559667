/*
 * A live wallpaper whose engine repaints the current system wallpaper drawable, stretched to the
 * surface, whenever the surface changes or becomes visible, and broadcasts ACTION_SHOW_OPEN_TIPS
 * each time a surface is created. The Companion gates the picker request on a stored preference
 * flag that notifyWallpaperResult writes, so once the flag is true requestWallpaper never opens
 * the picker again.
 */
package com.miritix.camera.android.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.miritix.camera.android.util.PreferenceUtil;

/**
 * A live wallpaper that shows the system wallpaper as it is. Home asks the user to pick it
 * (Companion.requestWallpaper); when the system starts it, it broadcasts "trigger_show_open_tips"
 * so home shows the tips page; the picker's answer is kept (notifyWallpaperResult).
 */
public class SystemWallpaperService extends WallpaperService {

    public static final String ACTION_SHOW_OPEN_TIPS = "trigger_show_open_tips";
    /**
     * Preference key shared by requestWallpaper's check and notifyWallpaperResult's write.
     */
    public static final String KEY_WALLPAPER_SET = "system_wallpaper_set";

    public static final Companion Companion = new Companion();

    public static final class Companion {

        /**
         * Opens the system picker on this wallpaper, for activity's result requestCode; false when
         * the user has set it already or no picker can be opened.
         */
        public boolean requestWallpaper(Activity activity, int requestCode) {
            if (activity == null || PreferenceUtil.getBoolean(KEY_WALLPAPER_SET, false)) {
                return false;
            }
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(activity, SystemWallpaperService.class));
            try {
                // Any RuntimeException, such as no activity handling the picker action, is
                // reported as false instead of being thrown.
                activity.startActivityForResult(intent, requestCode);
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }

        /** Keeps whether the user set the wallpaper. */
        public void notifyWallpaperResult(Context context, boolean success) {
            PreferenceUtil.putBoolean(context, KEY_WALLPAPER_SET, success);
        }
    }

    @Override
    public Engine onCreateEngine() {
        return new SystemEngine();
    }

    private class SystemEngine extends Engine {

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Sent on every surface creation, not just the first, so receivers may get it more
            // than once.
            sendBroadcast(new Intent(ACTION_SHOW_OPEN_TIPS));
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Hidden surfaces are not drawn; drawing happens again when the wallpaper comes back
            // into view.
            if (visible) {
                draw(getSurfaceHolder());
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw(holder);
        }

        private void draw(SurfaceHolder holder) {
            // lockCanvas can return null when the surface is not ready, and then nothing is drawn.
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                Drawable wallpaper = WallpaperManager.getInstance(SystemWallpaperService.this).getDrawable();
                if (wallpaper != null) {
                    // The drawable is stretched to the whole canvas, ignoring its own aspect
                    // ratio.
                    wallpaper.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    wallpaper.draw(canvas);
                } else {
                    canvas.drawColor(Color.BLACK);
                }
            } finally {
                // Unlocking in finally posts and releases the canvas even if drawing throws, so
                // the surface is never left locked.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
