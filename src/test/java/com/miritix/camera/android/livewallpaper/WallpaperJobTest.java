/*
 * Drives the live wallpaper through all its screens. The gallery's mode 32 opens
 * WallpaperActivity, and the sliders change the strength and speed of the shown effect. Pressing
 * set stores the choice in PreferenceConfig and writes the picture to a cache file. A fresh
 * service and engine must then read the same values back, and the save screen exports a clip.
 * Later steps rely on what earlier ones left behind: preferences, the cache file and the static
 * bitmap. The second test checks that an unreadable photo closes the screen.
 */
package com.miritix.camera.android.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.livefilter.LiveFilterBean;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.ILiveFilter;
import com.miritix.camera.android.gallery.GalleryPick;
import com.miritix.camera.android.livewallpaper.adapter.WallpaperAdapter;
import com.miritix.camera.android.livewallpaper.service.GlWallpaperService;
import com.miritix.camera.android.preference.PreferenceConfig;
import com.sq.magic.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The live wallpaper from the gallery's mode 32, with its default effect (Snow; the
 * plugins' classes are stand-ins in stubs/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperJobTest {

    static WallpaperActivity open() throws Exception {
        // GalleryPick.pick gives the intent the gallery would send for mode 32; the asserts tie it
        // to WallpaperActivity with extra_entrance 1 before the activity is built.
        Intent intent = GalleryPick.pick(32);
        assertEquals(WallpaperActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("extra_entrance", 0));
        return Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
    }

    /** What the system's attach gives an engine: the caller its surface holder posts updates through. */
    static void attach(android.service.wallpaper.WallpaperService.Engine engine) throws Exception {
        // HandlerCaller and its Callback are hidden platform classes, so they are reached by name
        // and reflection.
        Class<?> callback = Class.forName("com.android.internal.os.HandlerCaller$Callback");
        // A proxy whose every method returns null, so whatever the caller delivers to it is
        // dropped.
        Object ignore = java.lang.reflect.Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[]{callback}, (p, m, a) -> null);
        // The constructor takes a context, a looper, the callback and a boolean: here the
        // application, the main looper, the no-op proxy and true.
        Object caller = org.robolectric.util.ReflectionHelpers.callConstructor(Class.forName("com.android.internal.os.HandlerCaller"),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Context.class, org.robolectric.RuntimeEnvironment.getApplication()),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Looper.class, android.os.Looper.getMainLooper()),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(callback, ignore),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // mCaller is declared on WallpaperService.Engine itself, so the field is looked up there
        // and not on the engine's subclass.
        org.robolectric.util.ReflectionHelpers.setField(android.service.wallpaper.WallpaperService.Engine.class, engine, "mCaller", caller);
    }

    @Test
    public void effectAlphaAndSpeedAreStoredReadByTheServiceAndExported() throws Exception {
        // the preset live effects, as the first start installs them
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs after the storage state is set to mounted just above, so the preset effects can be
        // loaded before the screen opens.
        ResourceDatabase.preloadResources();
        // Makes a 120 x 160 portrait photo the gallery's pick, which the activity opened next
        // loads.
        GalleryPick.photo(GalleryPick.portrait(120, 160, true));
        WallpaperActivity wallpaper = open();
        RecyclerView effects = wallpaper.findViewById(R.id.wallpaper_recyclerview);
        // The effect list fills asynchronously; more than one item means the presets have arrived.
        GalleryPick.idleUntil(() -> effects.getAdapter() != null && effects.getAdapter().getItemCount() > 1);
        WallpaperAdapter adapter = (WallpaperAdapter) effects.getAdapter();

        // the default effect, Snow, is on the picture, its sliders set from it, then moved
        LiveFilterBean effect = adapter.getSelectedItem();
        assertEquals(adapter.filters.get(0), effect);
        assertTrue(effect.getPackageName().endsWith(".snow"));
        // The filter on the preview, read from GPUImage's filter field, so the slider changes
        // below can be checked on the object itself.
        GPUImageFilter snow = ((com.miritix.camera.android.filter.image.GPUImageView) wallpaper.findViewById(R.id.gpuImageView)).getGPUImage().filter;
        AppCompatSeekBar alpha = wallpaper.findViewById(R.id.wallper_alpha_seekbar);
        assertEquals(View.VISIBLE, alpha.getVisibility());
        // Alpha progress 40 reaches the filter as intensity 0.4, the progress divided by 100,
        // while speed 70 passes through unchanged.
        alpha.setProgress(40);
        ((AppCompatSeekBar) wallpaper.findViewById(R.id.wallper_wallper_speed)).setProgress(70);
        assertEquals(0.4f, snow.getIntensity(), 1e-4f);
        assertEquals(70, ((ILiveFilter) snow).getLiveSpeed());
        wallpaper.findViewById(R.id.set_wallpaper).performClick();

        // no wallpaper service runs yet: the choice is stored and the system picker opens on ours
        assertEquals(effect.getPackageName(), PreferenceConfig.getLiveWallpaperPkgName());
        assertEquals(0.4f, PreferenceConfig.getLiveWallpaperAlphaValue(), 1e-4f);
        assertEquals(70f, PreferenceConfig.getLiveWallpaperSpeedValue(), 1e-4f);
        // Other activities may have been started for a result first, so entries are skipped until
        // request code 1, the live-wallpaper picker.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(wallpaper).getNextStartedActivityForResult();
        while (started.requestCode != 1) {
            started = shadowOf(wallpaper).getNextStartedActivityForResult();
        }
        Intent picker = started.intent;
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", picker.getAction());
        ComponentName service = picker.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT");
        assertEquals(GlWallpaperService.class.getName(), service.getClassName());
        File picture = new File(GlWallpaperService.WALLPAPER_CACHE_FILE);
        // The picture is written in the background, so the test waits until the cache file exists
        // before the service reads it.
        GalleryPick.idleUntil(picture::isFile);

        // the wallpaper service, started afresh by the system, reads the picture and the effect back
        GlWallpaperService.bitmap = null;
        GlWallpaperService wallpaperService = Robolectric.buildService(GlWallpaperService.class).create().get();
        GlWallpaperService.WallpaperEngine engine = (GlWallpaperService.WallpaperEngine) wallpaperService.onCreateEngine();
        // The caller must be in place before engine.onCreate, which comes next.
        attach(engine);
        engine.onCreate(null);
        // The engine's effect matches the package name the activity stored.
        assertEquals(effect.getPackageName(), engine.packageName);
        Bitmap shown = engine.renderer.getRenderer().currentBitmap;
        assertNotNull(shown);
        assertEquals(GlWallpaperService.bitmap.getWidth(), shown.getWidth());
        // Speed 70 and strength 0.4 are checked on the engine's filter only after it has been made
        // visible.
        engine.onVisibilityChanged(true);
        assertTrue(engine.initialized);
        assertEquals(70, ((ILiveFilter) engine.currentFilter).getLiveSpeed());
        assertEquals(0.4f, engine.currentFilter.getIntensity(), 1e-4f);

        // back from the picker, the save screen opens and exports the effect's clip
        shadowOf(wallpaper).receiveResult(picker, android.app.Activity.RESULT_OK, null);
        GalleryPick.idleUntil(() -> shadowOf(wallpaper).peekNextStartedActivityForResult() != null
                && shadowOf(wallpaper).peekNextStartedActivityForResult().requestCode == 2);
        Intent save = shadowOf(wallpaper).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperSaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(effect.getPackageName(), save.getStringExtra(WallpaperSaveActivity.PACKAGE_NAME));
        assertEquals(70, save.getIntExtra(WallpaperSaveActivity.SPEED_PROGRESS, 0));
        WallpaperSaveActivity exporter = Robolectric.buildActivity(WallpaperSaveActivity.class, save).setup().get();
        // The encoder is created asynchronously after setup, so the test waits for it before
        // tapping save.
        GalleryPick.idleUntil(() -> exporter.videoEncoder != null);
        // tapped before the clip is done: the export waits for the encoder's second call (about 6.5 s in)
        exporter.findViewById(R.id.save_video_iv).performClick();
        // pendingSave shows that the tap was held, not acted on at once.
        assertTrue(exporter.pendingSave);
        // Seven seconds of main-looper time cover the roughly 6.5 s before the encoder's second
        // call, so the held save completes.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(7, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(WallpaperSaveActivity.tempVideoFile.getName().startsWith("livewallpaper_"));
        assertTrue(exporter.videoSaved);
        assertEquals(exporter.getString(R.string.save_wallpager_video_success), ShadowToast.getTextOfLatestToast());
        Intent scan = null;
        // The last scan request for an .mp4 file is kept; if none was sent, scan stays null and
        // the assert below fails with a NullPointerException.
        for (Intent sent : shadowOf(exporter.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()) && sent.getData().getPath().endsWith(".mp4")) {
                scan = sent;
            }
        }
        assertTrue(scan.getData().getPath().startsWith(com.miritix.camera.android.contant.AppConstants.appPhotoPath + "/AplusCamera__wallpager_"));
    }

    @Test
    public void photoThatWontDecodeClosesTheScreen() throws Exception {
        // A real 40 x 40 file is picked and then overwritten with text, so finding the file
        // succeeds and only decoding fails.
        File broken = GalleryPick.photo(GalleryPick.portrait(40, 40, false));
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        WallpaperActivity wallpaper = open();
        // The activity finishes itself after the failed load; the test waits for that, then checks
        // the failure toast.
        GalleryPick.idleUntil(wallpaper::isFinishing);
        assertEquals(wallpaper.getString(R.string.load_image_failed), ShadowToast.getTextOfLatestToast());
    }
}
