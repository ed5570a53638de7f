/*
 * Builds the app's about screen. onCreate applies the saved light or dark theme and colors the
 * status bar from it. It then installs a toolbar with a custom title view, loads fonts from
 * assets, shows the installed version name and registers the activity as click listener for nine
 * member icons. onClick dispatches on the clicked view's id: mail icons start a plain-text send
 * intent, profile icons open a web page, and picture icons toggle a colored tooltip. The three
 * tooltip fields are the state kept between taps, and onClick relies on the typeface and tooltip
 * layout that onCreate sets.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTipRelativeLayout;

public class AboutUsActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    TextView titleText,thirdMemberNameText,secondMemberNameText,firstMemberNameText,appNameText,versionText,pressKitText,
            programmingText,designText,webText,theTeamText;
    Typeface bebasTypeface,sansationTypeface,robotoCondensedTypeface;
    ImageView firstMemberPicIcon,secondMemberPicIcon,thirdMemberPicIcon,firstMemberFbIcon,secondMemberFbIcon,thirdMemberFbIcon,
            firstMemberMailIcon,secondMemberMailIcon,thirdMemberMailIcon;
    Toolbar toolbar;
    /**
     * Container that draws the member tooltips over the screen content; every tooltip shown in
     * onClick is attached through it.
     */
    ToolTipRelativeLayout tooltipLayout;
    /**
     * Each field doubles as a toggle flag: null means that member's tooltip is hidden, non-null
     * means it is on screen and can be removed.
     */
    com.nhaarman.supertooltips.ToolTipView firstMemberTooltip,secondMemberTooltip,thirdMemberTooltip;
    /**
     * Fallback accent color used when nothing is stored under the "whichIsDefault" key.
     */
    static String defaultColorHex="#F76C41";
    /**
     * Preferences file holding the chosen accent color; AlarmService and the two Alpha activities
     * read the same file and key.
     */
    private String preferencesName = "colorDefaultAccomplishWow";
    ScrollView mainScrollView;

    @Override
    public void onClick(final View view) {
        // Every icon registered in onCreate routes here; an id with no matching case does nothing,
        // since the switch has no default.
        switch (view.getId()){
            case R.id.about_yonatan_mail_iv:
                String to = "member.one@mail.example";
                String[] tos = { to };
                // ACTION_SEND with type text/plain lets any app that accepts plain text handle it;
                // EXTRA_EMAIL expects a String array, hence the one-element recipient array, while
                // subject and body are left empty.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_TEXT,"");
                startActivity(emailIntent);
                break;
            // Same send intent as the case above, differing only in the recipient.
            case R.id.about_gil_mail_iv:
                String to2 = "member.two@mail.example";
                String[] tos2 = { to2 };
                Intent emailIntent2 = new Intent(Intent.ACTION_SEND);
                emailIntent2.putExtra(Intent.EXTRA_EMAIL, tos2);
                emailIntent2.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent2.setType("text/plain");
                emailIntent2.putExtra(Intent.EXTRA_TEXT,"");
                startActivity(emailIntent2);
                break;
            case R.id.about_dolev_mail_iv:
                String to3 = "member.three@mail.example";
                String[] tos3 = { to3 };
                Intent emailIntent3 = new Intent(Intent.ACTION_SEND);
                emailIntent3.putExtra(Intent.EXTRA_EMAIL, tos3);
                emailIntent3.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent3.setType("text/plain");
                emailIntent3.putExtra(Intent.EXTRA_TEXT,"");
                startActivity(emailIntent3);
                break;
            case R.id.about_yonatan_fb_iv:
                String fbName = "team.member.one";
                // The profile name is appended to a fixed base URL, and ACTION_VIEW hands the
                // result to whatever app handles that URL.
                String fbLink = "https://www.facebook.com/" + fbName;

                Intent intentFb = new Intent(Intent.ACTION_VIEW, Uri.parse(fbLink));
                startActivity(intentFb);
                break;
            case R.id.about_gil_fb_iv:
                String fbName2 = "team.member.two";
                String fbLink2 = "https://www.facebook.com/" + fbName2;

                Intent intentFb2 = new Intent(Intent.ACTION_VIEW, Uri.parse(fbLink2));
                startActivity(intentFb2);
                break;
            case R.id.about_dolev_fb_iv:
                String fbName3 = "team.member.three";
                String fbLink3 = "https://www.facebook.com/" + fbName3;

                Intent intentFb3 = new Intent(Intent.ACTION_VIEW, Uri.parse(fbLink3));
                startActivity(intentFb3);
                break;

            case R.id.about_yonatan_pic_iv:

                // First tap builds and shows the tooltip; the next tap on the same picture removes
                // it and resets the field, so taps alternate between showing and hiding.
                if (firstMemberTooltip == null){

                    com.nhaarman.supertooltips.ToolTip firstMemberBuilder = new com.nhaarman.supertooltips.ToolTip()
                            .withTextColor(Color.WHITE)
                            .withText("Yo! You touched my face, how awesome is that!?")
                            .withColor(Color.parseColor("#00b0f0"));

                    // Uses the condensed font loaded in onCreate, so this path depends on onCreate
                    // having run.
                    firstMemberBuilder.withTypeface(robotoCondensedTypeface);

                    // The tooltip is anchored to the tapped icon, and the returned view is kept so
                    // a later tap can remove it.
                    firstMemberTooltip = tooltipLayout.showToolTipForView(
                            firstMemberBuilder,
                            view
                    );

                    // Posting to a Handler defers the repositioning to a later message on the main
                    // thread, after this click handler and showToolTipForView have returned. The
                    // new Y is the parent's top minus half the icon height: a parent top of 400
                    // and an icon height of 120 give 340, and a height of 121 also gives 340
                    // because of integer division.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            // getTop is measured within the parent's own container, so the tooltip
                            // is placed relative to the row that holds the icon rather than the
                            // icon itself.
                            int topOfParent = ((View)view.getParent()).getTop();
                            int height = view.getHeight();
                            float y = topOfParent - (height/2);
                            firstMemberTooltip.setY(y);
                        }
                    });
                }
                else {
                    // Takes the tooltip off screen; clearing the field lets the next tap build a
                    // fresh one.
                    firstMemberTooltip.remove();
                    firstMemberTooltip = null;
                }
                break;
            case R.id.about_gil_pic_iv:
                // Same show and hide toggle as the first picture, with its own field, text and
                // color.
                if (secondMemberTooltip == null){

                    com.nhaarman.supertooltips.ToolTip secondMemberBuilder = new com.nhaarman.supertooltips.ToolTip()
                            .withTextColor(Color.WHITE)
                            .withText("What are you trying to accomplish by touching my face?")
                            .withColor(Color.parseColor("#f76c41"));

                    secondMemberBuilder.withTypeface(robotoCondensedTypeface);

                    secondMemberTooltip = tooltipLayout.showToolTipForView(
                            secondMemberBuilder,
                            view
                    );

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            int topOfParent = ((View)view.getParent()).getTop();
                            int height = view.getHeight();
                            float y = topOfParent - (height/2);
                            secondMemberTooltip.setY(y);
                        }
                    });
                }
                else {
                    secondMemberTooltip.remove();
                    secondMemberTooltip = null;
                }
                break;
            case R.id.about_dolev_pic_iv:
                // Same toggle again for the third picture.
                if (thirdMemberTooltip == null){

                    com.nhaarman.supertooltips.ToolTip thirdMemberBuilder = new com.nhaarman.supertooltips.ToolTip()
                            .withTextColor(Color.WHITE)
                            .withText("Touching my face is probably the key to success")
                            .withColor(Color.parseColor("#57b770"));

                    thirdMemberBuilder.withTypeface(robotoCondensedTypeface);

                    thirdMemberTooltip = tooltipLayout.showToolTipForView(
                            thirdMemberBuilder,
                            view
                    );

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            int topOfParent = ((View)view.getParent()).getTop();
                            int height = view.getHeight();
                            float y = topOfParent - (height/2);
                            thirdMemberTooltip.setY(y);
                        }
                    });
                }
                else {
                    thirdMemberTooltip.remove();
                    thirdMemberTooltip = null;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefsIsDarkThemeIsOn;
        // A stored true selects theme index 1 and a false or missing flag selects 0; the theme
        // must be applied before setContentView so the inflated views use its attributes.
        prefsIsDarkThemeIsOn = getSharedPreferences(ThemeHelper.themePreferencesName, Context.MODE_PRIVATE);
        int themeIdx = prefsIsDarkThemeIsOn.getBoolean("isDarkThemeOn", false) ? 1 : 0;
        ThemeHelper.applyTheme(this, themeIdx);
        setContentView(R.layout.activity_about_us);

        // Resolves the theme's status bar color attribute, following references because
        // resolveRefs is true; data then holds the color int.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = this.getTheme();
        theme.resolveAttribute(R.attr.statusBarColorMY, typedValue, true);
        @ColorInt
        int color = typedValue.data;

        // setStatusBarColor exists only from API 21, and the color shows only when system bar
        // backgrounds are drawn and translucent status is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow(); //Statusbar color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color); //set status bar color
        }

        toolbar = (Toolbar) findViewById(R.id.sec_toolbar);
        setSupportActionBar(toolbar);
        // setDisplayOptions replaces every display option with only the custom view, so home and
        // up are switched back on by the calls after it.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.secondarypages_custom_actionbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title TextView lives inside the custom action bar layout, so it is looked up through
        // the toolbar.
        titleText = (TextView)toolbar.findViewById(R.id.secondarypages_title_tv);

        titleText.setText(getResources().getString(R.string.settings_about_us_title));
        mainScrollView = (ScrollView)findViewById(R.id.about_main_sv);
        appNameText = (TextView) findViewById(R.id.about_accomplish_tv);
        versionText = (TextView) findViewById(R.id.about_version_tv);

        // Fonts are loaded by asset file name; the condensed font is kept in a field because
        // onClick applies it to the tooltips.
        sansationTypeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");

        appNameText.setTypeface(sansationTypeface);
        versionText.setTypeface(sansationTypeface);

        bebasTypeface = Typeface.createFromAsset(getAssets(), "BebasNeue.otf");
        robotoCondensedTypeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf");

        titleText.setTypeface(bebasTypeface);
        SharedPreferences prefs = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // The stored accent is a hex string, and Color.parseColor turns it into the title color,
        // using the default hex when none is saved.
        String titleColor = prefs.getString("whichIsDefault", defaultColorHex);
        titleText.setTextColor(Color.parseColor(titleColor));

        Typeface robotoLightTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

        // Reads this app's own package info to show its version name after "Version ".
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }finally {
            String version = pInfo.versionName;
            versionText.setText("Version "+version);
        }

        firstMemberNameText = (TextView) findViewById(R.id.about_yonatan_name_tv);
        secondMemberNameText = (TextView) findViewById(R.id.about_gil_name_tv);
        thirdMemberNameText = (TextView) findViewById(R.id.about_dolev_name_tv);

        programmingText = (TextView) findViewById(R.id.about_programming_tv);
        designText = (TextView) findViewById(R.id.about_design_tv);
        webText = (TextView) findViewById(R.id.about_web_tv);

        // Member names and role labels all use the Roboto Light font.
        firstMemberNameText.setTypeface(robotoLightTypeface);
        secondMemberNameText.setTypeface(robotoLightTypeface);
        thirdMemberNameText.setTypeface(robotoLightTypeface);

        programmingText.setTypeface(robotoLightTypeface);
        designText.setTypeface(robotoLightTypeface);
        webText.setTypeface(robotoLightTypeface);
        tooltipLayout = (ToolTipRelativeLayout) findViewById(R.id.about_tooltipRelativeLayout);

        firstMemberPicIcon = (ImageView) findViewById(R.id.about_yonatan_pic_iv);
        secondMemberPicIcon = (ImageView) findViewById(R.id.about_gil_pic_iv);
        thirdMemberPicIcon = (ImageView) findViewById(R.id.about_dolev_pic_iv);
        firstMemberFbIcon = (ImageView) findViewById(R.id.about_yonatan_fb_iv);
        secondMemberFbIcon = (ImageView) findViewById(R.id.about_gil_fb_iv);
        thirdMemberFbIcon = (ImageView) findViewById(R.id.about_dolev_fb_iv);
        firstMemberMailIcon = (ImageView) findViewById(R.id.about_yonatan_mail_iv);
        secondMemberMailIcon = (ImageView) findViewById(R.id.about_gil_mail_iv);
        thirdMemberMailIcon = (ImageView) findViewById(R.id.about_dolev_mail_iv);

        // All nine icons share this activity as listener, so each of their ids needs a case in
        // onClick.
        firstMemberPicIcon.setOnClickListener(this);
        secondMemberPicIcon.setOnClickListener(this);
        thirdMemberPicIcon.setOnClickListener(this);
        firstMemberFbIcon.setOnClickListener(this);
        secondMemberFbIcon.setOnClickListener(this);
        thirdMemberFbIcon.setOnClickListener(this);
        firstMemberMailIcon.setOnClickListener(this);
        secondMemberMailIcon.setOnClickListener(this);
        thirdMemberMailIcon.setOnClickListener(this);

        pressKitText = (TextView) findViewById(R.id.about_write_but);
        // The press-kit label gets its own listener and opens a fixed web page through
        // ACTION_VIEW.
        pressKitText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://press.example/Press-kit/"));
                startActivity(intent);
            }
        });

        // The team heading uses the same condensed font as the tooltips.
        theTeamText = (TextView)findViewById(R.id.about_theteam_tv);
        theTeamText.setTypeface(robotoCondensedTypeface);
    }
}
