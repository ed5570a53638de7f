/*
 * Drives the settings-area screens under Robolectric and checks what each one stores, starts or
 * shows. Each test builds its activities through the helpers below, which run the full setup and
 * then drain the main looper. Results are then read back from the app's named SharedPreferences
 * files, from the intents the shadow application recorded, or from the fragments and dialogs on
 * screen. Robolectric gives every test a fresh application, so each test begins with empty
 * preference files. Recorded intents are taken off oldest first, so the assertions on them must
 * follow the order in which the clicks fired them.
 */
package com.nortenor;

import static com.nortenor.AppTestSupport.app;
import static com.nortenor.AppTestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Settings, the colour packs and their lock, About, Contact, Bug report and the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Mode 0 is private mode, and the name is the file name the app itself uses, so a test can
     * seed or inspect the app's stored values directly.
     */
    private static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, 0);
    }

    private static <T extends Activity> T start(Class<T> type) {
        // setup() runs create, start, post-create, resume and makes the window visible; idle()
        // then runs anything those steps posted, so views are settled before assertions.
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    private static Intent next() {
        // Each call removes the oldest recorded start and gives null when none is left, so one
        // call pairs with one click; an unexpected extra start shifts every later check.
        return shadowOf(app()).getNextStartedActivity();
    }

    private static int statusBarColorOf(Activity activity) {
        TypedValue value = new TypedValue();
        // With resolveRefs true a reference is followed to its final value, so data holds the
        // colour the applied theme really sets, which tells the dark theme from the light one.
        activity.getTheme().resolveAttribute(R.attr.statusBarColorMY, value, true);
        return value.data;
    }

    private static AlertDialog shownDialog(AppCompatActivity activity, String tag) {
        // show() commits its fragment transaction asynchronously, so the looper is drained first;
        // without that the tag lookup finds nothing and getDialog() is called on null.
        idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void settingsOnFreshInstallStoresSwitchesAndDarkThemeRestartsSettingsThenMain() {
        // The main screen runs first so MainActivity.activity holds an instance that the back
        // press at the end of this test can be compared against.
        AppTestSupport.startMain();
        // Written before settings is created so its switch reads it on creation; the dark-theme
        // and drawer keys are absent and show as off.
        prefs("isRepeatOnAccomplish").edit().putBoolean("isRepeatOn", true).commit();
        SettingsActivity settings = start(SettingsActivity.class);
        assertTrue(settings.repeatSwitch.isChecked());
        assertFalse(settings.darkThemeSwitch.isChecked() || settings.moveToDrawerSwitch.isChecked());

        settings.repeatSwitch.performClick();
        settings.moveToDrawerSwitch.performClick();
        settings.timeButton.performClick();
        // Each read uses the opposite of the expected value as its default, so only a value
        // actually written by the click passes: a missing write of the repeat flag would return
        // the default true and fail.
        assertFalse(prefs("isRepeatOnAccomplish").getBoolean("isRepeatOn", true));
        assertTrue(prefs("isMoveToOnAccomplish").getBoolean("isMoveToDrawerOn", false));
        assertTrue(prefs("is24Format").getBoolean("is24Format", false));

        // Turning dark on both stores the flag and restarts settings: the activity finishes and
        // records an intent for a new settings screen, which Robolectric does not launch by
        // itself.
        settings.darkThemeSwitch.performClick();
        assertTrue(prefs(ThemeHelper.themePreferencesName).getBoolean("isDarkThemeOn", false));
        assertTrue(settings.isFinishing());
        Intent restart = next();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        // Building an activity from the recorded intent stands for the relaunch; the new instance
        // reads the stored flag on creation, hence the black status bar and the checked switch.
        SettingsActivity dark = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals(Color.BLACK, statusBarColorOf(dark));
        assertTrue(dark.darkThemeSwitch.isChecked());

        // Captured before the back press so the identity check below proves that a new main screen
        // was created rather than the old one reused.
        Activity oldMain = MainActivity.activity;
        dark.onBackPressed();
        idle();
        assertTrue(MainActivity.activity != oldMain);
        assertEquals(Color.BLACK, statusBarColorOf(MainActivity.activity));
    }

    @Test
    public void lockedPackPurchaseAnswersUnpaidAndSelectorSetsThePackColours() {
        SettingsActivity settings = start(SettingsActivity.class);
        // The lock image is the very next child after the pack button in the same parent, so it is
        // drawn over the button.
        ViewGroup packFrame = (ViewGroup) settings.themeButton.getParent();
        assertEquals(packFrame.indexOfChild(settings.themeButton) + 1, packFrame.indexOfChild(settings.themeLockerImage));
        // Visible because the billing helper reports an inventory without any purchase.
        assertEquals(View.VISIBLE, settings.themeLockerImage.getVisibility());

        settings.themeLockerImage.performClick();
        // Confirming the preview starts a purchase; the billing helper answers
        // BILLING_UNAVAILABLE, so something is logged under that tag and the lock stays visible.
        shownDialog(settings, "purchase_themes_preview").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(ShadowLog.getLogsForTag("probolemanititito").isEmpty());
        assertEquals(View.VISIBLE, settings.themeLockerImage.getVisibility());

        // Stored before the selector opens, so the radio button for this pack is the one
        // pre-checked.
        prefs("colorPackAccomplishWow").edit().putString("whichPack", "vintage").commit();
        settings.themeButton.performClick();
        AlertDialog selector = shownDialog(settings, "themes");
        assertTrue(((RadioButton) selector.findViewById(R.id.themesradiogroup_vintage_rb)).isChecked());
        // Picking another pack writes two files: the pack name and the default colour that goes
        // with it.
        selector.findViewById(R.id.themesradiogroup_warm_rb).performClick();
        assertEquals("warm", prefs("colorPackAccomplishWow").getString("whichPack", null));
        assertEquals("#f86f44", prefs("colorDefaultAccomplishWow").getString("whichIsDefault", null));

        MainActivity main = AppTestSupport.startMain();
        // The colour dialog is built by hand on the main screen with the stored default colour; it
        // takes its nine colour values from the pack chosen above, which must equal the nine
        // entries of the warm array.
        ColorSelectionDialogFragment colours = new ColorSelectionDialogFragment();
        Bundle args = new Bundle();
        args.putInt("color", Color.parseColor("#f86f44"));
        args.putBoolean("isForDrawer", true);
        colours.setArguments(args);
        colours.show(main.getSupportFragmentManager(), "colours");
        idle();
        String[] warm = app().getResources().getStringArray(R.array.warm_colors);
        assertEquals(9, warm.length);
        assertArrayEquals(warm, colours.colorValues);
    }

    @Test
    public void settingsLinksOpenTheirScreensAndPages() {
        // The controller is kept so the activity can be paused and resumed; the sync line is
        // refreshed on resume, which is how the changed preference shows without a new activity.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        assertTrue(settings.syncText.getText().toString().endsWith(settings.getString(R.string.settings_sync_off)));
        // A stored isSynced of 1 counts as on; with the key absent the line ends with the off
        // text.
        prefs("to_sync_or_not_to_sync_that_is_the_question").edit().putInt("isSynced", 1).commit();
        controller.pause().resume();
        assertTrue(settings.syncText.getText().toString().endsWith(settings.getString(R.string.settings_sync_on)));

        settings.syncText.performClick();
        assertEquals(SyncSettingsActivity2.class.getName(), next().getComponent().getClassName());
        settings.tutorialText.performClick();
        Intent tutorial = next();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // The default of true means only an explicit false passes: opened from settings, the
        // tutorial must not count as a first start.
        assertFalse(tutorial.getBooleanExtra("isFirstTime", true));
        settings.aboutText.performClick();
        assertEquals(AboutUsActivity.class.getName(), next().getComponent().getClassName());
        settings.joinBetaText.performClick();
        // Beta and privacy links leave the app through ACTION_VIEW intents rather than opening one
        // of its own screens.
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        settings.findViewById(R.id.settings_privacy_policy_tv).performClick();
        Intent privacy = next();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertNotNull(privacy.getData());

        settings.openSourceText.performClick();
        idle();
        // The licences dialog is the most recent one shown; its page is found by searching the
        // dialog's decor view, since the dialog's own layout is not referenced here.
        Dialog licences = ShadowDialog.getLatestDialog();
        assertTrue(licences.isShowing());
        WebView page = findWebView(licences.getWindow().getDecorView());
        // The shadow keeps the last data passed to loadDataWithBaseURL, so the check reads the
        // HTML handed to the page rather than anything rendered.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("SuperToolTips"));
    }

    /**
     * Depth-first over the view tree: returns the first WebView in child order, or null when there
     * is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aboutShowsVersionTogglesTooltipsAndSendsContactIntents() throws Exception {
        AboutUsActivity about = start(AboutUsActivity.class);
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // The label is built from versionName in the installed package info, prefixed by the word
        // Version and a space.
        assertEquals("Version " + version, about.versionText.getText().toString());

        // The first click adds a tooltip view under tooltipLayout and keeps it in the field; the
        // second click removes it and clears the field, which is why the view is held in tip to
        // check it was detached.
        about.secondMemberPicIcon.performClick();
        idle();
        assertNotNull(about.secondMemberTooltip);
        assertTrue(about.secondMemberTooltip.getParent() == about.tooltipLayout);
        View tip = about.secondMemberTooltip;
        about.secondMemberPicIcon.performClick();
        idle();
        assertNull(about.secondMemberTooltip);
        assertTrue(tip.getParent() == null);

        about.firstMemberMailIcon.performClick();
        Intent mail = next();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The send intent carries its recipients as a string array; the first entry must be the
        // member's address.
        assertEquals("member.one@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        about.thirdMemberFbIcon.performClick();
        // The profile link is opened through the page's full address as the intent data.
        assertEquals("https://www.facebook.com/team.member.three", next().getDataString());
        about.pressKitText.performClick();
        assertEquals(Intent.ACTION_VIEW, next().getAction());
    }

    @Test
    public void bugReportAndContactSendMailToSupport() throws Exception {
        AlphaBugReportActivity bug = start(AlphaBugReportActivity.class);
        bug.reportBugButton.performClick();
        Intent report = next();
        String version = bug.getPackageManager().getPackageInfo(bug.getPackageName(), 0).versionName;
        assertEquals(Intent.ACTION_SEND, report.getAction());
        assertEquals("support@app.example", report.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body must hold the device model and Android release in square brackets and end with
        // a line giving the app version.
        assertEquals("text/plain", report.getType()); // the type mail apps register for
        String body = report.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("[" + Build.MODEL + " " + Build.VERSION.RELEASE + "]"));
        assertTrue(body.endsWith("\nVersion: " + version));

        // Contact is started in the same test after the report intent has been taken, so next()
        // below returns the contact intent.
        AlphaContactUsActivity contact = start(AlphaContactUsActivity.class);
        contact.sendMessageButton.performClick();
        Intent mail = next();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Contact Accomplish team", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("text/plain", mail.getType());
    }

    /** Starts the tutorial, shows each of its pages in turn and returns the last one. */
    private static TutorialPageSixFragment lastTutorialPage(boolean firstTime) {
        // The extra decides whether the last page records the first boot; the two tests below
        // differ only in it.
        Intent intent = new Intent(app(), TutorialActivity.class).putExtra("isFirstTime", firstTime);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        assertEquals(6, tutorial.tutorialPagerAdapter.getCount());
        for (int page = 0; page < 6; page++) {
            // With smooth scrolling off each call jumps straight to the page, and idle() lets the
            // pager create that page's fragment before moving on.
            tutorial.tutorialPager.setCurrentItem(page, false);
            idle();
        }
        // Position 5 is the sixth and last page, the one that holds the button into the app.
        return (TutorialPageSixFragment) tutorial.tutorialPagerAdapter.instantiateItem(tutorial.tutorialPager, 5);
    }

    @Test
    public void firstTimeTutorialHasSixPagesAndItsLastButtonStoresTheBootAndCloses() {
        TutorialPageSixFragment last = lastTutorialPage(true);
        last.gotoAppButton.performClick();
        // On a first run the boot counter goes from its absent default of 0 to 1.
        assertEquals(1, prefs("numOfBootFile").getInt("numOfBoot", 0));
        assertTrue(last.getActivity().isFinishing());
    }

    @Test
    public void tutorialFromSettingsClosesWithoutStoringTheBoot() {
        TutorialPageSixFragment last = lastTutorialPage(false);
        last.gotoAppButton.performClick();
        // Opened from settings, the key is never written at all, so contains() is false rather
        // than some stored count.
        assertFalse(prefs("numOfBootFile").contains("numOfBoot"));
        assertTrue(last.getActivity().isFinishing());
    }

    @Test
    public void secondaryScreensTakeTheDarkThemeTheAccentAndUp() {
        // Both values are stored before any screen starts, since each screen reads the theme and
        // the accent colour when it is created.
        prefs(ThemeHelper.themePreferencesName).edit().putBoolean("isDarkThemeOn", true).commit();
        prefs("colorDefaultAccomplishWow").edit().putString("whichIsDefault", "#64bd9d").commit();
        for (Class<? extends AppCompatActivity> type : new Class[] {SettingsActivity.class,
                AboutUsActivity.class, AlphaBugReportActivity.class, AlphaContactUsActivity.class}) {
            AppCompatActivity screen = start(type);
            // Each assertion carries the class name as its message, so a failure names the screen
            // that broke.
            assertEquals(type.getSimpleName(), Color.BLACK, screen.getWindow().getStatusBarColor());
            TextView title = (TextView) screen.findViewById(R.id.secondarypages_title_tv);
            // The page title must take the stored default colour as its accent.
            assertEquals(type.getSimpleName(), Color.parseColor("#64bd9d"), title.getCurrentTextColor());
            // the toolbar's Up arrow is taken, towards the parent screen
            assertTrue(type.getSimpleName(), screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
        }
    }
}
