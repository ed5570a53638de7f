/*
 * The action is the package name plus a fixed suffix, so it differs between packages that use this
 * code.
 */
package com.nortenor;

import android.content.Context;

/**
 * Names the broadcast that asks the home screen widget to refresh its content.
 */
public class WidgetHelper {

    public static String getUpdateAction(Context context) {
        return context.getPackageName() + ".ACTION_WIDGET_UPDATE";
    }
}
