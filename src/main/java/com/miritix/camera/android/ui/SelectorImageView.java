/*
 * Image view that swaps between a checked and an unchecked drawable. The unchecked one is whatever
 * drawable the base constructor set. The checked drawable and the initial flag come from XML, and
 * the image changes only when toggle is called.
 */
package com.miritix.camera.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.sq.magic.camera.R;

//支持选中聚焦态的ImageView
public class SelectorImageView extends AppCompatImageView implements Checkable {

    public boolean checked;

    public Drawable checkedDrawable;
    /**
     * Field initializers run after the base constructor, so this captures the drawable already
     * loaded from XML.
     */
    public Drawable uncheckedDrawable = getDrawable();

    public SelectorImageView(Context context) {
        this(context, null);
    }

    public SelectorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SelectorImageView);
        checkedDrawable = ta.getDrawable(1);
        checked = ta.getBoolean(0,false);
        setChecked(checked);
        if (checkedDrawable != null && checked) {
            setImageDrawable(checkedDrawable);
        }
        ta.recycle();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Does not flip the flag; it shows the drawable for the current state and clears the image if
     * that drawable is null.
     */
    @Override
    public void toggle() {
        if (isChecked()){
            setImageDrawable(checkedDrawable);
        }else{
            setImageDrawable(uncheckedDrawable);
        }
    }

    /**
     * Sets the state and then applies the matching drawable in one call.
     */
    public void toggle(boolean checked) {
        setChecked(checked);
        toggle();
    }

}
