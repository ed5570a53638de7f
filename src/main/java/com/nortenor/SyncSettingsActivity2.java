/*
 * Shows a sync settings screen that writes the same preference keys as the list-based screen but
 * groups read-from calendars by account in an expandable list. loadCalendars reads each calendar's
 * id, account, name, owner and color from the calendar provider. An account becomes a group when
 * one of its calendars is owned by the account itself, and the method builds per-group child lists
 * plus one flat write-to list headed by a "None" row of id -1. Child clicks toggle ids in
 * "CalFromIds" and set "isSynced" and the write-to list's enabled state by whether that set ends
 * up empty. Once the adapters exist, a loader is started, and each result adds a URI to a map
 * shared with the expandable adapter.
 */
package com.nortenor;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import loader.CalendarUriEntry;

public class SyncSettingsActivity2 extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<CalendarUriEntry> {

    private SharedPreferences syncStatePrefs;
    private SharedPreferences calendarPrefs;

    private String calendarPrefsName = "calender_id_to_sync";
    private String syncPrefsName = "to_sync_or_not_to_sync_that_is_the_question";
    private String colorPrefsName = "colorDefaultAccomplishWow";

    private TextView getEventsView;
    private TextView writeEventsView;
    private ExpandableListView calendarGroupList;
    private ListView calendarToListView;
    private TextView titleView;
    ScrollView masterScrollView;

    boolean isFromTutorial;
    Toolbar toolbar;

    /**
     * Maps a group name to the URI delivered by the loader; the expandable adapter receives this
     * same map object, so entries added in onLoadFinished reach it without rebuilding the adapter.
     */
    HashMap<String, Uri> loaderUris = new HashMap<>();

    static String defaultColor = "#F76C41";

    ArrayList<String> calendarIds;
    /**
     * calendarNames and groupColors are filled in loadCalendars with copies of the group names and
     * per-group colors.
     */
    ArrayList<String> calendarNames = new ArrayList<>();
    HashMap<String, List<String>> groupColors = new HashMap<>();

    @Override
    public Loader<CalendarUriEntry> onCreateLoader(int id, Bundle args) {
        // Builds a CalendarLoader bound to this activity; only loader id 0 is started, at the end
        // of loadCalendars.
        return new CalendarLoader(this);
    }

    @Override
    public void onLoaderReset(Loader<CalendarUriEntry> loader) {

    }

    @Override
    public void onLoadFinished(Loader<CalendarUriEntry> loader, CalendarUriEntry data) {
        // Each result overwrites the URI for its group name, and the adapter is told to redraw.
        // The cast needs the expandable adapter to be set already, which holds because initLoader
        // runs after setAdapter in loadCalendars.
        final String groupName = data.getGroupName();
        loaderUris.put(groupName, data.getUri());
        ((CalendarsExpandableAdapter) calendarGroupList.getExpandableListAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it; 1 selects the
        // dark theme, 0 the default.
        ThemeHelper.applyTheme(this, getSharedPreferences(ThemeHelper.themePreferencesName, Context.MODE_PRIVATE).getBoolean("isDarkThemeOn", false) ? 1 : 0);
        setContentView(R.layout.activity_sync_settings_2);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        // Resolves the status bar color attribute from the theme just applied; for a color
        // attribute typedValue.data holds the ARGB value.
        theme.resolveAttribute(R.attr.statusBarColorMY, typedValue, true);
        int color = typedValue.data;

        // setStatusBarColor exists from API 21, and it only takes effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }

        toolbar = (Toolbar) findViewById(R.id.sec_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); //shows only the custom view, hiding the default page title
        getSupportActionBar().setCustomView(R.layout.secondarypages_custom_actionbar); //sets the custom action bar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        calendarIds = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        // The extras bundle is dereferenced directly, so the launching intent must carry extras;
        // the flag decides how the up button leaves.
        isFromTutorial = bundle.getBoolean("isFromTutorial");

        titleView = (TextView) toolbar.findViewById(R.id.secondarypages_title_tv);
        titleView.setText("SYNC SETTINGS");

        Typeface bebasTypeface = Typeface.createFromAsset(getAssets(), "BebasNeue.otf");
        Typeface robotoCondensedLightTypeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Light.ttf");
        Typeface robotoLightTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

        titleView.setTypeface(bebasTypeface);

        calendarToListView = (ListView) findViewById(R.id.syncsettings_calendartosyncto_lv);
        calendarGroupList = (ExpandableListView) findViewById(R.id.syncsettings_calendartosyncfrom_xlv);
        getEventsView = (TextView) findViewById(R.id.syncsettings_getevents_tv);
        writeEventsView = (TextView) findViewById(R.id.syncsettings_writeevents_tv);

        getEventsView.setTypeface(robotoLightTypeface);
        writeEventsView.setTypeface(robotoLightTypeface);

        masterScrollView = (ScrollView) findViewById(R.id.syncsettings_master_sv);

        // Posting defers the scroll until after the pending layout pass, so the view starts at the
        // top once the lists have been sized; the horizontal offset is kept.
        masterScrollView.post(new Runnable() {
            @Override
            public void run() {
                masterScrollView.scrollTo(masterScrollView.getScrollX(), 0);
            }
        });

        syncStatePrefs = getSharedPreferences(syncPrefsName, Context.MODE_PRIVATE);
        calendarPrefs = getSharedPreferences(calendarPrefsName, Context.MODE_PRIVATE);
        int isSyncChecked = syncStatePrefs.getInt("isSynced", 0);


        calendarToListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSyncCalendarId(Long.parseLong((String)view.getTag()));
            }
        });

        // applyDefaultColor needs titleView, which is assigned above.
        applyDefaultColor();
        // Loading runs last because it also wires the list listeners and starts the loader.
        loadCalendars();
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

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        int defaultColorInt = Color.parseColor(pref.getString("whichIsDefault", defaultColor));

        titleView.setTextColor(defaultColorInt);
    }


    public void loadCalendars() {

        String[] projection =
                new String[] {
                        CalendarContract.Calendars._ID,
                        CalendarContract.Calendars.ACCOUNT_NAME,
                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                        CalendarContract.Calendars.OWNER_ACCOUNT,
                        CalendarContract.Calendars.CALENDAR_COLOR
                };

        // Submit the query and get a Cursor object back.
        ContentResolver cr = getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        String[] selectionArgs = new String[] {"1"};
        // Column indices follow the projection order: 0 id, 1 account, 2 display name, 3 owner, 4
        // color.
        Cursor calCursor = cr.query(uri, projection, null, null, null);

        // group heads for parent list
        ArrayList<String> groupNames = new ArrayList<>();
        ArrayList<String> groupIds = new ArrayList<>();

        // calendars per account, filled while reading the cursor
        HashMap<String, ArrayList<String>> namesByAccount = new HashMap<>();
        HashMap<String, ArrayList<String>> idsByAccount = new HashMap<>();
        HashMap<String, ArrayList<String>> colorsByAccount = new HashMap<>();
        HashMap<String, ArrayList<String>> checksByAccount = new HashMap<>();

        // calendars per group head, handed to the expandable adapter
        HashMap<String, List<String>> groupChildNames = new HashMap<>();
        HashMap<String, List<String>> groupChildIds = new HashMap<>();
        HashMap<String, List<String>> groupChildColors = new HashMap<>();
        HashMap<String, List<String>> groupChildChecks = new HashMap<>();
        // tempArrays
        ArrayList<ArrayList<String>> tempNames = new ArrayList<>();
        ArrayList<ArrayList<String>> tempIds = new ArrayList<>();
        ArrayList<ArrayList<String>> tempColor = new ArrayList<>();
        ArrayList<ArrayList<String>> tempCheck = new ArrayList<>();

        // accounts in the order their lists were created in the temp arrays
        ArrayList<String> groupNamesTemp = new ArrayList<>();


        // flat lists for the list of calendars to sync to
        ArrayList<String> calArrayName = new ArrayList<>();
        ArrayList<String> calArrayIds = new ArrayList<>();
        ArrayList<String> calArrayColors = new ArrayList<>();
        ArrayList<String> calArrayIsChecked = new ArrayList<>();

        HashSet<String> set = new HashSet<>();
        Set calFromIds = calendarPrefs.getStringSet("CalFromIds", set);

        Log.wtf("SETSETSETSET:", calFromIds.toString());

        int keptCount = 0;
        while (calCursor.moveToNext()) {
            long calID = 0;
            String displayName = null;
            String accountName = null;
            String ownerName = null;
            String isPrimary = null;
            int color = 0;


            // Get the field values
            calID = calCursor.getLong(0);
            displayName = calCursor.getString(2);
            accountName = calCursor.getString(1);
            ownerName = calCursor.getString(3);
            color = calCursor.getInt(4);
            // A calendar whose owner equals its account name is treated as the account's own
            // calendar; it makes the account a group, and its id becomes the group's id.
            isPrimary = accountName.equals(ownerName) ? "1" : "0";

            // filtering is done here instead of in the query
            if(isPrimary.equals("1")){    //the account's own calendar becomes a group head
                groupNames.add(accountName);
                groupIds.add(Long.toString(calID));
            }

            // group calendars are left out
            if (!ownerName.contains("group.v.calendar.google.com")) {
                // Every calendar that is not left out counts toward keptCount and is added both to
                // its account's child lists and to the flat write-to lists.
                Log.wtf(ownerName, "" + keptCount);
                int index;
                // Looks up the account's slot in the parallel temp lists, creating four empty
                // lists the first time an account is seen, so all four stay index-aligned with
                // groupNamesTemp.
                if (!groupNamesTemp.contains(accountName)) {
                    tempIds.add(new ArrayList<String>());
                    tempNames.add(new ArrayList<String>());
                    tempColor.add(new ArrayList<String>());
                    tempCheck.add(new ArrayList<String>());
                    groupNamesTemp.add(accountName);

                    index = tempIds.size() - 1;
                } else {
                    index = groupNamesTemp.indexOf(accountName);
                }

                tempIds.get(index).add(Long.toString(calID));
                tempNames.get(index).add(displayName);
                tempColor.get(index).add(Integer.toString(color));
                tempCheck.get(index).add(calFromIds.contains(Long.toString(calID)) ? "1" : "0");
                // The maps hold the same list objects as the temp arrays, so repeated puts for an
                // account change nothing and later additions show through.
                namesByAccount.put(accountName, tempNames.get(index));
                idsByAccount.put(accountName, tempIds.get(index));
                colorsByAccount.put(accountName, tempColor.get(index));
                checksByAccount.put(accountName, tempCheck.get(index));

                // The flat lists hold every kept calendar in cursor order, whatever its group.
                calArrayName.add(displayName);
                calArrayIds.add(Long.toString(calID));
                calArrayColors.add(Integer.toString(color));
                calArrayIsChecked.add(calFromIds.contains(Long.toString(calID)) ? "1" : "0");

                Log.v(accountName, isPrimary + " " + calID + " " + displayName + " " + accountName + " " + ownerName + " color: " + color);
                keptCount ++;
            }
        }
        calCursor.close();

        //initilize double array
        ArrayList<String>[] tempNamesArray = new ArrayList[groupNames.size()];
        ArrayList<String>[] tempIdsArray = new ArrayList[groupNames.size()];
        ArrayList<String>[] tempColorArray = new ArrayList[groupNames.size()];
        ArrayList<String>[] tempCheckArray = new ArrayList[groupNames.size()];

        //Rearrange the entries grouped as array list and put in their corresponding array form arrays

        for (int i = 0; i < groupNames.size(); i++) {
            // For each group, the key scan copies the matching account's children; map keys are
            // unique, so at most one key matches. Example: id 1 (account a, owner a), id 2
            // (account a, another owner) and id 3 (account b, another owner) give the single group
            // "a" with children [1, 2], while id 3 appears only in the write-to list.
            tempNamesArray[i] = new ArrayList();
            tempIdsArray[i] = new ArrayList();
            tempColorArray[i] = new ArrayList();
            tempCheckArray[i] = new ArrayList();
            for (int j = 0; j < namesByAccount.keySet().size(); j ++){
                String key = (String) namesByAccount.keySet().toArray()[j];
                if (key.equals(groupNames.get(i))){
                    Log.i("adding", namesByAccount.keySet().toArray()[j].toString());
                    tempNamesArray[i].addAll(namesByAccount.get(key));
                    tempIdsArray[i].addAll(idsByAccount.get(key));
                    tempColorArray[i].addAll(colorsByAccount.get(key));
                    tempCheckArray[i].addAll(checksByAccount.get(key));
                }
                Log.wtf("K.E.Y", "key: " + namesByAccount.keySet().toArray()[j].toString() + " " + "group name: " + groupNames.get(i));
            }

            Log.wtf("TEMP NAME LIST", tempNamesArray[i].toString() + " " + namesByAccount.keySet().toString());
        }
        //input double array into their corresponding hash
        for (int i = 0; i < groupNames.size(); i ++){
            // Child data is keyed by group name, the same strings the adapter receives in
            // groupNames.
            groupChildNames.put(groupNames.get(i), tempNamesArray[i]);
            groupChildIds.put(groupNames.get(i), tempIdsArray[i]);
            groupChildColors.put(groupNames.get(i), tempColorArray[i]);
            groupChildChecks.put(groupNames.get(i), tempCheckArray[i]);
        }

        Log.v("", groupNames.toString());
        Log.v("", groupIds.toString());
        Log.v("", groupChildIds.toString());
        Log.v("item nams", groupChildNames.toString());
        Log.v("COLORS", groupChildColors.toString());

        calArrayName.add(0, "None"); //the default row, meaning no calendar is synced to
        calArrayIds.add(0, "-1");
        calArrayIsChecked.add(0, "0");
        // The "None" row gets a fully transparent color, which parses to 0 and is stored as "0".
        calArrayColors.add(0, Integer.toString(Color.parseColor("#00000000")));
        // The four lists are index-aligned, with the "None" row at index 0 in each.
        final CalendarsToAdapter toAdapter = new CalendarsToAdapter(calArrayName, calArrayIds, calArrayColors, calArrayIsChecked, this, calendarToListView);
        calendarToListView.setAdapter(toAdapter);
        // Single choice is kept by hand: the clicked id is saved as CalId, every row is unchecked,
        // then only the clicked row is checked.
        calendarToListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSyncCalendarId(Long.parseLong((String)view.getTag()));
                toAdapter.uncheckAll();
                ((CheckedTextView)view.findViewById(R.id.syncsettings2_calendarname_ctv)).setChecked(true);
            }
        });
        calendarNames = (ArrayList<String>) groupNames.clone();
        // HashMap.clone is shallow, so groupColors shares its inner lists with groupChildColors.
        groupColors = (HashMap<String, List<String>>) groupChildColors.clone();
        // The adapter receives loaderUris itself, so URIs that arrive later are visible to it.
        final CalendarsExpandableAdapter expandableAdapter = new CalendarsExpandableAdapter(groupNames, groupIds,
                groupChildChecks, groupChildIds, groupChildNames,
                groupChildColors, loaderUris, this, calendarGroupList);
        calendarGroupList.setAdapter(expandableAdapter);

        // Expanding or collapsing a group resizes the lists so the outer scroll view holds all
        // rows.
        calendarGroupList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                updateListHeights(expandableAdapter);
            }
        });
        calendarGroupList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                updateListHeights(expandableAdapter);
            }
        });
        // Initial sizing, before any group has been expanded.
        updateListHeights(expandableAdapter);

        calendarGroupList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                //toggles the calendar's sync state
                setCalendarSynced(Long.parseLong((String)v.getTag()), !((CheckedTextView) v.findViewById(R.id.syncsettings2_calendarname_ctv)).isChecked());

                if(((CheckedTextView) v.findViewById(R.id.syncsettings2_calendarname_ctv)).isChecked()) {
                    ((CheckedTextView) v.findViewById(R.id.syncsettings2_calendarname_ctv)).setChecked(false);
                }
                else {
                    ((CheckedTextView) v.findViewById(R.id.syncsettings2_calendarname_ctv)).setChecked(true);
                }

                //changes to off IF set is empty

                HashSet<String> set = new HashSet<>();
                // setCalendarSynced saves with apply(), which updates the in-memory preferences at
                // once, so this read already sees the toggle.
                Set calFromIds = calendarPrefs.getStringSet("CalFromIds", set);

                // When no read-from calendar is left, sync is turned off, the "None" row (index 0
                // of checkedViews) becomes the write-to choice with CalId -1, and the write-to
                // list is disabled and dimmed.
                if(calFromIds.isEmpty()) {
                    syncStatePrefs.edit().putInt("isSynced", 0).commit();

                    ((CalendarsToAdapter)calendarToListView.getAdapter()).uncheckAll();
                    ((CalendarsToAdapter)calendarToListView.getAdapter()).checkedViews.get(0).setChecked(true); //AS THE DEFAULT OPTION
                    setSyncCalendarId(-1);
                    calendarToListView.setEnabled(false);
                    calendarToListView.setAlpha(0.5f);
                }
                else {
                    // With at least one read-from calendar, sync is on and the write-to list is
                    // usable again.
                    syncStatePrefs.edit().putInt("isSynced", 1).commit();
                    calendarToListView.setEnabled(true);
                    calendarToListView.setAlpha(1f);
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });

        getSupportLoaderManager().initLoader(0, Bundle.EMPTY, this);

    }

    //sizes both lists so that all of their rows are shown inside the scroll view
    public void updateListHeights(CalendarsExpandableAdapter adapter) {
        // Counts the children of every group, expanded or not. For example, 2 groups with 3 and 1
        // children at density 2.0 give 59 × 2 × 2 = 236px plus 38 × 2 × 4 = 304px, for a height of
        // 540px.
        int totalChildren = 0;
        for (int i = 0; i < adapter.getGroupCount(); i ++) {
            totalChildren+=adapter.getChildrenCount(i);
        }
        LinearLayout.LayoutParams fromParams = (LinearLayout.LayoutParams) calendarGroupList.getLayoutParams();

        float parentHeight = dpToPx(59) * adapter.getGroupCount();
        float childHeight = dpToPx(38) * totalChildren;
        fromParams.height = (int) (childHeight + parentHeight);

        LinearLayout.LayoutParams toParams = (LinearLayout.LayoutParams) calendarToListView.getLayoutParams();
        // The write-to list gets 52dp per row, the "None" row included.
        toParams.height = (int) (dpToPx(52) * calendarToListView.getCount());
    }

    //sets which calendar you want to sync
    protected void setSyncCalendarId(long calId) {
        // The id is narrowed to int; -1 for "None" stays -1. commit writes synchronously.
        calendarPrefs.edit().putInt("CalId", (int)calId).commit();
    }

    //adds / removes a calendar from the set of calendars to sync
    protected void setCalendarSynced(long id, boolean isToTurnOn) {
        HashSet<String> set = new HashSet<String>();
        // The preference's set is copied into a new set, because a set returned by getStringSet
        // must not be modified in place.
        Set<String> calFromIds = new HashSet<>();
        Set stringSet = calendarPrefs.getStringSet("CalFromIds", set);
        calFromIds.addAll(stringSet);
        Log.v("synccccc", "Set: " + stringSet + "\n" + "id: " + id + "\n" + "isToTurnOn: " + isToTurnOn);
        // A write happens only when membership changes; apply updates memory now and writes to
        // disk in the background.
        if(isToTurnOn) { //turn ON the calendar to sync from
            if(!calFromIds.contains(Long.toString(id))) {
                calFromIds.add(Long.toString(id));
                calendarPrefs.edit().putStringSet("CalFromIds", calFromIds).apply();
                Log.d("isToTurnOn", "TURN ON!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            }
        }
        else {
            if(calFromIds.contains(Long.toString(id))) {
                calFromIds.remove(Long.toString(id));
                calendarPrefs.edit().putStringSet("CalFromIds", calFromIds).apply();
                Log.d("isToTurnOn", "TURN OFF!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            }
        }
        Log.v("SETSET IN DIS METOD", stringSet.toString() + " sprefs: " + getSharedPreferences(calendarPrefsName, Context.MODE_PRIVATE).getStringSet("CalFromIds", null));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if(menuItem.getItemId() == android.R.id.home) {
            // When opened from the tutorial, up behaves like back; otherwise the activity just
            // finishes. Every menu item is reported as handled.
            if(isFromTutorial)
                super.onBackPressed();
            else
                this.finish();
        }

        return true;
    }

    public static float dpToPx(float dp) {
        // Uses the system display density, so 38dp at density 2.0 gives 76px.
        return (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
