/*
 * Image view implementing Checkable that shows its checked state by tinting its drawable with a
 * configured color. XML attributes supply the initial state and color. A wrapped click listener
 * changes the state before calling the caller's listener, and setChecked applies the tint through
 * onCheckedChanged.
 */
package com.miritix.camera.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.sq.magic.camera.R;

public class CheckableImageView extends AppCompatImageView implements Checkable {
    public boolean checked = false;
    public boolean autoToggle = false;

    public int checkedColor;

    public OnClickListener clickListener;

    public CheckableImageView(Context context) {
        this(context, null);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }


    /**
     * Index 1 is read first as a resource id and resolved through resources, otherwise as a plain
     * color that defaults to the accent color. Index 0 holds the initial checked flag. With null
     * attrs nothing is read and checkedColor stays 0.
     */
    public final void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CheckableImageView);

            int checkedColor = ta.getResourceId(1, -1);
            if (checkedColor != -1) {
                this.checkedColor = getResources().getColor(checkedColor);
            } else {
                this.checkedColor = ta.getColor(1,
                        getResources().getColor(R.color.colorAccent));
            }
            checked = ta.getBoolean(0, false);
            Drawable drawable = getDrawable();
            // The initial state is assigned directly rather than through setChecked, so the tint
            // has to be applied here.
            if (drawable != null && checked) {
                drawable.setColorFilter(this.checkedColor, PorterDuff.Mode.SRC_IN);
            }

            ta.recycle();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
        // Keeps the caller's listener in clickListener behind an internal one, so the state
        // changes before the caller is notified. Without auto-toggle a click can only check, never
        // uncheck.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoToggle) {
                    toggle();
                } else {
                    setChecked(true);
                }

                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void setAutoToggle(boolean autoToggle) {
        this.autoToggle = autoToggle;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Ignored while disabled; repeating the current value skips the tint update.
        if (isEnabled() && this.checked != checked) {
            this.checked = checked;
            onCheckedChanged(checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void onCheckedChanged(boolean checked) {
        if (getDrawable() == null) {
            return;
        }
        if (checked) {
            // mutate() keeps the tint from spreading to other views that share the same drawable
            // state.
            getDrawable().mutate().setColorFilter(checkedColor, PorterDuff.Mode.SRC_IN);
        } else {
            getDrawable().clearColorFilter();
        }
    }

}
