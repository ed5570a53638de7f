/*
 * Shows a contact screen styled like the other secondary pages. onCreate applies the saved light
 * or dark theme, colors the status bar from the theme and sets a custom toolbar title in the Bebas
 * font. Its one button starts a plain-text send intent to a fixed support recipient with a preset
 * subject and an empty body. The title and button take the accent color saved in shared
 * preferences, or the default hex when none is saved.
 */
package com.nortenor;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class AlphaContactUsActivity extends android.support.v7.app.AppCompatActivity {

    Toolbar toolbar;
    private String preferencesName = "colorDefaultAccomplishWow";
    static String defaultColorHex="#F76C41";
    TextView titleText;
    Button sendMessageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefsIsDarkThemeIsOn;
        prefsIsDarkThemeIsOn = getSharedPreferences(ThemeHelper.themePreferencesName, Context.MODE_PRIVATE);
        // A stored true selects theme index 1, otherwise 0; it is applied before setContentView so
        // inflated views pick up the theme.
        int themeIdx = prefsIsDarkThemeIsOn.getBoolean("isDarkThemeOn", false) ? 1 : 0;
        ThemeHelper.applyTheme(this, themeIdx);
        setContentView(R.layout.activity_alpha_contact_us);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = this.getTheme();
        // Resolves the theme's status bar color, following references, for use on API 21 and
        // later.
        theme.resolveAttribute(R.attr.statusBarColorMY, typedValue, true);
        @ColorInt
        int color = typedValue.data;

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

        titleText.setText(getResources().getString(R.string.menu_contact));
        Typeface bebasTypeface = Typeface.createFromAsset(getAssets(), "BebasNeue.otf");
        titleText.setTypeface(bebasTypeface);

        sendMessageButton = (Button) findViewById(R.id.alphacontact_sendmessage_bt);
        sendMessageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String to = "support@app.example";
                String[] tos = { to };
                // Any app that accepts plain text can take this intent; EXTRA_EMAIL needs a String
                // array, hence the one-element recipient array.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact Accomplish team");
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_TEXT,"");
                startActivity(emailIntent);
            }
        });

        SharedPreferences prefs = this.getSharedPreferences(
                preferencesName, Context.MODE_PRIVATE);
        // The accent is a hex string under "whichIsDefault", parsed once for the title text and
        // again for the button background.
        String accentColor = prefs.getString("whichIsDefault", defaultColorHex);

        titleText.setTextColor(Color.parseColor(accentColor));
        sendMessageButton.setBackgroundColor(Color.parseColor(accentColor));
    }
}
