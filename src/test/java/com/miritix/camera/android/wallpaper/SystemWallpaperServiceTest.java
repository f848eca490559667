/*
 * Drives the live-wallpaper prompt through SystemWallpaperService's companion functions on a plain
 * Robolectric activity. requestWallpaper starts the system change-live-wallpaper screen for a
 * result, and notifyWallpaperResult records the user's answer. The stored KEY_WALLPAPER_SET flag
 * then decides whether requestWallpaper asks again. SystemWallPaperPage's tip is checked through
 * the latest toast.
 */
package com.miritix.camera.android.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

import com.miritix.camera.android.util.PreferenceUtil;
import com.miritix.camera.android.wallpaper.widget.SystemWallPaperPage;
import com.sq.magic.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SystemWallpaperServiceTest {

    /** Home's prompt: the system picker opens on this wallpaper, the answer is kept, the tip shows. */
    @Test
    public void homeAsksForTheWallpaperAndKeepsTheAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // true means the picker was started. The request code 0x1001 must come back unchanged on
        // the recorded request.
        assertTrue(SystemWallpaperService.Companion.requestWallpaper(activity, 0x1001));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0x1001, request.requestCode);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, request.intent.getAction());
        // EXTRA_LIVE_WALLPAPER_COMPONENT names the wallpaper that the system picker opens on, and
        // it must be this service.
        ComponentName component = request.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(SystemWallpaperService.class.getName(), component.getClassName());

        // refused: asked again next time; set: not asked again
        SystemWallpaperService.Companion.notifyWallpaperResult(activity, false);
        // A refusal leaves the flag unset, so requestWallpaper starts the picker again and returns
        // true.
        assertTrue(SystemWallpaperService.Companion.requestWallpaper(activity, 0x1001));
        SystemWallpaperService.Companion.notifyWallpaperResult(activity, true);
        // An accepted wallpaper stores KEY_WALLPAPER_SET as true, and from then on
        // requestWallpaper returns false.
        assertTrue(PreferenceUtil.getBoolean(SystemWallpaperService.KEY_WALLPAPER_SET, false));
        assertFalse(SystemWallpaperService.Companion.requestWallpaper(activity, 0x1001));

        SystemWallPaperPage.Companion.showWallpaperPage(activity);
        // The page's tip toast must carry wallpaper_open_tips.
        assertEquals(activity.getString(R.string.wallpaper_open_tips), ShadowToast.getTextOfLatestToast());
    }
}
