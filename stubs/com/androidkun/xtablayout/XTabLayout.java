/*
 * Stand-in for the XTabLayout library (com.androidkun:XTabLayout), which no registry serves here.
 * It is the served design-library TabLayout; the app reaches its listener and tab under the library's
 * names, XTabLayout.OnTabSelectedListener and XTabLayout.Tab (getPosition()), inherited from TabLayout.
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class XTabLayout extends TabLayout {

    public XTabLayout(Context context) {
        super(context);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
