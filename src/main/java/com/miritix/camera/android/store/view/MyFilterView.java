/*
 * Supplies the adapter for a local-resource view that lists the downloaded filters, which it reads
 * from the filter table of the resource database.
 */
package com.miritix.camera.android.store.view;

import android.content.Context;

import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.store.adapter.FilterAdapter;
import com.miritix.camera.android.store.adapter.LocalResourceAdapter;

import java.util.ArrayList;

/**
 * The downloaded filters.
 */
public class MyFilterView extends MyBaseLocalView {
    public MyFilterView(Context context) {
        super(context);
    }

    @Override
    public LocalResourceAdapter<?> createAdapter(Context context) {
        // The query result is copied into a new ArrayList, so the adapter holds its own list
        // instead of the DAO's.
        return new FilterAdapter(context, new ArrayList<>(
                ResourceDatabase.getInstance(context).filterDao().getDownloadedFilters()));
    }
}
