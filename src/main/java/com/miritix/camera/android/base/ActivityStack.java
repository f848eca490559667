/*
 * A process-wide list of activities, guarded by the instance lock. Callers add and remove
 * activities themselves, and the lookups compare exact classes, so a subclass does not match its
 * parent class.
 */
package com.miritix.camera.android.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, oldest first. An activity that adds itself twice is held once.
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        // contains and remove go by equals, which for activities is identity, so the same instance
        // is never added twice.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The newest live activity of that class, or null. */
    public synchronized Activity findActivity(Class<?> cls) {
        // The search walks from the end because the newest activity is added last.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == cls) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** Finishes every live activity of that class. */
    public void finishActivity(Class<?> cls) {
        // Matches are collected and removed under the lock, but finish() is called after the lock
        // is released and over a separate list. So no activity code runs while the lock is held,
        // and a later removeActivity for these finds nothing left to remove.
        List<Activity> found = new ArrayList<>();
        synchronized (this) {
            for (Activity activity : activities) {
                if (activity.getClass() == cls) {
                    found.add(activity);
                }
            }
            activities.removeAll(found);
        }
        for (Activity activity : found) {
            activity.finish();
        }
    }
}
