/*
 * A SlidingDrawer that adds nothing to its parent: the constructor only hands the layout
 * attributes on, so all of the behaviour is SlidingDrawer's own.
 */
package com.nortenor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The checklist drawer of the main screen. A SlidingDrawer intercepts only touches on its handle,
 * so the views in the content of an open drawer stay clickable, and a tap on the handle opens or
 * closes it.
 */
public class ClickableSlidingDrawer extends SlidingDrawer {

    public ClickableSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
