/*
 * Text view fixed to the bundled black-weight font: every constructor chains to the three-argument
 * one, which lets the base class apply XML attributes and then sets the typeface.
 */
package com.miritix.camera.android.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.miritix.camera.android.util.TypefaceUtil;

/**
 * fontfamily "Roboto black"
 */
public class RobotoBlackTextView extends AppCompatTextView {
    public RobotoBlackTextView(Context context) {
        this(context, null);
    }

    public RobotoBlackTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RobotoBlackTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        applyTypeface();
    }

    /**
     * Final, so the constructor call cannot reach a subclass override.
     */
    public final void applyTypeface() {
        setTypeface(TypefaceUtil.loadTypeface(getContext(),"fonts/roboto_black.ttf"));
    }
}
