/*
 * Lays out a vertical page with a RecyclerView above a bar of two text buttons, and wires both to
 * a LocalResourceAdapter that a subclass creates. The adapter gets this view through setLocalView
 * and is attached to the list with an ItemTouchHelper driven by ItemMoveCallback. The buttons call
 * its selectAll and deleteSelected. resetDeleteBtnBg shows whether delete can act, and
 * onRefleshDatas and onDestroy pass on to the adapter.
 */
package com.miritix.camera.android.store.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.camera.android.store.adapter.LocalResourceAdapter;
import com.miritix.camera.android.store.util.ItemMoveCallback;
import com.sq.magic.camera.R;

/**
 * One page of the local resource screen: the downloaded resources of one kind in a list that
 * reorders by long-press drag, with select-all and delete below it.
 */
public abstract class MyBaseLocalView extends LinearLayout {
    public final RecyclerView recyclerView;
    public final TextView selectAllButton;
    public final TextView deleteButton;
    public final LocalResourceAdapter<?> adapter;

    public MyBaseLocalView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Height 0 with weight 1 lets the list take all the height left above the button bar.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(context);
        selectAllButton = createButton(context, R.string.store_select_all);
        deleteButton = createButton(context, R.string.store_delete);
        bar.addView(selectAllButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(deleteButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // createAdapter runs inside this constructor, before a subclass's own fields are set, so
        // an implementation must work from the context alone.
        adapter = createAdapter(context);
        adapter.setLocalView(this);
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(new ItemMoveCallback(adapter)).attachToRecyclerView(recyclerView);
        selectAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.selectAll();
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.deleteSelected();
            }
        });
        // Nothing is selected at the start, so delete begins disabled and dimmed.
        resetDeleteBtnBg(false);
    }

    static TextView createButton(Context context, int textId) {
        TextView button = new TextView(context);
        button.setText(textId);
        button.setGravity(Gravity.CENTER);
        // 12 dp of padding in pixels, which is 36 px at density 3.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /**
     * The adapter of this kind, filled from the database.
     */
    public abstract LocalResourceAdapter<?> createAdapter(Context context);

    /**
     * Delete is active only while something is selected.
     */
    public void resetDeleteBtnBg(boolean hasSelection) {
        deleteButton.setEnabled(hasSelection);
        deleteButton.setAlpha(hasSelection ? 1f : 0.4f);
    }

    /**
     * Tells the rest of the app about reordering or deleting done here.
     */
    public void onRefleshDatas() {
        adapter.refreshData();
    }

    public void onDestroy() {
        // Lets the adapter clear its cache when the page goes away.
        adapter.clearCache();
    }
}
