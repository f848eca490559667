/*
 * Loads one tab's cutout materials from the resource database on a background thread and passes
 * them to CutoutResultUpdater on the UI thread. The activity, tab index and target list it holds
 * are read by that updater.
 */
package com.miritix.camera.android.cutout.ui;

import android.support.v7.widget.RecyclerView;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.cutout.CutoutBean;
import com.miritix.camera.android.database.IntArrayConverter;

import java.util.List;

class CutoutDataLoader implements Runnable {
    final  CutoutCompoundActivity activity;
    final  int cutoutIndex;
    final   RecyclerView recyclerView;

    CutoutDataLoader(CutoutCompoundActivity activity, int cutoutIndex, RecyclerView recyclerView) {
        this.activity = activity;
        this.cutoutIndex = cutoutIndex;
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        // Tab index i queries material type i + 1, wrapped as a one-element array: tab 2 queries
        // type 3.
        int[] arr = new int[1];
        arr[0]=cutoutIndex + 1;

        ResourceDatabase db = ResourceDatabase.getInstance(CameraApp.getApplication());
        List<CutoutBean> beans = db.cutoutDao().queryByType(IntArrayConverter.fromIntArray(arr));

        activity.runOnUiThread(new CutoutResultUpdater(this, beans));
    }

}
