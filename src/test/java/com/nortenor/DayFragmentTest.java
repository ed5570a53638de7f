/*
 * Drives the day pages of MainActivity's pager under Robolectric and checks what they show, store
 * and schedule. Each test starts the activity, seeds the task database directly and swipes two
 * days on. It then reads the views, or plays touches and action-mode taps and lets the main looper
 * run before reading back database rows, scheduled AlarmService alarms and the snackbar. The
 * shared fields activity and date are set by start(), so every test calls it first, and ON_DATE
 * and the helpers read them afterwards. The later tests pin the rules behind those jobs:
 * time-to-margin conversion, 24-hour and dark layouts, weekday digits, and the done marker kept in
 * a colour's alpha.
 */
package com.nortenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/** The day screen (DayFragment) driven from MainActivity, then the rules its jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class DayFragmentTest {

    /**
     * Milliseconds in a day; alarm offsets and repeat intervals are divided by it so they can be
     * compared in whole days.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private MainActivity activity;
    private String date;
    /**
     * Reads the date field when applied, not when built, so it queries whatever date the latest
     * start() chose; the false argument is passed as it stands.
     */
    private final Function<TaskDatabase, Cursor> ON_DATE = db -> db.queryTasksForDate(date, false);

    // ---- jobs ----

    @Test
    public void pageShowsItsDatesTasksAndItsWeekdaysRepeatingTasks() {
        start();
        store("Dentist", date, "09:00 AM", "10:00 AM", Color.BLUE);
        // Elsewhen sits one page beyond date and Never on the weekday after date's (weekday % 7 +
        // 1 turns Saturday 7 into Sunday 1), so neither may show on date's page.
        store("Elsewhen", DayFragment.dateList.get(MainActivity.dayPager.getCurrentItem() + 3), "09:00 AM", "10:00 AM", Color.BLUE);
        storeRepeat("Run", "" + weekday(date), "07:00 AM", "07:30 AM");
        storeRepeat("Never", "" + (weekday(date) % 7 + 1), "07:00 AM", "07:30 AM");
        DayFragment page = swipe();

        // Order is the container's child order: the one-off Dentist comes before Run although Run
        // starts earlier, at 07:00.
        assertEquals(Arrays.asList("Dentist", "Run"), titles(page));
        View dentist = task(page, "Dentist");
        assertEquals("09:00 AM", text(dentist, R.id.viewtaskbig_starttime_tv));
        assertEquals("10:00 AM", text(dentist, R.id.viewtaskbig_finishtime_tv));
        // Each hour is 99 dp below a 24.75 dp top offset, so 09:00 starts at 24.75 + 9 × 99 =
        // 915.75 dp.
        assertEquals((int) DayFragment.dpToPx(24.75f + 9 * 99), dentist.getTop());
        assertEquals(Color.BLUE, ((android.graphics.drawable.ColorDrawable) dentist.getBackground()).getColor());
        // This label exists only in the 12-hour layout; the 24-hour test expects it to be absent.
        assertNotNull(page.rootView.findViewById(R.id.am_am12_text));
    }

    @Test
    public void todaysTimeMarkerFollowsTheClockUntilItsPageIsDestroyed() {
        start();
        // Page offset 0 is today's page, whose greyness height follows the current time.
        View greyness = shown(0).rootView.findViewById(R.id.pagerfragment_greyness_layout);
        int height = greyness.getLayoutParams().height;
        ShadowSystemClock.advanceBy(1, TimeUnit.HOURS);
        // Running the looper past a full minute lets the page's periodic update fire after the
        // clock jump.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(height != greyness.getLayoutParams().height);

        // Jumping five pages without animation takes today's page out of the live set, while
        // greyness still refers to its old view.
        MainActivity.dayPager.setCurrentItem(MainActivity.dayPager.getCurrentItem() + 5, false);
        AppTestSupport.idle();
        height = greyness.getLayoutParams().height;
        ShadowSystemClock.advanceBy(1, TimeUnit.HOURS);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(height, greyness.getLayoutParams().height); // the gone page's timer has stopped
    }

    @Test
    public void longPressTitleAndEndCreateTaskWithAlarmAndSnackbar() {
        start();
        DayFragment page = swipe();
        // swipe() starts a smooth scroll; computeScroll is driven by hand each 16 ms frame so the
        // pager reaches its final offset before window coordinates are taken.
        for (int frame = 0; frame < 40; frame++) { // the pages slide into place
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            MainActivity.dayPager.computeScroll();
        }
        // through the window: a long press at 14:30, the finger dragged to 15:00; the block follows it
        page.scrollView.scrollTo(0, (int) DayFragment.dpToPx(13 * 99));
        int[] at = new int[2];
        // The container's window location already includes the scroll, so adding the content
        // offset of 14:30 (24.75 + 14.5 × 99 dp) lands on that row on screen.
        page.taskContainer.getLocationInWindow(at);
        float x = at[0] + DayFragment.dpToPx(200);
        float y = at[1] + DayFragment.dpToPx(24.75f + 14.5f * 99);
        long down = SystemClock.uptimeMillis();
        AppTestSupport.finger(activity, MotionEvent.ACTION_DOWN, down, x, y);
        // Holding one second passes the long-press timeout.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // As pressGrid's press at 09:30 gives 09:00–10:00, this press at 14:30 gives 14:00–15:00,
        // and 49.5 dp is half an hour at 99 dp per hour, so the block ends at 14:30–15:30, the row
        // expected below.
        AppTestSupport.slide(activity, down, x, y, y + DayFragment.dpToPx(49.5f));
        AppTestSupport.finger(activity, MotionEvent.ACTION_UP, down, x, y + DayFragment.dpToPx(49.5f));
        page.titleEdit.setText("Gym");
        // Closing the action mode is what saves the new task, shows the snackbar and schedules its
        // reminder.
        DayFragment.dismissActionMode();

        assertEquals(activity.getString(R.string.main_bottom_create_task), snackbar()[0].getText().toString());
        AppTestSupport.idle();
        // Columns 1 to 5 hold title, date, start, end and reminder minutes; this first row gets id
        // 1.
        assertEquals(Arrays.asList("Gym|" + date + "|02:30 PM|03:30 PM|0"), rows(ON_DATE, 1, 2, 3, 4, 5));
        assertEquals(Arrays.asList("Gym"), titles(page));
        ScheduledAlarm alarm = alarms().get(0);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // The alarm intent carries the row id, title and reminder minutes, and with a reminder of
        // 0 it fires at the start time.
        assertEquals(1, intent.getIntExtra("ID", 0));
        assertEquals("Gym", intent.getStringExtra("TASK_TITLE"));
        assertEquals(0, intent.getIntExtra("IN_HOW_MANY", -1));
        assertEquals(millis(date, "02:30 PM"), alarm.triggerAtTime);
    }

    @Test
    public void movingDraggingHandlesAndRenamingUpdateTheRow() {
        start();
        store("Dentist", date, "09:00 AM", "10:00 AM", Color.BLUE);
        DayFragment page = swipe();
        View dentist = task(page, "Dentist");

        hold(dentist);
        // The drag offset is in the task's own coordinates; only the resulting start, 09:30 AM, is
        // pinned here.
        touch(dentist, MotionEvent.ACTION_MOVE, 200, dentist.getHeight() / 2f + DayFragment.dpToPx(247.5f));
        touch(dentist, MotionEvent.ACTION_UP, 200, dentist.getHeight() / 2f + DayFragment.dpToPx(247.5f));
        assertEquals("09:30 AM", page.startTimeView.getText().toString());
        // Each handle is moved 123.75 dp, one and a quarter hours, up and then down; the combined
        // outcome is the 09:15–10:45 row checked at the end.
        touch(page.editDragUpHandle, MotionEvent.ACTION_MOVE, 0, -DayFragment.dpToPx(123.75f));
        touch(page.editDragUpHandle, MotionEvent.ACTION_UP, 0, 0);
        touch(page.editDragDownHandle, MotionEvent.ACTION_MOVE, 0, DayFragment.dpToPx(123.75f));
        touch(page.editDragDownHandle, MotionEvent.ACTION_UP, 0, 0);
        page.titleEdit.setText("Dentist again");
        DayFragment.dismissActionMode();
        AppTestSupport.idle();

        assertEquals(Arrays.asList("Dentist again|" + date + "|09:15 AM|10:45 AM|0"), rows(ON_DATE, 1, 2, 3, 4, 5));
    }

    @Test
    public void reminderBarSetsFiveMinutesPerStep() {
        start();
        store("Dentist", date, "09:00 AM", "10:00 AM", Color.BLUE);
        DayFragment page = swipe();
        open(task(page, "Dentist"));
        AppTestSupport.idle();

        VerticalSeekBar bar = DayFragment.editSeekBar;
        Rect thumb = bar.getThumb().getBounds();
        // A touch point 2.5 steps above the bar's bottom; progress counts up from the bottom and
        // this lands on 3.
        float y = bar.getHeight() * (bar.getMax() - 2.5f) / bar.getMax();
        // The bar is vertical, so x and y are swapped against the thumb's bounds and y is mirrored
        // against the height.
        touch(bar, MotionEvent.ACTION_DOWN, thumb.centerY(), bar.getHeight() - thumb.centerX());
        touch(bar, MotionEvent.ACTION_MOVE, thumb.centerY(), y);
        touch(bar, MotionEvent.ACTION_UP, thumb.centerY(), y);
        assertEquals(3, bar.getProgress());
        DayFragment.dismissActionMode();
        AppTestSupport.idle();

        // 3 steps × 5 minutes gives a 15-minute reminder, so the alarm moves from 09:00 to 08:45.
        assertEquals(Arrays.asList("Dentist|" + date + "|09:00 AM|10:00 AM|15"), rows(ON_DATE, 1, 2, 3, 4, 5));
        assertEquals(millis(date, "08:45 AM"), alarms().get(0).triggerAtTime);
    }

    @Test
    public void paintActionSavesThePickedColour() {
        start();
        store("Dentist", date, "09:00 AM", "10:00 AM", Color.BLUE);
        DayFragment page = swipe();
        open(task(page, "Dentist"));
        // Editing an existing one-off task offers no repeat item.
        assertNull(DayFragment.actionMode.getMenu().findItem(R.id.action_repeat));

        action(R.id.action_paint);
        // The third circle maps to index 2 of standard_colors.
        dialog("colors").findViewById(R.id.colorselectionpopup_circle3_rl).performClick();
        DayFragment.dismissActionMode();
        AppTestSupport.idle();

        int picked = Color.parseColor(activity.getResources().getStringArray(R.array.standard_colors)[2]);
        // Column 6 holds the colour as a signed int string.
        assertEquals(Arrays.asList(String.valueOf(picked)), rows(ON_DATE, 6));
    }

    @Test
    public void repeatActionSavesWeekdaysShowsThemAndSetsWeeklyAlarms() {
        // Stored before start() so the activity has repeating enabled from its first page.
        AppTestSupport.app().getSharedPreferences("isRepeatOnAccomplish", 0).edit().putBoolean("isRepeatOn", true).commit();
        start();
        DayFragment page = swipe();
        // next is the weekday digit after date's, wrapping Saturday 7 to Sunday 1.
        int next = weekday(date) % 7 + 1;
        pressGrid(page);
        page.titleEdit.setText("Run");

        action(R.id.action_repeat);
        AlertDialog dialog = (AlertDialog) dialog("repeat");
        // List positions are digit − 1, Sunday first, and the new task's own weekday comes
        // pre-checked.
        assertTrue(dialog.getListView().isItemChecked(weekday(date) - 1));
        dialog.getListView().performItemClick(null, next - 1, next - 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        DayFragment.dismissActionMode();
        AppTestSupport.idle();

        // The days column stores digits in ascending order, so Saturday 7 plus Sunday 1 is saved
        // as "17".
        String expected = weekday(date) < next ? weekday(date) + "" + next : next + "" + weekday(date);
        assertEquals(Arrays.asList("Run|" + expected + "|09:00 AM|10:00 AM|0"), rows(TaskDatabase::queryAllRepeatTasks, 1, 2, 3, 4, 5));
        List<String> alarms = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            // Each alarm is reduced to its request code, its first firing counted in days from
            // 09:00 on date, and its interval in days.
            alarms.add(shadowOf(alarm.operation).getRequestCode() + " in " + (alarm.triggerAtTime - millis(date, "09:00 AM")) / DAY
                    + " days, every " + alarm.interval / DAY);
        }
        // One weekly alarm per weekday, with request code "10000" followed by the digit; the next
        // weekday fires one day after date even when it wraps to Sunday.
        List<String> expectedAlarms = Arrays.asList("10000" + weekday(date) + " in 0 days, every 7", "10000" + next + " in 1 days, every 7");
        // Both lists are sorted because the order of scheduling is not asserted.
        Collections.sort(alarms);
        Collections.sort(expectedAlarms);
        assertEquals(expectedAlarms, alarms);
        // The page before date falls on a weekday not chosen, so it stays empty while date's page
        // and the next one show Run.
        assertEquals(Arrays.asList(), titles(shown(-1)));
        assertEquals(Arrays.asList("Run"), titles(shown(0)));
        assertEquals(Arrays.asList("Run"), titles(shown(1)));

        open(task(shown(0), "Run"));
        // Deleting the repeating task clears its row and both of its weekly alarms.
        action(R.id.action_delete);
        assertEquals(Arrays.asList(), rows(TaskDatabase::queryAllRepeatTasks, 0));
        assertEquals(0, alarms().size());
    }

    @Test
    public void deleteActionRemovesRowAlarmAndView() {
        start();
        DayFragment page = swipe();
        create(page, "Gym");
        AppTestSupport.idle();
        assertEquals(1, alarms().size());

        open(task(page, "Gym"));
        action(R.id.action_delete);

        assertEquals(Arrays.asList(), rows(ON_DATE, 0));
        assertEquals(0, alarms().size());
        assertEquals(Arrays.asList(), titles(page));
        assertEquals(0, page.taskContainer.getChildCount());
    }

    @Test
    public void doneCheckboxMarksAlpha254CancelsAlarmAndSharesUncheckRestores() {
        start();
        DayFragment page = swipe();
        create(page, "Gym");
        AppTestSupport.idle();
        int accent = Color.parseColor(DayFragment.defaultColorHex);
        CheckBox done = (CheckBox) task(page, "Gym").findViewById(R.id.viewtask_checkbox);

        // Checking saves the colour with alpha 254, which marks the task done, and cancels its
        // reminder.
        done.performClick();
        assertEquals(Arrays.asList(String.valueOf(Color.argb(254, Color.red(accent), Color.green(accent), Color.blue(accent)))),
                rows(ON_DATE, 6));
        assertEquals(0, alarms().size());
        TextView[] bar = snackbar();
        assertEquals(activity.getString(R.string.main_bottom_done_task), bar[0].getText().toString());
        // Registers an activity for a plain-text ACTION_SEND so the snackbar's share action has
        // something to resolve to.
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "share.app";
        share.activityInfo.name = "Share";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), share);
        // bar[1] is the snackbar's action; the shared text quotes the title.
        bar[1].performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("\"Gym\""));

        // Unchecking writes back full alpha and reschedules the reminder.
        done.performClick();
        assertEquals(Arrays.asList(String.valueOf(accent)), rows(ON_DATE, 6));
        assertEquals(1, alarms().size());
    }

    @Test
    public void droppingIntoTheCornerMovesOneOffAndRepeatingTasksToTheDrawer() {
        start();
        store("Dentist", date, "09:00 AM", "10:00 AM", Color.BLUE);
        storeRepeat("Run", weekday(date) + "", "01:00 PM", "01:30 PM");
        DayFragment page = swipe();

        for (String title : new String[]{"Dentist", "Run"}) {
            View task = task(page, title);
            hold(task);
            // (10, 10) is the drop corner; moving there, out and back exercises both states before
            // the final drop.
            touch(task, MotionEvent.ACTION_MOVE, 10, 10);
            // Leaving the corner brings back the dragged task's own reminder bar.
            touch(task, MotionEvent.ACTION_MOVE, 400, 400);
            // The bar's current animation being notificationDarkness shows the bar was brought
            // back.
            assertEquals(page.notificationDarkness, ((View) task.getParent()).findViewById(R.id.seekBar).getAnimation());
            touch(task, MotionEvent.ACTION_MOVE, 10, 10);
            touch(task, MotionEvent.ACTION_UP, 10, 10);
        }
        AppTestSupport.idle();

        // Drawer rows keep the title in column 1 and duration minutes in column 3: 13:00–13:30
        // gives 30 and 09:00–10:00 gives 60.
        assertEquals(Arrays.asList("Run|30", "Dentist|60"), rows(TaskDatabase::queryDrawerTasks, 1, 3));
        assertEquals(Arrays.asList(), rows(ON_DATE, 0));
        assertEquals(Arrays.asList(), rows(TaskDatabase::queryAllRepeatTasks, 0));
        assertEquals(Arrays.asList(), titles(page));
    }

    @Test
    public void changingPageEndsAndSavesTheOpenEdit() {
        start();
        DayFragment page = swipe();
        pressGrid(page);
        page.titleEdit.setText("Gym");

        // A smooth page change; idling lets the pager settle and end the open edit.
        MainActivity.dayPager.setCurrentItem(MainActivity.dayPager.getCurrentItem() + 1);
        AppTestSupport.idle();

        // Ending the edit clears the static action mode.
        assertNull(DayFragment.actionMode);
        assertEquals(Arrays.asList("Gym|" + date + "|09:00 AM|10:00 AM|0"), rows(ON_DATE, 1, 2, 3, 4, 5));
    }

    // ---- rules ----

    @Test
    public void timesAndMarginsConvertBothWays() {
        start();
        // Pixels per dp at xxhdpi, the density the class's @Config sets.
        float d = DayFragment.dpToPx(1);
        // margins[0] is the top, 24.75 + 9 × 99 = 915.75 dp; margins[1] is counted up from the
        // bottom of the 24-hour day, 24.75 + 14 × 99 = 1410.75 dp.
        int[] margins = DayFragment.timeRangeToMargins("09:00 AM", "10:00 AM");
        assertEquals((int) (915.75f * d), margins[0]);
        assertEquals((int) (1410.75f * d), margins[1]);
        // The inverse is given margins 8 dp smaller and returns the same times.
        assertEquals(Arrays.asList("09:00 AM", "10:00 AM"),
                Arrays.asList(DayFragment.marginsToTimeStrings(margins[0] - (int) (8 * d), margins[1] - (int) (8 * d))));
        margins = DayFragment.timeRangeToMargins("11:30 PM", "12:00 AM");
        // An end of 12:00 AM is the end of the day, leaving only the 24.75 dp offset below it.
        assertEquals((int) (24.75f * d), margins[1]);
        assertEquals(Arrays.asList("11:30 PM", "12:00 AM"),
                Arrays.asList(DayFragment.marginsToTimeStrings(margins[0] - (int) (8 * d), margins[1] - (int) (8 * d))));
    }

    @Test
    public void twentyFourHourAndDarkSettingsPickTheirLayouts() {
        // Both settings are stored before start() so the first pages are built with them.
        AppTestSupport.app().getSharedPreferences("is24Format", 0).edit().putBoolean("is24Format", true).commit();
        AppTestSupport.app().getSharedPreferences(ThemeHelper.themePreferencesName, 0).edit().putBoolean("isDarkThemeOn", true).commit();
        start();
        store("Lunch", date, "01:00 PM", "01:10 PM", Color.BLUE);
        store("Dentist", date, "09:00 AM", "10:00 AM", Color.BLUE);
        DayFragment page = swipe();

        assertNull(page.rootView.findViewById(R.id.am_am12_text));
        View dentist = task(page, "Dentist");
        assertEquals("09:00", text(dentist, R.id.viewtaskbig_starttime_tv));
        // In the dark layout the colour is on a strip, not on the whole background.
        assertEquals(Color.BLUE, ((android.graphics.drawable.ColorDrawable) dentist.findViewById(R.id.task_color_strip).getBackground()).getColor());
        assertEquals("13:00", text(task(page, "Lunch"), R.id.viewtaskbig_starttime_tv));
        open(dentist);
        assertEquals("09:00", page.startTimeView.getText().toString());
        // The tag keeps the 12-hour string while the view shows the 24-hour one.
        assertEquals("09:00 AM", page.startTimeView.getTag());
    }

    @Test
    public void weekdayDigitsRunFromSundayAndTheLastPageShowsItsOwnDate() {
        start();
        for (int digit = 1; digit <= 7; digit++) {
            // Each repeating task is titled with its own weekday digit, so a title names the day
            // it should appear on.
            storeRepeat("" + digit, "" + digit, "07:00 AM", "07:30 AM");
        }
        int last = MainActivity.dayPagerAdapter.getCount() - 1;
        MainActivity.dayPager.setCurrentItem(last, false);
        AppTestSupport.idle();

        DayFragment lastPage = (DayFragment) MainActivity.dayPagerAdapter.getFragment(last);
        // The last page's selectedDate must format to its own entry in dateList.
        assertEquals(DayFragment.dateList.get(last), DayFragment.dateFormat.format(lastPage.selectedDate));
        assertEquals(Arrays.asList("" + weekday(DayFragment.dateList.get(last))), titles(lastPage));
        // Its neighbour shows its own weekday's task, not the last page's.
        assertEquals(Arrays.asList("" + weekday(DayFragment.dateList.get(last - 1))),
                titles((DayFragment) MainActivity.dayPagerAdapter.getFragment(last - 1)));
        lastPage.taskContainer.removeAllViews();
        // Called with 0 on a cleared container, it loads the digit-1 task, Sunday's.
        lastPage.loadRepeatTasks(0);
        assertEquals(Arrays.asList("1"), titles(lastPage));
    }

    @Test
    public void storedAlpha254ShowsTheTaskDoneAndEditingItKeepsItsOwnColour() {
        start();
        // Alpha 254 marks a stored task as done.
        store("Gym", date, "09:00 AM", "10:00 AM", Color.argb(254, 0, 0, 255));
        store("Dentist", date, "11:00 AM", "12:00 PM", Color.BLUE);
        DayFragment page = swipe();

        assertTrue(((CheckBox) task(page, "Gym").findViewById(R.id.viewtask_checkbox)).isChecked());
        assertTrue(!((CheckBox) task(page, "Dentist").findViewById(R.id.viewtask_checkbox)).isChecked());
        open(task(page, "Gym"));
        DayFragment.dismissActionMode();
        AppTestSupport.idle();
        // After opening and closing Gym's edit, both rows hold full-alpha blue: Gym keeps its RGB
        // while its alpha returns to 255.
        assertEquals(Arrays.asList(Color.BLUE + "", Color.BLUE + ""), rows(ON_DATE, 6));
    }

    // ---- steps ----

    /** The main screen; date is the page two days on, not built yet. */
    private void start() {
        // actionMode is static and outlives each test's activity, so it is cleared before a new
        // activity starts.
        DayFragment.actionMode = null;
        activity = AppTestSupport.startMain();
        // Two pages on from the first page shown, so it is not built until swipe().
        date = DayFragment.dateList.get(MainActivity.dayPager.getCurrentItem() + 2);
    }

    /** Swipes two days on and returns that page. */
    private DayFragment swipe() {
        // setCurrentItem with one argument scrolls smoothly; idling runs the animation and builds
        // the page.
        MainActivity.dayPager.setCurrentItem(MainActivity.dayPager.getCurrentItem() + 2);
        AppTestSupport.idle();
        return shown(0);
    }

    /** Taps an item of the open edit's action mode. */
    private static void action(int id) {
        // Runs the menu item as a tap would; idling lets posted work and dialogs appear.
        DayFragment.actionMode.getMenu().performIdentifierAction(id, 0);
        AppTestSupport.idle();
    }

    private android.app.Dialog dialog(String tag) {
        // Throws if no dialog fragment with this tag is showing.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The live page this many pages from the current one. */
    private static DayFragment shown(int offset) {
        // Null when the adapter holds no fragment at that position.
        return (DayFragment) MainActivity.dayPagerAdapter.getFragment(MainActivity.dayPager.getCurrentItem() + offset);
    }

    private static void touch(View v, int action, float x, float y) {
        // Dispatched straight to v, so x and y are in v's own coordinates; the down and event
        // times are 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Presses v at its middle until the long press fires. */
    private static void hold(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 200, v.getHeight() / 2f);
        // One second passes the long-press timeout, so the long press fires before the caller
        // releases.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Opens a shown task for editing: long press and release in place. */
    private static void open(View task) {
        hold(task);
        // Releasing at the same point means no move happens.
        touch(task, MotionEvent.ACTION_UP, 200, task.getHeight() / 2f);
    }

    /** Long press on the empty grid at 09:30, release: a new 09:00-10:00 edit view. */
    private static void pressGrid(DayFragment page) {
        // 24.75 + 9.5 × 99 dp is 09:30 on the grid; the press creates the 09:00–10:00 block around
        // it.
        float y = DayFragment.dpToPx(24.75f + 9.5f * 99);
        touch(page.taskContainer, MotionEvent.ACTION_DOWN, 200, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(page.taskContainer, MotionEvent.ACTION_UP, 200, y);
    }

    private static void create(DayFragment page, String title) {
        pressGrid(page);
        page.titleEdit.setText(title);
        // Closing the action mode saves the new task and schedules its reminder.
        DayFragment.dismissActionMode();
    }

    private static void store(String title, String date, String start, String end, int color) {
        TaskDatabase db = new TaskDatabase(AppTestSupport.app()).open();
        // Reminder 0; the trailing -1 is passed as it stands.
        db.insertTask(title, date, start, end, 0, color, -1);
        db.close();
    }

    private static void storeRepeat(String title, String days, String start, String end) {
        TaskDatabase db = new TaskDatabase(AppTestSupport.app()).open();
        // Always blue with no reminder; days is a string of weekday digits.
        db.insertRepeatTask(title, days, start, end, 0, Color.BLUE, -1);
        db.close();
    }

    /** The given columns of each row, joined by "|". */
    private static List<String> rows(Function<TaskDatabase, Cursor> query, int... columns) {
        TaskDatabase db = new TaskDatabase(AppTestSupport.app()).open();
        Cursor cursor = query.apply(db);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            String[] row = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = cursor.getString(columns[i]);
            }
            rows.add(String.join("|", row));
        }
        cursor.close();
        db.close();
        return rows;
    }

    /** The reminder alarms (AlarmService) now scheduled. */
    private static List<ScheduledAlarm> alarms() {
        List<ScheduledAlarm> alarms = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) AppTestSupport.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Only alarms aimed at AlarmService count, so other alarms the app schedules are
            // ignored.
            if (AlarmService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    /** Message and action of the snackbar showing now. */
    private TextView[] snackbar() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The snackbar is taken as the content view's last child, with the message first and the
        // action second.
        LinearLayout bar = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
        TextView[] views = new TextView[bar.getChildCount()];
        for (int i = 0; i < views.length; i++) {
            views[i] = (TextView) bar.getChildAt(i);
        }
        return views;
    }

    private static List<String> titles(DayFragment page) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < page.taskContainer.getChildCount(); i++) {
            // Children without a title view are skipped, so only task views are listed.
            TextView title = (TextView) page.taskContainer.getChildAt(i).findViewById(R.id.viewtaskbig_title_tv);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The shown task (its inner layout) with this title. */
    private static View task(DayFragment page, String title) {
        for (int i = 0; i < page.taskContainer.getChildCount(); i++) {
            // Returns the inner layout, which the tests' touches and checkbox lookups use.
            View task = page.taskContainer.getChildAt(i).findViewById(R.id.viewtaskbig_main_layout);
            if (task != null && title.equals(text(task, R.id.viewtaskbig_title_tv))) {
                return task;
            }
        }
        // Fails the test when no shown task has this title.
        throw new AssertionError("no task " + title);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Weekday digit of a d.M.yyyy date: 1 = Sunday ... 7 = Saturday. */
    private static int weekday(String date) {
        Calendar calendar = Calendar.getInstance();
        // Noon keeps the instant well inside the day; DAY_OF_WEEK runs from 1 for Sunday to 7.
        calendar.setTimeInMillis(millis(date, "12:00 PM"));
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    private static long millis(String date, String time) {
        try {
            // Locale.US lets the AM/PM marker parse whatever the default locale; time comes before
            // date, matching the pattern.
            return new SimpleDateFormat("hh:mm a d.M.yyyy", Locale.US).parse(time + " " + date).getTime();
        } catch (java.text.ParseException e) {
            // A malformed time or date fails the test rather than forcing callers to catch.
            throw new AssertionError(e);
        }
    }
}
