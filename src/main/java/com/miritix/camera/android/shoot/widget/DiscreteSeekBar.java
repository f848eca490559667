/*
 * A 0-100 slider that shows its current value in a text label to its right. One internal listener
 * keeps the label in step with the slider and passes every event on to the optional outer
 * listener.
 */
package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A 0-100 slider with its value shown beside it, for the filter intensity.
 */
public class DiscreteSeekBar extends LinearLayout {

    public SeekBar seekBar;
    public TextView valueTv;
    public SeekBar.OnSeekBarChangeListener outerListener;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels; at a density of 2 this is 32 px of right padding after the value.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        // Width 0 with weight 1 gives the slider all the width the value label leaves free.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        valueTv = new TextView(context);
        valueTv.setTextColor(Color.GRAY);
        valueTv.setMinEms(2);
        valueTv.setPadding(0, 0, pad, 0);
        addView(valueTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Runs for both user drags and code changes, so the label always matches the
                // slider; events reach outerListener only once one is set.
                valueTv.setText(String.valueOf(progress));
                if (outerListener != null) {
                    outerListener.onProgressChanged(bar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (outerListener != null) {
                    outerListener.onStartTrackingTouch(bar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (outerListener != null) {
                    outerListener.onStopTrackingTouch(bar);
                }
            }
        });
        // The internal listener is attached only after the progress already exists, so the label
        // gets its first value here.
        valueTv.setText(String.valueOf(seekBar.getProgress()));
    }

    public void setOnSeekbarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        outerListener = listener;
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        // Reads the value back rather than using the argument, so the label shows what the slider
        // kept (150 shows as 100). It also covers a call with the current value, which may not
        // fire onProgressChanged.
        valueTv.setText(String.valueOf(seekBar.getProgress()));
    }
}
