/*
 * One flag gates both touch entry points of the ScrollView. It is set from outside through
 * setScrollingEnabled and is true at start, so the view acts as a plain ScrollView until it is
 * locked.
 */
package com.nortenor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose touch scrolling can be turned off, for example while a task or its alert
 * thumb is dragged. Disabled, touches do not scroll it; scrollTo/scrollBy from code still do.
 */
public class LockableScrollView extends ScrollView {

    private boolean scrollingEnabled = true;

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    // Disabled, the touches are left to the children.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While the view is disabled, the ScrollView's own gesture tracking is never called, so it
        // sees none of the events and cannot start a drag.
        return scrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollingEnabled && super.onTouchEvent(event);
    }
}
