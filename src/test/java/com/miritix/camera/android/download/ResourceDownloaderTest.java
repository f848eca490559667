package com.miritix.camera.android.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.AssetResourceManager;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.database.store.StoreBeanGroup;
import com.miritix.camera.android.database.store.StoreParser;
import com.miritix.camera.android.database.sticker.StickerEntity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import storeserver.StoreServer;

/**
 * Job 9: downloading a store item installs it: the file from the server, a local row and the
 * download-finish broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloaderTest {

    /**
     * The resource root is on external storage: mounted, Robolectric puts it in a temporary
     * folder (unmounted, the app would fall back to /sdcard of the machine).
     */
    @Before
    public void mountExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        StoreServer.stop();
        if (ResourceDatabase.instance != null) {
            ResourceDatabase.instance.close();
            ResourceDatabase.instance = null;
        }
    }

    @Test
    public void downloadInstallsAStoreSticker() throws Exception {
        StoreServer.start();
        CameraApp app = CameraApp.getApplication();
        // Robolectric starts no service on bindService: hand the downloader its service's binder.
        FileDownloadService.SeparateProcessService service =
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));

        FileDownloader.getImpl().bindService();
        long connect = System.currentTimeMillis() + 5000;
        while (!FileDownloader.getImpl().isServiceConnected() && System.currentTimeMillis() < connect) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // room on the (temporary) external storage, which the downloader checks before writing
        ShadowStatFs.registerStats(new File(AssetResourceManager.rootDir).getParentFile(), 4096, 4096, 4096);

        final String[] finished = new String[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished[0] = intent.getStringExtra("package_name");
            }
        }, new IntentFilter("action.download.finish"));

        String json = new String(Files.readAllBytes(Paths.get("stubs/storeserver/data/stickers.json")),
                StandardCharsets.UTF_8).replace("{base}", StoreServer.baseUrl());
        StoreBeanGroup group = StoreParser.parse(json);
        DbStoreBean candy = group.getStoreBeans().get(0);
        ResourceDownloader.getInstance().startStoreDownload(candy, null);

        String packageName = "com.miritix.camera.android.sticker.candy";
        long end = System.currentTimeMillis() + 20000;
        while (finished[0] == null && System.currentTimeMillis() < end) {
            // the downloader's messages to the UI thread are delayed: let the looper's clock run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(packageName, finished[0]);
        StickerEntity row = ResourceDatabase.getInstance(app).stickerDao().findByPackageName(packageName);
        assertNotNull(row);
        assertTrue(row.isDownloaded());
        File file = new File(row.getZipPath());
        assertEquals(new File("stubs/storeserver/files/sticker-candy.zip").length(), file.length());
    }
}
