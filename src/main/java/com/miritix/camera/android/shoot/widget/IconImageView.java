/*
 * Tints the image's drawable with one of three color resources chosen by colorType, read from the
 * IconImageView XML attribute or set in code; any other value clears the tint.
 */
package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.sq.magic.camera.R;

public class IconImageView extends AppCompatImageView {

    public final static int ICON_WHITE = 0;
    public final static int ICON_BLACK = 1;
    public final static int ICON_MIAN = 2;

    public int colorType;

    public IconImageView(final Context context) {
        this(context, null);
    }

    public IconImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    /**
     * Without attributes nothing is tinted and colorType stays 0. The first styleable attribute
     * defaults to 0, which is ICON_WHITE.
     */
    public final void applyAttributes(final AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.IconImageView);
        colorType = a.getInteger(0, 0);
        setColorType(colorType);
        a.recycle();
    }

    public void setColorType(int type) {

        colorType = type;

        // With no drawable only the type is stored; setColorType must be called again after an
        // image is set.
        if (getDrawable() == null) {
            return;
        }

        // mutate keeps the tint off other views sharing the same drawable resource; SRC_IN keeps
        // the drawable's shape and alpha but replaces its colors.
        if (type == ICON_WHITE) {
            getDrawable().mutate().setColorFilter(getResources().getColor(R.color.icon_white), PorterDuff.Mode.SRC_IN);
        } else if (type == ICON_BLACK) {
            getDrawable().mutate().setColorFilter(getResources().getColor(R.color.icon_black), PorterDuff.Mode.SRC_IN);
        } else if (type == ICON_MIAN) {
            getDrawable().mutate().setColorFilter(getResources().getColor(R.color.icon_selector_tint),
                                                  PorterDuff.Mode.SRC_IN);
        } else {
            getDrawable().clearColorFilter();
        }
    }

}
