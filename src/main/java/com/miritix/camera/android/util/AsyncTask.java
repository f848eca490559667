/*
 * Subclasses android.os.AsyncTask without adding any methods and exposes its thread pool executor
 * as EXECUTOR, where plain Runnables such as the billing query run.
 */
package com.miritix.camera.android.util;

import java.util.concurrent.Executor;

/**
 * The app's background task base: Android's AsyncTask, with the step methods open to public
 * overrides, and the shared thread pool the app runs its background work on.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
    public static final Executor EXECUTOR = android.os.AsyncTask.THREAD_POOL_EXECUTOR;
}
