/*
 * Schedules a repeating hourly alarm that starts the recommendation service by class name, and
 * records through RecommendPrefs when a recommendation was last shown.
 */
package com.miritix.camera.android.recommend;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.miritix.camera.android.application.CameraApp;

/**
 * Schedules the recommendation alarm: RecommendAlarmService runs every hour and decides itself
 * (interval, hour, VIP, permission) whether to post a notification.
 */
public class RecommendManager {
    /** RecommendAlarmService, named so that the scheduler doesn't load the screens it opens. */
    public static final String SERVICE_CLASS = "com.miritix.camera.android.recommend.service.RecommendAlarmService";
    public static final long CHECK_INTERVAL = AlarmManager.INTERVAL_HOUR;
    private static RecommendManager instance;

    public static synchronized RecommendManager getInstance() {
        if (instance == null) {
            instance = new RecommendManager();
        }
        return instance;
    }

    /** Sets the hourly alarm (replacing an earlier one). */
    public void start() {
        Context context = CameraApp.getApplication();
        Intent intent = new Intent().setClassName(context, SERVICE_CLASS);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // setting the alarm again replaces the earlier one instead of adding a second.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first check comes one hour from now; RTC_WAKEUP wakes the device, and inexact
        // repeating lets the system batch the alarm with others.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + CHECK_INTERVAL,
                CHECK_INTERVAL, pendingIntent);
    }

    /** A recommendation was just shown: the next one waits a full interval from now. */
    public void refresh() {
        // Stamping the current time makes isIntervalPassed false for the next eight hours.
        RecommendPrefs.setLastShownTime(System.currentTimeMillis());
    }
}
