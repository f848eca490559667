/*
 * Shows a long toast with the wallpaper tips text through Companion.showWallpaperPage, skipping
 * null or finishing activities and using the application context for the toast.
 */
package com.miritix.camera.android.wallpaper.widget;

import android.app.Activity;
import android.widget.Toast;

import com.sq.magic.camera.R;

/**
 * The tip shown while the system wallpaper picker is open: how to finish setting the wallpaper.
 */
public class SystemWallPaperPage {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        public void showWallpaperPage(Activity activity) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Toast.makeText(activity.getApplicationContext(), R.string.wallpaper_open_tips, Toast.LENGTH_LONG).show();
        }
    }
}
