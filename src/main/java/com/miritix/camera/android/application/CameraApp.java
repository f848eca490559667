package com.miritix.camera.android.application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;
import com.miritix.camera.android.util.ScreenUtil;

/**
 * The Application named in the manifest: holds the static instance that the rest of the app
 * reaches through {@link #getApplication()}, the main-thread handler, and sets up the downloader,
 * the screen sizes and the notification channels.
 */
public class CameraApp extends Application {
    public static CameraApp sApp;
    public static Handler sHandler;

    public static CameraApp getApplication() {
        return sApp;
    }

    public static void postRunOnUiThread(Runnable runnable) {
        sHandler.post(runnable);
    }

    public static void postDelayedRunOnUiThread(Runnable runnable, long delayMillis) {
        sHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sApp = this;
        sHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        ScreenUtil.init(this);
        FileDownloader.setup(this);
        createNotificationChannels();
    }

    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel("recommend", "recommend", NotificationManager.IMPORTANCE_DEFAULT));
    }
}
