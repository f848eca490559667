/*
 * Stand-in for the XTabLayout library (com.androidkun:XTabLayout), which no registry serves here.
 * It is the served design-library TabLayout under the names the app calls: the listener `d`
 * (a = selected, b = unselected, c = reselected) and the tab `g` (d() = its position).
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

    public void addOnTabSelectedListener(final d listener) {
        addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                listener.a(new g(tab));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                listener.b(new g(tab));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                listener.c(new g(tab));
            }
        });
    }

    public interface d {
        void a(g tab);

        void b(g tab);

        void c(g tab);
    }

    public static class g {
        private final TabLayout.Tab tab;

        g(TabLayout.Tab tab) {
            this.tab = tab;
        }

        public int d() {
            return tab.getPosition();
        }
    }
}
