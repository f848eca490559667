/*
 * Supplies the adapter for a local-resource view that lists the downloaded stickers, which it
 * reads from the sticker table of the resource database.
 */
package com.miritix.camera.android.store.view;

import android.content.Context;

import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.adapter.LocalResourceAdapter;
import com.miritix.camera.android.store.adapter.StickerAdapter;

import java.util.ArrayList;

/**
 * The downloaded stickers.
 */
public class MyStickerView extends MyBaseLocalView {
    public MyStickerView(Context context) {
        super(context);
    }

    @Override
    public LocalResourceAdapter<?> createAdapter(Context context) {
        // Only rows of the NORMAL_STICKER type with the downloaded flag set are taken, so other
        // sticker types never appear here; the result is copied into a fresh list.
        return new StickerAdapter(context, new ArrayList<>(ResourceDatabase.getInstance(context).stickerDao()
                .findByResTypeAndDownloaded(ResourceType.NORMAL_STICKER, true)));
    }
}
