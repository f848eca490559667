/*
 * Builds a two-column grid of template covers for one tab. It loads that tab's templates from the
 * resource database on a background executor and hands them to the adapter on the UI thread. The
 * host activity and the position must be set before the view is created, since both are read
 * there.
 */
package com.miritix.camera.android.cutout.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.cutout.adapter.CutoutCoverAdapter;
import com.miritix.camera.android.database.IntArrayConverter;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.cutout.CutoutBean;
import com.miritix.camera.android.util.AsyncTask;

import java.util.List;

/**
 * One tab of the template library: the covers of the templates of type position + 1 in two
 * columns; a tap opens the compound screen on that template.
 */
public class CutoutTabFragment extends Fragment {
    private CutoutTemplateActivity hostActivity;
    private int position;

    /**
     * A fragment needs a public no-argument constructor so the system can recreate it; setup goes
     * through the setters instead.
     */
    public CutoutTabFragment() {
    }

    public void setHostActivity(CutoutTemplateActivity hostActivity) {
        this.hostActivity = hostActivity;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 2));
        final CutoutCoverAdapter adapter = new CutoutCoverAdapter(hostActivity);
        recyclerView.setAdapter(adapter);
        // The position is copied, so the background task and the adapter both see the value it had
        // at view creation.
        final int tab = position;
        AsyncTask.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final List<CutoutBean> beans = ResourceDatabase.getInstance(CameraApp.getApplication()).cutoutDao()
                        .queryByType(IntArrayConverter.fromIntArray(new int[] { tab + 1 }));
                // The query ran off the main thread, and the adapter may only be changed on it.
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(beans, tab);
                    }
                });
            }
        });
        return recyclerView;
    }
}
