// Stand-in for the com.common.util helper library (not served): only the call the app makes.
package com.common.util;

import android.content.Context;
import android.widget.Toast;

public class Utils {

    /** Shows the message as a short Toast. */
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
