/*
 * Draws one filled circle per colour, each centred in an equal-width cell across the view, and
 * rings the circle at selectedIndex. A finger lifted over a cell maps its x to a cell index. That
 * index goes through setSelectedIndex with notify, so redraw and listener follow the same path as
 * a selection made in code. The colour array and the selection are kept independently: replacing
 * the colours leaves the index as it was.
 */
package com.miritix.camera.android.edit.text.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of colour swatches, each an equal share of the width; a tap selects one and tells the
 * listener its index. The selected swatch is ringed.
 */
public class ColorListView extends View {

    public interface ColorSelectedListener {
        void onColorSelected(int index);
    }

    /**
     * Never null: setColorList swaps null for an empty array, so drawing and touch never have to
     * check for it.
     */
    private int[] colors = new int[0];
    /**
     * -1 means nothing is selected; any index outside the colour array simply rings no circle.
     */
    private int selectedIndex = -1;
    private ColorSelectedListener listener;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorListView(Context context) {
        this(context, null);
    }

    public ColorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4);
        ringPaint.setColor(Color.WHITE);
    }

    public void setColorList(int[] colors) {
        // The caller's array is kept as given, and selectedIndex is left untouched.
        this.colors = colors == null ? new int[0] : colors;
        invalidate();
    }

    /**
     * With notify the listener hears of the selection as after a tap.
     */
    public void setSelectedIndex(int index, boolean notify) {
        // There is no range check here, so the listener may be told an index that matches no
        // colour.
        selectedIndex = index;
        invalidate();
        if (notify && listener != null) {
            listener.onColorSelected(index);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedColorListener(ColorSelectedListener listener) {
        this.listener = listener;
    }

    private float cellWidth() {
        // Zero when there are no colours, which keeps onDraw's radius harmless on an empty list.
        return colors.length == 0 ? 0 : (float) getWidth() / colors.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellWidth();
        // Fits the ring inside the smaller of cell width and height, less the ring stroke. For
        // example, 8 colours over 400 px give 50 px cells; with a 60 px height the ring radius is
        // 50/2 - 4 = 21 px and the fill radius 16.8 px.
        float radius = Math.min(cell, getHeight()) / 2f - ringPaint.getStrokeWidth();
        for (int i = 0; i < colors.length; i++) {
            float cx = cell * i + cell / 2f;
            float cy = getHeight() / 2f;
            fillPaint.setColor(colors[i]);
            canvas.drawCircle(cx, cy, radius * 0.8f, fillPaint);
            if (i == selectedIndex) {
                canvas.drawCircle(cx, cy, radius, ringPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP selects, so a drag picks whichever cell the finger leaves from. For
        // example, x = 130 with 50 px cells gives index 2.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && colors.length > 0) {
            int index = (int) (event.getX() / cellWidth());
            if (index >= 0 && index < colors.length) {
                setSelectedIndex(index, true);
            }
        }
        // Returning true for every action, ACTION_DOWN included, is what keeps the later ACTION_UP
        // coming to this view.
        return true;
    }
}
