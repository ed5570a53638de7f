/*
 * Each test gets a fresh Robolectric application and a newly registered calendar provider holding
 * five calendars, then drives the real screens: both sync settings screens, MainActivity's current
 * day page and its task editor. Results are checked in three places: the rows the lists show, the
 * two SharedPreferences files the choices go to, and the Events and Reminders rows read back
 * through the content resolver. Events are placed relative to the run's own today, so the tests
 * hold on any date and weekday.
 */
package com.nortenor;

import static com.nortenor.AppTestSupport.app;
import static com.nortenor.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.SystemClock;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Calendar sync against the calendar provider stand-in: the sync screens, a day page, a task. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {

    /**
     * Row ids of three of the calendars made in calendars(); the other two are only listed, never
     * chosen.
     */
    private long alice;
    private long work;
    private long bob;

    /**
     * The first account gets its own calendar, Work, Holidays and Birthdays; the second account
     * gets only its own. The first test's expected rows show the own calendar as Events and leave
     * Holidays and Birthdays out.
     */
    @Before
    public void calendars() {
        AppTestSupport.calendarProvider();
        alice = calendar("alice@gmail.com", "alice@gmail.com", "alice@gmail.com");
        work = calendar("alice@gmail.com", "Work", "w1@group.calendar.google.com");
        calendar("alice@gmail.com", "Holidays", "en.usa#holiday@group.v.calendar.google.com");
        calendar("alice@gmail.com", "Birthdays", "#contacts@group.v.calendar.google.com");
        bob = calendar("bob@example.com", "bob@example.com", "bob@example.com");
    }

    @Test
    public void syncScreenGroupsCalendarsAndStoresTheChoices() throws Exception {
        SyncSettingsActivity2 screen = Robolectric.buildActivity(SyncSettingsActivity2.class,
                new Intent(app(), SyncSettingsActivity2.class).putExtra("isFromTutorial", false)).setup().get();
        idle();
        ExpandableListView from = (ExpandableListView) screen.findViewById(R.id.syncsettings_calendartosyncfrom_xlv);
        ListView to = (ListView) screen.findViewById(R.id.syncsettings_calendartosyncto_lv);
        assertEquals(Arrays.asList("alice@gmail.com", "Events", "Work", "bob@example.com", "Events"), rowTexts(from));
        assertEquals(Arrays.asList("None", "alice@gmail.com", "Work", "bob@example.com"), rowTexts(to));
        // Up to 200 polls 10 ms apart, about two seconds of waiting, until the loader has filled
        // loaderUris.
        for (int i = 0; i < 200 && screen.loaderUris.isEmpty(); i++) { // the loader works off the main thread
            Thread.sleep(10);
            idle();
        }
        // The loader's entry: the first account and the URI of its four calendars.
        Cursor accountCalendars = app().getContentResolver().query(screen.loaderUris.get("alice@gmail.com"), null, null, null, null);
        assertEquals(4, accountCalendars.getCount());
        accountCalendars.close();

        // Rows are counted across groups: 0 is the first account's header, 1 is Events and 2 is
        // Work.
        click(from, 2); // tick Work
        // Ticking a source stores its id as a string in CalFromIds and turns isSynced on.
        assertEquals(Collections.singleton(Long.toString(work)), calendarPrefs().getStringSet("CalFromIds", null));
        assertEquals(1, syncPrefs().getInt("isSynced", 0));
        // In the write list, 0 is None, 1 is the first account and 2 is Work.
        click(to, 2); // write to Work
        assertEquals(work, calendarPrefs().getInt("CalId", -1));
        // Unticking the last source empties the set, turns sync off, resets CalId to -1 and ticks
        // None again.
        click(from, 2); // untick Work, the last one
        assertTrue(calendarPrefs().getStringSet("CalFromIds", null).isEmpty());
        assertEquals(0, syncPrefs().getInt("isSynced", 1));
        assertEquals(-1, calendarPrefs().getInt("CalId", 0));
        assertTrue(((CheckedTextView) to.getChildAt(0).findViewById(R.id.syncsettings2_calendarname_ctv)).isChecked());
    }

    @Test
    public void olderSyncScreenListsPrimaryCalendarsAndStoresTheSamePreferences() {
        SyncSettingsActivity screen = Robolectric.buildActivity(SyncSettingsActivity.class,
                new Intent(app(), SyncSettingsActivity.class).putExtra("isFromTutorial", false)).setup().get();
        idle();
        ListView from = (ListView) screen.findViewById(R.id.syncsettings_calendartosyncfrom_lv);
        ListView to = (ListView) screen.findViewById(R.id.syncsettings_calendartosyncto_lv);
        assertEquals(Arrays.asList("alice@gmail.com", "bob@example.com"), rowTexts(from));
        assertEquals(Arrays.asList("None", "alice@gmail.com", "bob@example.com"), rowTexts(to));

        // Sync saved as off: a finger on a source calendar changes nothing.
        View bobRow = from.getChildAt(1);
        int[] at = new int[2];
        bobRow.getLocationInWindow(at);
        // The tap goes through dispatchTouchEvent, 20 pixels inside the row's window position, as
        // a finger would, not through performItemClick.
        long down = SystemClock.uptimeMillis();
        AppTestSupport.finger(screen, MotionEvent.ACTION_DOWN, down, at[0] + 20, at[1] + 20);
        AppTestSupport.finger(screen, MotionEvent.ACTION_UP, down, at[0] + 20, at[1] + 20);
        idle();
        assertEquals(0, syncPrefs().getInt("isSynced", 0));
        assertTrue(calendarPrefs().getStringSet("CalFromIds", new HashSet<String>()).isEmpty());

        // The switch turns sync on; with it on, the same clicks store choices.
        screen.syncSwitch.performClick();
        assertEquals(1, syncPrefs().getInt("isSynced", 0));
        click(from, 1); // tick bob
        click(to, 2); // write to bob
        assertEquals(Collections.singleton(Long.toString(bob)), calendarPrefs().getStringSet("CalFromIds", null));
        assertEquals(bob, calendarPrefs().getInt("CalId", -1));
        screen.syncSwitch.performClick();
        assertEquals(0, syncPrefs().getInt("isSynced", 1));
        assertEquals(-1, calendarPrefs().getInt("CalId", 0));
    }

    @Test
    public void dayPageShowsTheChosenCalendarsEventsForItsDate() {
        // Only the first account's own calendar is chosen, with sync on.
        calendarPrefs().edit().putStringSet("CalFromIds", Collections.singleton(Long.toString(alice))).commit();
        syncPrefs().edit().putInt("isSynced", 1).commit();
        long dentist = event(alice, "Dentist", at(0, 10, 0), at(0, 11, 0), null);
        reminder(dentist, 30);
        ContentValues allDay = new ContentValues();
        allDay.put(Events.ALL_DAY, 1);
        // Left off the page, as the expected titles show: this all-day event, the Standup in the
        // unchosen Work calendar and tomorrow's event.
        event(alice, "Holiday", at(0, 0, 0), at(1, 0, 0), allDay);
        event(work, "Standup", at(0, 9, 0), at(0, 9, 30), null);
        event(alice, "Tomorrow", at(1, 10, 0), at(1, 11, 0), null);
        // Weekly on today's weekday from a week ago at 18:00, so one instance falls today.
        long yoga = recurring(alice, "Yoga", "FREQ=WEEKLY;BYDAY=" + weekday(0));

        Map<String, View> tasks = tasks(startMainDay());
        assertEquals(new HashSet<>(Arrays.asList("Dentist", "Yoga")), tasks.keySet());
        assertEquals(dentist, (long) (Long) tasks.get("Dentist").getTag(R.string.tag_id_from_sync));
        // The 30-minute reminder shows as progress 6, as in the task test below, where progress 6
        // stores 30 minutes.
        assertEquals(6, ((SeekBar) tasks.get("Dentist").findViewById(R.id.seekBar)).getProgress());
        assertEquals(yoga, (long) (Long) tasks.get("Yoga").getTag(R.string.tag_id_from_sync));
        // The instance keeps the rule's 18:00 start, shown in 12-hour form.
        assertEquals("06:00 PM", ((TextView) tasks.get("Yoga").findViewById(R.id.viewtaskbig_starttime_tv)).getText().toString());
    }

    @Test
    public void calendarRulesBecomeWeekdayDigitsOneForSundayAndBack() {
        syncPrefs().edit().putInt("isSynced", 1).commit(); // no CalFromIds: every calendar is read
        recurring(alice, "Daily", "FREQ=DAILY");
        recurring(work, "Pair", "FREQ=WEEKLY;BYDAY=" + weekday(1) + "," + weekday(0));
        recurring(alice, "Weekstart", "FREQ=WEEKLY;BYDAY=" + weekday(0) + ";WKST=" + weekday(3));
        DayFragment day = startMainDay();
        Map<String, View> tasks = tasks(day);
        // DAY_OF_WEEK uses the same numbering as the digits, 1 for Sunday.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Example: Saturday is 7, and 7 % 7 + 1 is 1, Sunday.
        int tomorrow = today % 7 + 1;
        assertEquals("1234567", tasks.get("Daily").getTag(R.string.tag_repeat_days));
        // Digits come back in ascending order whatever the rule's order; if today is Saturday the
        // result is "17".
        assertEquals("" + Math.min(today, tomorrow) + Math.max(today, tomorrow), tasks.get("Pair").getTag(R.string.tag_repeat_days));
        // WKST does not change the digits; only BYDAY's day counts.
        assertEquals("" + today, tasks.get("Weekstart").getTag(R.string.tag_repeat_days));
        // buildRRule accepts the digits in any order and writes BYDAY Sunday first, with WKST=SU:
        // 6, 4, 2 become MO,WE,FR.
        assertEquals("FREQ=DAILY;WKST=SU;BYDAY=MO,WE,FR", day.buildRRule("642"));
        assertEquals("FREQ=DAILY;WKST=SU;BYDAY=SU,SA", day.buildRRule("71"));
    }

    @Test
    public void taskCreatedOnADayGoesToTheWriteCalendarAndFollowsItsChanges() {
        // Reads from the first account's own calendar and writes new tasks to Work.
        calendarPrefs().edit().putStringSet("CalFromIds", Collections.singleton(Long.toString(alice)))
                .putInt("CalId", (int) work).commit();
        syncPrefs().edit().putInt("isSynced", 1).commit();
        DayFragment day = startMainDay();
        // A long press on the grid at 09:00, a title and a 15-minute alert; closing saves it.
        day.touchY = (DayFragment.topPaddingDp + 9 * 60 * 1.65f) * app().getResources().getDisplayMetrics().density;
        // The touchY just set is topPaddingDp plus 1.65 dp a minute: 09:00 is 540 minutes, which
        // is 891 dp below the padding, turned into pixels by the density.
        day.onLongClick(day.taskContainer);
        day.titleEdit.setText("Gym");
        // editSeekBar and dismissActionMode are static and reach the editor that the long press
        // opened.
        DayFragment.editSeekBar.setProgress(3);
        DayFragment.dismissActionMode();
        idle();
        long eventId = (Long) tasks(day).get("Gym").getTag(R.string.tag_id_from_sync);
        ContentValues event = eventRow(eventId);
        assertEquals(work, (long) event.getAsLong(Events.CALENDAR_ID));
        assertEquals("Gym", event.getAsString(Events.TITLE));
        // A new task lasts one hour: 3,600,000 ms between DTSTART and DTEND.
        assertEquals(60 * 60 * 1000L, event.getAsLong(Events.DTEND) - event.getAsLong(Events.DTSTART));
        assertEquals(TimeZone.getDefault().getID(), event.getAsString(Events.EVENT_TIMEZONE));
        assertEquals(15, reminderMinutes(eventId));

        // The same event id is read after the edit, so editing updates that row instead of making
        // a new one.
        openEdit(day, "Gym");
        day.titleEdit.setText("Gym class");
        day.onColorSelected("#4CAF50"); // the colour dialog's answer
        DayFragment.editSeekBar.setProgress(6);
        DayFragment.dismissActionMode();
        idle();
        assertEquals("Gym class", eventRow(eventId).getAsString(Events.TITLE));
        // The colour string becomes a full-alpha int, 0xFF4CAF50.
        assertEquals(0xFF4CAF50, (int) eventRow(eventId).getAsInteger(Events.EVENT_COLOR));
        assertEquals(30, reminderMinutes(eventId));

        // Marking the task done lowers the alpha to 0xFE, the done marker MoveToDrawerService
        // checks for, and the event's colour follows.
        tasks(day).get("Gym class").findViewById(R.id.viewtask_checkbox).performClick(); // done
        assertEquals(0xFE4CAF50, (int) eventRow(eventId).getAsInteger(Events.EVENT_COLOR));

        openEdit(day, "Gym class");
        // Deleting from the editor's menu removes the event row, so eventRow finds none.
        assertTrue(DayFragment.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0));
        assertEquals(null, eventRow(eventId));
    }

    @Test
    public void backFromTheSyncScreensTheMainScreenShowsTheNewChoice() {
        // Sync was never turned on here, so today's page leaves this event out at first.
        event(alice, "Dentist", at(0, 10, 0), at(0, 11, 0), null);
        MainActivity main = AppTestSupport.launchMain();
        idle();
        assertFalse(tasks(currentDay()).containsKey("Dentist"));

        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Each next screen is built from the intent its predecessor started, as the app would
        // launch it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.settings_sync_tv).performClick();
        ActivityController<SyncSettingsActivity2> sync = Robolectric.buildActivity(SyncSettingsActivity2.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        idle();
        // Row 1 is the first account's Events calendar; ticking a source also turns sync on, as
        // the first test shows.
        click((ListView) sync.get().findViewById(R.id.syncsettings_calendartosyncfrom_xlv), 1); // alice's Events
        // The sync screen is finished before back is pressed on settings, as when the user leaves
        // it.
        sync.pause().stop().destroy();
        settings.onBackPressed();
        idle();
        assertTrue(tasks(currentDay()).containsKey("Dentist"));
    }

    /**
     * Returns null when no row has the id, which the delete check depends on.
     */
    private static ContentValues eventRow(long id) {
        Cursor cursor = app().getContentResolver().query(ContentUris.withAppendedId(Events.CONTENT_URI, id),
                null, null, null, null);
        ContentValues row = null;
        if (cursor.moveToFirst()) {
            row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
        }
        cursor.close();
        return row;
    }

    private static int reminderMinutes(long event) {
        Cursor cursor = Reminders.query(app().getContentResolver(), event, new String[]{Reminders.MINUTES});
        // Exactly one reminder, so an edit must replace the reminder rather than add another.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        int minutes = cursor.getInt(0);
        cursor.close();
        return minutes;
    }

    /** Long press on a shown task and release: it opens as an edit view. */
    private static void openEdit(DayFragment day, String title) {
        View task = tasks(day).get(title).findViewById(R.id.viewtaskbig_main_layout);
        task.performLongClick();
        task.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 400, 0));
        idle();
    }

    private static DayFragment startMainDay() {
        AppTestSupport.launchMain();
        idle();
        return currentDay();
    }

    private static DayFragment currentDay() {
        // Reads MainActivity's static pager and adapter, so it sees whichever MainActivity last
        // set them.
        return (DayFragment) MainActivity.dayPagerAdapter.getFragment(MainActivity.dayPager.getCurrentItem());
    }

    /** The day page's task views by title. */
    private static Map<String, View> tasks(DayFragment day) {
        Map<String, View> tasks = new HashMap<>();
        for (int i = 0; i < day.taskContainer.getChildCount(); i++) {
            View title = day.taskContainer.getChildAt(i).findViewById(R.id.viewtaskbig_title_tv);
            // Children without a title view are skipped; if two tasks share a title, only the
            // later child is kept.
            if (title != null) {
                tasks.put(((TextView) title).getText().toString(), day.taskContainer.getChildAt(i));
            }
        }
        return tasks;
    }

    /** The rule's name of the weekday days from today. */
    private static String weekday(int days) {
        // Example: on a Friday DAY_OF_WEEK is 6, so weekday(1) gives index 6, SA, and weekday(3)
        // wraps to index 1, MO.
        int index = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + days) % 7;
        return "SUMOTUWETHFRSA".substring(2 * index, 2 * index + 2);
    }

    /** An hour at 18:00, from a week ago on, by the rule. */
    private static long recurring(long calendar, String title, String rrule) {
        ContentValues values = new ContentValues();
        // A recurring row gives its length as DURATION, one hour, and leaves DTEND null.
        values.put(Events.RRULE, rrule);
        values.put(Events.DURATION, "PT1H");
        return event(calendar, title, at(-7, 18, 0), null, values);
    }

    /** Today plus days, at hour:minute. */
    private static long at(int days, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        // Adding days rolls over month and year ends, so at(1, 0, 0) is the next midnight.
        time.add(Calendar.DAY_OF_MONTH, days);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    private static long event(long calendar, String title, long start, Long end, ContentValues more) {
        // A passed-in ContentValues is filled in place, so the caller's object changes too.
        ContentValues values = more == null ? new ContentValues() : more;
        values.put(Events.CALENDAR_ID, calendar);
        values.put(Events.TITLE, title);
        values.put(Events.DTSTART, start);
        values.put(Events.DTEND, end);
        return ContentUris.parseId(app().getContentResolver().insert(Events.CONTENT_URI, values));
    }

    private static void reminder(long event, int minutes) {
        ContentValues values = new ContentValues();
        values.put(Reminders.EVENT_ID, event);
        values.put(Reminders.MINUTES, minutes);
        app().getContentResolver().insert(Reminders.CONTENT_URI, values);
    }

    private static void click(ListView list, int position) {
        // getChildAt counts shown rows only, so the position must be on screen.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    private static SharedPreferences calendarPrefs() {
        return app().getSharedPreferences("calender_id_to_sync", 0);
    }

    private static SharedPreferences syncPrefs() {
        return app().getSharedPreferences("to_sync_or_not_to_sync_that_is_the_question", 0);
    }

    /** The calendar names shown by a list's rows. */
    private static List<String> rowTexts(ViewGroup list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // One id per row layout, covering the group headers and calendar rows of both sync
            // screens.
            for (int id : new int[]{R.id.sync_from_group_name_tv, R.id.syncsettings2_calendarname_ctv,
                    R.id.syncsettings_calendarname_ctv}) {
                View text = list.getChildAt(i).findViewById(id);
                if (text != null) {
                    texts.add(((TextView) text).getText().toString());
                }
            }
        }
        return texts;
    }

    private static long calendar(String account, String name, String owner) {
        ContentValues values = new ContentValues();
        // The five calendars differ only in account, display name and owner.
        values.put(Calendars.ACCOUNT_NAME, account);
        values.put(Calendars.ACCOUNT_TYPE, "com.google");
        values.put(Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(Calendars.OWNER_ACCOUNT, owner);
        values.put(Calendars.CALENDAR_COLOR, 0xFF3366CC);
        return ContentUris.parseId(app().getContentResolver().insert(Calendars.CONTENT_URI, values));
    }
}
