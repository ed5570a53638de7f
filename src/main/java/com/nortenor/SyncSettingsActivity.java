/*
 * Shows the sync settings screen and keeps three preference values in step with it: an on/off flag
 * under "isSynced", the single calendar id that events are written to under "CalId", and the set
 * of calendar ids read from under "CalFromIds". loadCalendars queries the calendar provider and
 * fills two lists: the write-to list starts with a "None" row of id -1 and the read-from list
 * leaves it out. The switch and the list click handlers parse each clicked row's tag as a calendar
 * id and save it through setSyncCalendarId and setCalendarSynced. Turning sync off or emptying the
 * read-from set resets "CalId" to -1. applyDefaultColor tints the title and switch with the stored
 * accent color.
 */
package com.nortenor;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SyncSettingsActivity extends AppCompatActivity {

    /**
     * syncStatePrefs holds only the int "isSynced" (1 on, 0 off); calendarPrefs holds the int
     * "CalId" and the string set "CalFromIds".
     */
    private SharedPreferences syncStatePrefs;
    private SharedPreferences calendarPrefs;

    /**
     * These are preference file names passed to getSharedPreferences, so renaming one makes the
     * screen read a different store and earlier choices no longer load.
     */
    private String calendarPrefsName = "calender_id_to_sync";
    private String syncPrefsName = "to_sync_or_not_to_sync_that_is_the_question";
    private String colorPrefsName = "colorDefaultAccomplishWow";

    Switch syncSwitch;
    private TextView getEventsView;
    private TextView writeEventsView;
    ListView calendarFromListView;
    ListView calendarToListView;
    private TextView titleView;

    boolean isFromTutorial;
    Toolbar toolbar;

    /**
     * Fallback accent used when "whichIsDefault" is absent; it must stay a string Color.parseColor
     * accepts.
     */
    static String defaultColor = "#F76C41";

    /**
     * Ids of the read-from rows in row order, so index i matches position i of
     * calendarFromListView; loadCalendars replaces it on every call.
     */
    ArrayList<String> calendarIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_settings);

        toolbar = (Toolbar) findViewById(R.id.sec_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); //shows only the custom view, hiding the default page title
        getSupportActionBar().setCustomView(R.layout.secondarypages_custom_actionbar); //sets the custom action bar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        calendarIds = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        // The extras bundle is dereferenced directly, so the launching intent must carry extras;
        // the flag decides how the up button leaves in onOptionsItemSelected.
        isFromTutorial = bundle.getBoolean("isFromTutorial");

        titleView = (TextView) toolbar.findViewById(R.id.secondarypages_title_tv);
        titleView.setText("SYNC SETTINGS");

        Typeface bebasTypeface = Typeface.createFromAsset(getAssets(), "BebasNeue.otf");
        Typeface robotoLightTypeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Light.ttf");

        titleView.setTypeface(bebasTypeface);

        calendarToListView = (ListView) findViewById(R.id.syncsettings_calendartosyncto_lv);
        calendarFromListView = (ListView) findViewById(R.id.syncsettings_calendartosyncfrom_lv);
        syncSwitch = (Switch) findViewById(R.id.syncsettings_getevents_sw);
        getEventsView = (TextView) findViewById(R.id.syncsettings_getevents_tv);
        writeEventsView = (TextView) findViewById(R.id.syncsettings_writeevents_tv);

        getEventsView.setTypeface(robotoLightTypeface);
        writeEventsView.setTypeface(robotoLightTypeface);

        syncStatePrefs = getSharedPreferences(syncPrefsName, Context.MODE_PRIVATE);
        calendarPrefs = getSharedPreferences(calendarPrefsName, Context.MODE_PRIVATE);

        // Building the adapters here gives the setItemChecked and getCount calls below rows to act
        // on, and fills calendarIds for the select-all loop.
        loadCalendars();

        //loads state of sync switch
        int isSyncChecked = syncStatePrefs.getInt("isSynced", 0);

        // The toggles in this block only change what the switch shows: no "isSynced" write and no
        // "CalId" reset happen while the saved state is restored.
        if(isSyncChecked == 1) {
            if(!syncSwitch.isChecked()) //if sync switch is in the unchecked state
                syncSwitch.toggle();
        }
        else {
            if(syncSwitch.isChecked())
                syncSwitch.toggle();
            // The listener is not attached yet, so the from-list is disabled here as it does for off.
            calendarFromListView.setEnabled(false);
            calendarFromListView.setAlpha(0.3f);
        }

        // Every switch change is saved with commit, which writes synchronously, before the lists
        // are enabled or disabled.
        syncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {  //if sync settings is switched ON
                    syncStatePrefs.edit().putInt("isSynced", 1).commit();

                    calendarFromListView.setEnabled(true);
                    calendarFromListView.setAlpha(1);
                }
                else {  //if sync settings is switched to OFF
                    syncStatePrefs.edit().putInt("isSynced", 0).commit();

                    // Row 0 is the "None" row that loadCalendars inserts with id -1, matching the
                    // -1 stored on the next line.
                    calendarToListView.setItemChecked(0, true); //AS THE DEFAULT OPTION
                    setSyncCalendarId(-1);

                    calendarFromListView.setEnabled(false);
                    calendarFromListView.setAlpha(0.3f);

                }

                // Called on both branches because the switch tint depends on the new checked
                // state.
                applyDefaultColor();
            }
        });

        calendarToListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is parsed as a decimal id, so a row tagged "7" stores CalId 7.
                setSyncCalendarId(Long.parseLong((String)view.getTag()));

            }
        });

        calendarFromListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checked state read from the row decides the direction: true adds the id to
                // "CalFromIds", false removes it.
                setCalendarSynced(Long.parseLong((String)view.getTag()), ((CheckedTextView) view).isChecked());

                //changes to off IF set is empty

                HashSet<String> set = new HashSet<>();
                // The set is read again after the commit in setCalendarSynced, so it reflects this
                // click.
                Set calFromIds = calendarPrefs.getStringSet("CalFromIds", set);

                // Unchecking the last read-from calendar turns sync off and points the write-to
                // choice back at "None".
                if(calFromIds.isEmpty()) {
                    syncStatePrefs.edit().putInt("isSynced", 0).commit();

                    calendarToListView.setItemChecked(0, true); //AS THE DEFAULT OPTION
                    setSyncCalendarId(-1);
                }
                else {
                    syncStatePrefs.edit().putInt("isSynced", 1).commit();
                }
            }
        });

        // Tints the restored switch state, since the listener's own call to this only runs on
        // later changes.
        applyDefaultColor();

        HashSet<String> set = new HashSet<>();
        Set calFromIds = calendarPrefs.getStringSet("CalFromIds", set);

        Log.wtf("NUU", calFromIds.toString() + " " + syncStatePrefs.getInt("isSynced", 0));

        //sync is on but no calendar is selected: select all of them
        if(calFromIds.isEmpty() && syncStatePrefs.getInt("isSynced", 0) > 0) {
            // Checks every row and saves each id; for example rows with ids "4", "9" and "12"
            // leave "CalFromIds" as {"4", "9", "12"}. This relies on calendarIds being
            // index-aligned with the list rows.
            for(int i = 0; i < calendarFromListView.getCount(); i++) {
                calendarFromListView.setItemChecked(i, true);
                Log.v("MAH!", "yeah! "+i);
                setCalendarSynced(Long.parseLong(calendarIds.get(i)), true);
            }
        }

        loadCalendars(); //reloads so that the lists show the updated selection

    }

    @Override
    protected void onDestroy() {
        // Asks MainActivity to refresh its days before this screen is torn down, so it picks up
        // the changed sync choices.
        MainActivity.refreshDays();
        super.onDestroy();
    }

    public void applyDefaultColor() {

        SharedPreferences pref = getSharedPreferences(colorPrefsName, Context.MODE_PRIVATE);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // stored value must be a valid color string.
        int defaultColorInt = Color.parseColor(pref.getString("whichIsDefault", defaultColor));

        titleView.setTextColor(defaultColorInt);

        if(syncSwitch.isChecked()) {
            // MULTIPLY blends the accent over the switch's own drawables while it is on; when it
            // is off the filters are cleared back to the default look.
            syncSwitch.getThumbDrawable().setColorFilter(defaultColorInt, PorterDuff.Mode.MULTIPLY);
            syncSwitch.getTrackDrawable().setColorFilter(defaultColorInt, PorterDuff.Mode.MULTIPLY);
        }
        else {
            syncSwitch.getTrackDrawable().clearColorFilter();
            syncSwitch.getThumbDrawable().clearColorFilter();
        }


    }


    /**
     * Rebuilds both list adapters from the calendar provider, marking read-from rows that are
     * already in "CalFromIds", and sizes both lists to fit their rows.
     */
    public void loadCalendars() {

        String[] projection =
                new String[] {
                        CalendarContract.Calendars._ID,
                        CalendarContract.Calendars.ACCOUNT_NAME,
                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                        CalendarContract.Calendars.OWNER_ACCOUNT,
                        CalendarContract.Calendars.IS_PRIMARY
                };

        //used below API 17, where isPrimary is not available
        String[] projectionBelow17 =
                new String[] {
                        CalendarContract.Calendars._ID,
                        CalendarContract.Calendars.ACCOUNT_NAME,
                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                        CalendarContract.Calendars.OWNER_ACCOUNT
                };

        // Submit the query and get a Cursor object back.
        ContentResolver cr = getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        String[] selectionArgs = new String[] {"1"};
        // IS_PRIMARY is only available from API 17 (JELLY_BEAN_MR1), so older devices use the
        // shorter projection and column 4 is only read on 17 and up.
        Cursor calCursor =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? cr.query(uri, projection, null, null, null) : cr.query(uri, projectionBelow17, null, null, null);

        ArrayList<String> calArrayName = new ArrayList<>();
        ArrayList<String> calArrayIds = new ArrayList<>();
        ArrayList<String> calArrayColors = new ArrayList<>(); //TODO: colors: for future
        ArrayList<String> calArrayIsChecked = new ArrayList<>();

        HashSet<String> set = new HashSet<>();
        Set calFromIds = calendarPrefs.getStringSet("CalFromIds", set);


        while (calCursor.moveToNext()) {
            long calID = 0;
            String displayName = null;
            String accountName = null;
            String ownerName = null;
            String isPrimary = null;


            // Get the field values
            calID = calCursor.getLong(0);
            // Column indices follow the projection order: 0 id, 1 account, 2 display name, 3
            // owner.
            displayName = calCursor.getString(2);
            accountName = calCursor.getString(1);
            ownerName = calCursor.getString(3);
            // Below API 17 every calendar counts as primary, so all of them are listed.
            isPrimary = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? calCursor.getString(4) : "1";


            // filtering is done here instead of in the query
            if(isPrimary.equals("1")){    //only primary calendars are listed
                // Only primary calendars enter the three parallel lists; the check flag is "1"
                // when the id is already in "CalFromIds".
                calArrayName.add(displayName);
                calArrayIds.add(Long.toString(calID));
                //loads calendar sync state
                calArrayIsChecked.add(calFromIds.contains(Long.toString(calID)) ? "1" : "0");
            }

            Log.v(accountName, isPrimary + " " + calID + " " + displayName + " " + accountName + " " + ownerName);
        }
        calCursor.close();

        String[] fromColumns = new String[] {CalendarContract.Calendars.CALENDAR_DISPLAY_NAME};
        int[] toViews = new int[] {R.id.syncsettings_calendarname_ctv};

        calArrayName.add(0, "None"); //the default row, meaning no calendar is synced to
        calArrayIds.add(0, "-1");
        calArrayIsChecked.add(0, "0");  //This is set to zero in order to indicate the default row in the custom adapter

        // The write-to list gets the full lists, including the "None" row.
        calendarToListView.setAdapter(new CalendarsFromAdapter(calArrayName, calArrayIds, calArrayIsChecked, this, calendarToListView));
        // Names and ids are cloned before index 0 is dropped, so removing the "None" row for the
        // read-from list leaves the write-to adapter's name and id lists whole.
        ArrayList<String> clonedCalArrayName = (ArrayList<String>) calArrayName.clone();
        calendarIds = (ArrayList<String>) calArrayIds.clone();
        clonedCalArrayName.remove(0); //removes the default option since we don't need it in the second list
        // After this removal calendarIds lines up with the read-from rows used by the select-all
        // loop in onCreate.
        calendarIds.remove(0);
        calArrayIsChecked.remove(0);


        calendarFromListView.setAdapter(new CalendarsFromAdapter(clonedCalArrayName, calendarIds, calArrayIsChecked, this, calendarFromListView));

        LinearLayout.LayoutParams fromParams = (LinearLayout.LayoutParams) calendarFromListView.getLayoutParams();
        // Each list gets a fixed height of 52dp per row so it shows every row without scrolling on
        // its own; at density 3.0 with 4 rows that is 156 × 4 = 624px.
        fromParams.height = (int) (dpToPx(52) * calendarFromListView.getCount());


        LinearLayout.LayoutParams toParams = (LinearLayout.LayoutParams) calendarToListView.getLayoutParams();
        toParams.height = (int) (dpToPx(52) * calendarToListView.getCount());

    }


    //sets which calendar you want to sync
    protected void setSyncCalendarId(long calId) {
        // The id is narrowed to int; -1 for "None" stays -1.
        SharedPreferences.Editor editor = calendarPrefs.edit();
        editor.putInt("CalId", (int)calId);
        editor.commit();
    }

    //adds / removes a calendar from the set of calendars to sync
    protected void setCalendarSynced(long calId, boolean isToTurnOn) {
        HashSet<String> set = new HashSet<String>();
        //copied, since the set returned by the preferences must not be modified
        Set<String> calFromIds = new HashSet<>(calendarPrefs.getStringSet("CalFromIds", set));

        // A write happens only when the set actually changes: {"3"} with id 5 turned on becomes
        // {"3", "5"} and is committed, while turning 5 on again writes nothing.
        if(isToTurnOn) { //turn ON the calendar to sync from
            if(!calFromIds.contains(Long.toString(calId))) {
                calFromIds.add(Long.toString(calId));
                SharedPreferences.Editor calFromIdsEditor = calendarPrefs.edit();
                calFromIdsEditor.putStringSet("CalFromIds", calFromIds);
                calFromIdsEditor.commit();
            }
        }
        else {
            if(calFromIds.contains(Long.toString(calId))) {
                calFromIds.remove(Long.toString(calId));
                SharedPreferences.Editor calFromIdsEditor = calendarPrefs.edit();
                calFromIdsEditor.putStringSet("CalFromIds", calFromIds);
                calFromIdsEditor.commit();
            }
        }

        Log.v("", calFromIds.toString());

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // When opened from the tutorial, up behaves like back; otherwise the activity just
        // finishes. Every menu item is reported as handled.
        if(menuItem.getItemId() == android.R.id.home) {
            if(isFromTutorial)
                super.onBackPressed();
            else
                this.finish();
        }

        return true;
    }

    public static float dpToPx(float dp) {
        // Uses the system display density, so 52dp at density 2.0 gives 104px.
        return (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
