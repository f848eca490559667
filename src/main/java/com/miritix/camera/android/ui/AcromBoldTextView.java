/*
 * Text view fixed to the bundled bold font: every constructor chains to the three-argument one,
 * which lets the base class apply XML attributes and then sets the typeface.
 */
package com.miritix.camera.android.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.miritix.camera.android.util.TypefaceUtil;

/**
 * fontfamily "Acrom Bold"
 */
public class AcromBoldTextView extends AppCompatTextView {
    public AcromBoldTextView(Context context) {
        this(context, null);
    }

    public AcromBoldTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AcromBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        applyTypeface();
    }

    /**
     * Final, so the call made from the constructor can never reach a subclass override.
     */
    public final void applyTypeface() {
        setTypeface(TypefaceUtil.loadTypeface(getContext(),"fonts/The.Northern.Block_Acrom.Bold.otf"));
    }
}
