/*
 * A plain text row that shows the hot label, vertically centred, with the same padding on all four
 * sides.
 */
package com.miritix.camera.android.store.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.sq.magic.camera.R;

/**
 * The title row above the hot tab's grid.
 */
public class StoreHotHeaderView extends TextView {
    public StoreHotHeaderView(Context context) {
        super(context);
        setText(R.string.hot);
        setGravity(Gravity.CENTER_VERTICAL);
        // This is 12 dp turned into pixels and truncated; at density 2.0 it gives 24 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }
}
