/*
 * One inflated demo page whose two buttons forward their view id and this page's position to the
 * dialog's listener. setPagePosition must run before clicks mean anything, since it sets both.
 */
package com.miritix.camera.android.cutout.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miritix.camera.android.cutout.dialog.CutoutDemoDialog;
import com.sq.magic.camera.R;

/**
 * One page of the cut-out demo. Its two buttons report their id and the page to the dialog:
 * left_tv skips the demo, right_tv goes on (the last page's says it is done).
 */
public class CutouDemoCardView extends FrameLayout implements View.OnClickListener {
    /** The demo dialog's page count. */
    private static final int PAGE_COUNT = 4;

    private final TextView leftText;
    private final TextView rightText;
    private int position;
    private CutoutDemoDialog.OnDemoActionListener listener;

    public CutouDemoCardView(Context context) {
        super(context);
        // Inflated with attachToRoot true, so the layout's views become this FrameLayout's
        // children and findViewById can find them.
        LayoutInflater.from(context).inflate(R.layout.cutout_demo_card, this, true);
        leftText = findViewById(R.id.left_tv);
        rightText = findViewById(R.id.right_tv);
        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    public void setPagePosition(int position, CutoutDemoDialog.OnDemoActionListener listener) {
        this.position = position;
        this.listener = listener;
        // With 4 pages the last is position 3, which shows the done text.
        rightText.setText(position == PAGE_COUNT - 1 ? R.string.cutout_demo_done : R.string.cutout_demo_next);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are ignored.
        if (listener != null) {
            listener.onPageAction(v.getId(), position);
        }
    }
}
