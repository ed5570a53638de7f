/*
 * Shows a bug-report screen styled like the other secondary pages. onCreate applies the saved
 * light or dark theme, colors the status bar, sets a custom toolbar title and reads the app's
 * version name. Its one button starts a plain-text send intent to a fixed support recipient. The
 * body holds device model, OS release, default time zone id and that version name. The title and
 * button take the accent color saved in shared preferences, or the default hex when none is saved.
 */
package com.nortenor;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.TimeZone;

public class AlphaBugReportActivity extends android.support.v7.app.AppCompatActivity {

    Toolbar toolbar;
    /**
     * Holds the version read in onCreate so the click listener can add it to the report body.
     */
    String versionName="unknowen";
    private String preferencesName = "colorDefaultAccomplishWow";
    static String defaultColorHex="#F76C41";
    private TextView titleText;
    Button reportBugButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefsIsDarkThemeIsOn;
        prefsIsDarkThemeIsOn = getSharedPreferences(ThemeHelper.themePreferencesName, Context.MODE_PRIVATE);
        // A stored true selects theme index 1, otherwise 0; it is applied before setContentView so
        // inflated views pick up the theme.
        int themeIdx = prefsIsDarkThemeIsOn.getBoolean("isDarkThemeOn", false) ? 1 : 0;
        ThemeHelper.applyTheme(this, themeIdx);
        setContentView(R.layout.activity_alpha_bug_report);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = this.getTheme();
        theme.resolveAttribute(R.attr.statusBarColorMY, typedValue, true);
        @ColorInt
        int color = typedValue.data;

        // The status bar color can only be set from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow(); //Statusbar color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color); //set status bar color
        }

        toolbar = (Toolbar) findViewById(R.id.sec_toolbar);
        setSupportActionBar(toolbar);
        // Only the custom title view is shown; home and up are then re-enabled.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.secondarypages_custom_actionbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleText = (TextView)toolbar.findViewById(R.id.secondarypages_title_tv);

        titleText.setText(getResources().getString(R.string.title_report_bug));
        Typeface bebasTypeface = Typeface.createFromAsset(getAssets(), "BebasNeue.otf");
        titleText.setTypeface(bebasTypeface);

        PackageInfo pInfo = null;
        try {
            // Looks up this app's own package to get its version name.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }finally {
            versionName = pInfo.versionName;
        }

        reportBugButton = (Button) findViewById(R.id.alphabugreport_reportbug_bt);
        reportBugButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String to = "support@app.example";
                String[] tos = { to };
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Accomplish bug report");
                emailIntent.setType("text/plain");
                // Three leading newlines leave room for the user's text above a block such as
                // "[<model> <release>]", then "Timezone: <id>" and "Version: <name>" on separate
                // lines.
                emailIntent.putExtra(Intent.EXTRA_TEXT,

                        "\n\n\n["+ Build.MODEL + " " + Build.VERSION.RELEASE +"]"+
                                "\nTimezone: "+ TimeZone.getDefault().getID()+
                                "\nVersion: "+versionName);
                startActivity(emailIntent);
            }
        });

        SharedPreferences prefs = this.getSharedPreferences(
                preferencesName, Context.MODE_PRIVATE);
        // Same preferences file and key as the other screens, so a saved accent colors the title
        // and the button background alike.
        String accentColor = prefs.getString("whichIsDefault", defaultColorHex);

        titleText.setTextColor(Color.parseColor(accentColor));
        reportBugButton.setBackgroundColor(Color.parseColor(accentColor));
    }
}
