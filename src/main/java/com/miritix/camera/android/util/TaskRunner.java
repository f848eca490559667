/*
 * Hands the runnable to AsyncTask.EXECUTOR and returns without waiting for it.
 */
package com.miritix.camera.android.util;

/**
 * Runs work off the main thread on the app's shared pool.
 */
public class TaskRunner {
    public static void execute(Runnable runnable) {
        AsyncTask.EXECUTOR.execute(runnable);
    }
}
