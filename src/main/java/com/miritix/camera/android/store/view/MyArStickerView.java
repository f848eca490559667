/*
 * Lists the AR stickers marked as downloaded in ResourceDatabase through an ArStickerAdapter, on a
 * MyBaseLocalView page.
 */
package com.miritix.camera.android.store.view;

import android.content.Context;

import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.store.adapter.ArStickerAdapter;
import com.miritix.camera.android.store.adapter.LocalResourceAdapter;

import java.util.ArrayList;

/**
 * The downloaded AR stickers.
 */
public class MyArStickerView extends MyBaseLocalView {
    public MyArStickerView(Context context) {
        super(context);
    }

    @Override
    public LocalResourceAdapter<?> createAdapter(Context context) {
        // This is called from MyBaseLocalView's constructor, before this class's body runs. The
        // query result is copied into a new ArrayList for the adapter.
        return new ArStickerAdapter(context, new ArrayList<>(
                ResourceDatabase.getInstance(context).arStickerDao().getStickersByDownload(true)));
    }
}
