/*
 * Holds application-wide setup and state. attachBaseContext stores the instance and a main-looper
 * handler before onCreate runs, so the static helpers work from the earliest point. onCreate then
 * initialises the screen sizes, the downloader and the channels, registers the lifecycle watcher
 * and starts the recommendations. The watcher counts started activities: the count falling to zero
 * stamps backgroundSince, and the count rising from zero calls onAppForeground, which compares the
 * elapsed time with the ad config.
 */
package com.miritix.camera.android.application;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;
import com.miritix.camera.android.recommend.RecommendManager;
import com.miritix.camera.android.update.AdConfigManager;
import com.miritix.camera.android.util.ScreenUtil;

/**
 * The Application named in the manifest: holds the static instance that the rest of the app
 * reaches through {@link #getApplication()}, the main-thread handler, and sets up the downloader,
 * the screen sizes and the notification channels, schedules the recommendations, and shows the
 * hot-start ad screen when the app comes back from the background.
 */
public class CameraApp extends Application {
    /** The hot-start ad screen, named so that the Application doesn't load the screens with it. */
    public static final String HOT_START_ACTIVITY = "com.miritix.camera.android.main.hot.AdActivity";
    /**
     * Set in attachBaseContext and again in onCreate; null before the first of these runs.
     */
    public static CameraApp sApp;
    public static Handler sHandler;
    /** Activities started and not yet stopped: 0 while the app is in the background. */
    public int startedActivities;
    /** When the app last went to the background (ms), 0 before it ever did. */
    public long backgroundSince;

    public static CameraApp getApplication() {
        return sApp;
    }

    /**
     * Queues the task on the main thread whichever thread calls this. sHandler is created in
     * attachBaseContext, so a call made before that point has no handler to post to.
     */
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
        // Created here, before onCreate, so anything that runs between the two already has the
        // handler.
        sHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        ScreenUtil.init(this);
        FileDownloader.setup(this);
        createNotificationChannels();
        // Registered before any activity starts, so startedActivities begins at zero and stays in
        // step with the real activities.
        registerActivityLifecycleCallbacks(new HotStartWatcher());
        RecommendManager.getInstance().start();
    }

    /**
     * A return from the background after at least AdConfigManager.getHotStartTime() seconds opens
     * the hot-start ad screen over the app.
     */
    public void onAppForeground() {
        // Example: with getHotStartTime() = 5 (seconds), a return 4000 ms after backgroundSince
        // does nothing and a return after 6000 ms opens the ad screen. 1000L makes the product a
        // long. backgroundSince is 0 on a cold start, so the first activity never triggers it.
        if (backgroundSince > 0
                && System.currentTimeMillis() - backgroundSince >= AdConfigManager.getHotStartTime() * 1000L) {
            // FLAG_ACTIVITY_NEW_TASK is required because this starts an activity from the
            // Application context rather than from an activity. The class is named by its string.
            startActivity(new Intent().setClassName(this, HOT_START_ACTIVITY).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public class HotStartWatcher implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment means the check sees the count before this start, so only the step
            // from 0 to 1 counts as coming to the foreground.
            if (startedActivities++ == 0) {
                onAppForeground();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Pre-decrement means the time is stamped only when the last started activity stops.
            // When switching between activities, Android starts the next one before it stops the
            // old one, so the count does not touch zero.
            if (--startedActivities == 0) {
                backgroundSince = System.currentTimeMillis();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    private void createNotificationChannels() {
        // Notification channels exist only from Android O onwards; older systems post
        // notifications without them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does nothing harmful, so this can run on every
        // start. A notification meant for one of these channels must use the same id string.
        manager.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel("recommend", "recommend", NotificationManager.IMPORTANCE_DEFAULT));
    }
}
