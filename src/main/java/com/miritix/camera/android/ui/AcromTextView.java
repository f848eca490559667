/*
 * Text view fixed to the bundled regular font: every constructor chains to the three-argument one,
 * which lets the base class apply XML attributes and then sets the typeface.
 */
package com.miritix.camera.android.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.miritix.camera.android.util.TypefaceUtil;

/**
 * fontfamily "Acrom"
 */
public class AcromTextView extends AppCompatTextView {
    public AcromTextView(Context context) {
        this(context, null);
    }

    public AcromTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AcromTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        applyTypeface();
    }

    /**
     * Final, so the constructor call cannot reach a subclass override.
     */
    public final void applyTypeface() {
        setTypeface(TypefaceUtil.loadTypeface(getContext(),"fonts/The.Northern.Block_Acrom.otf"));
    }
}
