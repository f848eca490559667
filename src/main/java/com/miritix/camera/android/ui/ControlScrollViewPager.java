/*
 * ViewPager whose swiping can be switched off with setScroll. When it is off, the pager never
 * intercepts touches, so child views still receive them. It also consumes any touch that reaches
 * it, so no page change can start.
 */
package com.miritix.camera.android.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

//可控制滑动的ViewPager
public class ControlScrollViewPager extends ViewPager {
    public boolean scrollEnabled = true;

    public ControlScrollViewPager(@NonNull Context context) {
        this(context, null);
    }

    public ControlScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 滑动控制
     *
     * @param enable true可以滑动，false不可以滑动
     */
    public void setScroll(boolean enable) {
        this.scrollEnabled = enable;
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        return super.dispatchHoverEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //拦截事件，是否传递给子View
        //如果true，就是不让ViewPager去传递事件给子View，代表我让自己消费这个事件
        try {
            // If the base interception throws, the exception is printed and the event is treated
            // as not intercepted.
            if (scrollEnabled) {
                return super.onInterceptTouchEvent(ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        }
        // Returning true claims the event without acting on it, so the pager stays on its current
        // page.
        return true;
    }

}
