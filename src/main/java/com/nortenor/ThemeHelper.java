/*
 * Two static steps that activities call: applyTheme picks a style from the stored index during
 * onCreate, and changeToTheme relaunches the calling activity so that this step runs again in a
 * new instance.
 */
package com.nortenor;

import android.app.Activity;
import android.content.Intent;

/**
 * Applies the light or dark app theme. Index 0 is the light theme, 1 the dark one; the choice is
 * stored as "isDarkThemeOn" in the themePreferencesName preferences.
 */
public class ThemeHelper {

    /**
     * The preferences file name, public so that every class opens the same file.
     */
    public static final String themePreferencesName = "joinTheDarkSideOfAccomplish";

    /**
     * Must run before setContentView. Any index other than 1 gives the light theme.
     */
    public static void applyTheme(Activity activity, int theme) {
        if (theme == 1) {
            activity.setTheme(R.style.AppTheme_Dark);
        } else {
            activity.setTheme(R.style.AppTheme);
        }
    }

    /**
     * Restarts the activity so the theme takes effect. The caller has already stored the index
     * (0 light, 1 dark) under "isDarkThemeOn"; the new instance applies it in onCreate. The
     * isThemeUpdate extra tells the new instance that the theme has changed.
     */
    public static void changeToTheme(Activity activity, int theme) {
        // The intent names the caller's own class and carries only isThemeUpdate, so the original
        // intent's extras are not passed on.
        Intent intent = new Intent(activity, activity.getClass());
        intent.putExtra("isThemeUpdate", true);
        activity.finish();
        activity.startActivity(intent);
    }
}
