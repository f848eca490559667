/*
 * Shows short toasts by posting to the main thread through CameraApp, using the application
 * context so no activity is needed.
 */
package com.miritix.camera.android.util;

import android.widget.Toast;

import com.miritix.camera.android.application.CameraApp;

/**
 * Short toasts through the app context; callable from any thread.
 */
public class ToastUtil {
    public static void showToast(final String text) {
        CameraApp.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CameraApp.getApplication(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int resId) {
        // The resource string is resolved on the calling thread before the toast is posted.
        showToast(CameraApp.getApplication().getString(resId));
    }
}
