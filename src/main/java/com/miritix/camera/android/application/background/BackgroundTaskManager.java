/*
 * Runs groups of tasks on a timer. Each TaskGroup maps names to Runnables and carries an interval
 * and a last-run time in elapsedRealtime milliseconds. runDueTasks submits every task of each due
 * group to one shared single-thread executor, stamps the group, and then calls scheduleAlarm.
 * scheduleAlarm arms a one-shot broadcast about 65 minutes ahead, unless an alarm was armed within
 * the past hour, so repeated calls do not keep pushing the alarm back. State lives on the lazily
 * created instance, except the executor, which is static and replaced by each constructor call.
 */
package com.miritix.camera.android.application.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.SparseArray;

import com.miritix.camera.android.application.CameraApp;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundTaskManager {

    public static BackgroundTaskManager instance;
    /**
     * Elapsed-realtime of the last armed alarm; -1 means none yet, which never satisfies the
     * one-hour guard.
     */
    public long lastAlarmTime = -1L;
    public SparseArray<TaskGroup> taskGroups;
    /**
     * A single worker thread, so submitted tasks run one at a time in submission order.
     */
    public static ExecutorService executor;

    public BackgroundTaskManager() {
        taskGroups = new SparseArray();
        executor = Executors.newSingleThreadExecutor();
    }

    public static synchronized BackgroundTaskManager getInstance() {
        if (instance == null) {
            instance = new BackgroundTaskManager();
        }
        return instance;
    }

    /**
     * Name-to-task map with its own timing; lastRun starts at 0 until the group first runs.
     */
    public class TaskGroup extends HashMap<String, Runnable> {
        public long interval;
        public long lastRun;

        public void setLastRun(long lastRun) {
            this.lastRun = lastRun;
        }

        public long getInterval() {
            return interval;
        }

        public long getLastRun() {
            return lastRun;
        }
    }

    public final void submitAll(Collection<Runnable> runnables) {
        for (Runnable runnable : runnables) {
            executor.submit(runnable);
        }
    }

    public void scheduleAlarm() {
        try {
            long currentTime = SystemClock.elapsedRealtime();
            long nextAlarmTime = 0;
            // An alarm armed less than an hour ago suppresses this one: armed at 1,000,000 ms and
            // called at 2,000,000 ms gives 1,000,000 < 3,600,000, so it returns.
            if (lastAlarmTime > 0 && currentTime > lastAlarmTime
                    && currentTime - lastAlarmTime < (60 * 60 * 1000)) {
                return;
            }
            Context context = CameraApp.getApplication();
            if (context != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    // 3,900,000 ms from now, so the alarm fires after the one-hour guard has
                    // lapsed.
                    nextAlarmTime = currentTime + 60 * 60 * 1000 + 5 * 60 * 1000;
                    // The fixed request code and FLAG_UPDATE_CURRENT reuse one pending intent, so
                    // re-arming replaces the earlier alarm rather than adding another.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            context, 684231, new Intent("com.miritix.camera.ALARM_ACTION"), PendingIntent
                                    .FLAG_UPDATE_CURRENT);
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME, nextAlarmTime, pendingIntent);
                    // Updated only once an alarm was actually set, so a missing context or
                    // AlarmManager leaves the guard open for the next call.
                    lastAlarmTime = currentTime;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void runDueTasks() {

        long currentTime = SystemClock.elapsedRealtime();
        synchronized (taskGroups) {
            int n = taskGroups.size();
            for (int i = 0; i < n; i++) {
                TaskGroup group = taskGroups.valueAt(i);
                if (group != null) {
                    long lastRunTime = group.getLastRun();
                    long interval = group.getInterval();
                    // A group is due when at least interval ms have passed, or when lastRun is not
                    // earlier than now. Example: lastRun 100,000, interval 60,000 and now 170,000
                    // give 70,000, so the group runs.
                    if (!((currentTime > lastRunTime) && currentTime - lastRunTime < interval)) {
                        submitAll(group.values());
                        // Stamped at submit time; the tasks themselves finish later on the
                        // executor.
                        group.setLastRun(currentTime);
                    }
                }
            }
        }
        // Re-arms after every pass; the one-hour guard in scheduleAlarm keeps this from resetting
        // the alarm each time.
        scheduleAlarm();
    }
}
