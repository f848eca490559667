/*
 * Wraps an AppCompatSeekBar and a TextView in a horizontal row and acts as the bar's only change
 * listener. Every progress change first refreshes the number and is then forwarded to the one
 * outside listener. minValue only shifts the displayed text; getProgress and the forwarded
 * callbacks still carry the raw 0..max progress.
 */
package com.miritix.camera.android.edit.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A seek bar with the value shown as a number beside it. The number is the progress plus the
 * minimum value, so a bar of 0..100 with a minimum of -50 shows -50..50.
 */
public class NumberSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    private final AppCompatSeekBar seekBar;
    private final TextView numberText;
    private int minValue;
    private SeekBar.OnSeekBarChangeListener listener;

    public NumberSeekBar(Context context) {
        this(context, null);
    }

    public NumberSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        seekBar = new AppCompatSeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        // A weight of 1 with zero width lets the bar take all the room the number does not.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        numberText = new TextView(context);
        // A minimum of two ems keeps the bar from jumping as the number gains or loses digits.
        numberText.setMinEms(2);
        numberText.setGravity(Gravity.CENTER);
        addView(numberText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Shows 0 + minValue before any progress is set.
        showNumber();
    }

    /**
     * Holds one listener, and a later call replaces it. The callbacks receive the inner SeekBar,
     * not this view.
     */
    public void setOnSeekbarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        // Refreshes the text even when the progress is unchanged and the bar raises no change
        // event.
        showNumber();
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Only the text moves: with minValue -50, a progress of 30 shows -20 while getProgress
        // still returns 30.
        showNumber();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // LinearLayout's setEnabled does not reach its children, so both are switched by hand.
        seekBar.setEnabled(enabled);
        numberText.setEnabled(enabled);
    }

    private void showNumber() {
        numberText.setText(String.valueOf(seekBar.getProgress() + minValue));
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // The text updates before the listener runs, so a listener reading the screen sees the new
        // number.
        showNumber();
        if (listener != null) {
            listener.onProgressChanged(bar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        if (listener != null) {
            listener.onStartTrackingTouch(bar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (listener != null) {
            listener.onStopTrackingTouch(bar);
        }
    }
}
