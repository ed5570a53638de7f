/*
 * One flag, true at start and set through setPagingEnabled, gates both touch entry points of the
 * ViewPager.
 */
package com.nortenor;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off, for example while a task is being placed on a day.
 * Disabled, it takes no touches; setCurrentItem still works.
 */
public class ViewPagerFix extends ViewPager {

    private boolean pagingEnabled = true;

    public ViewPagerFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While the pager is disabled, the ViewPager's own drag tracking is never called, so no
        // swipe can begin or continue.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false also leaves the touch to the parent.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
