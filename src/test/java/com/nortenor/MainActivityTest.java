/*
 * Drives the main screen under Robolectric as a user would. Each test launches MainActivity
 * through start, which registers the calendar provider and stores the launch count. It then works
 * the screen through its static views (the pager, the drawer list, the input field and the tips)
 * and checks what shows. Helpers turn gestures into real touch events or into frame-by-frame time,
 * so the drawer slide and the drags run as on a device. MainActivity and DayFragment keep their
 * tips and action mode in static fields, so every test first clears them. The default time zone is
 * restored afterwards because one test changes it.
 */
package com.nortenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTipView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The main screen's jobs, driven as a user would, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The default zone as it was when the test instance was built, so restoreZone can undo the
     * time-zone change made by the date-change test.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Kept so restart and the date-change test can move the same activity through its lifecycle.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void resetTips() {
        // These tips and the action mode are static, so without this a tip set in one test would
        // still be set when the next test's checks read it.
        MainActivity.drawerTip = MainActivity.dragTip = MainActivity.dateTip = null;
        MainActivity.dayTip = MainActivity.dayBubbleTip = null;
        DayFragment.actionMode = null;
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Launches the main screen; boots is the stored numOfBoot (null: first launch). */
    private MainActivity start(Integer boots, Intent intent) {
        // Registered before the activity is built, because setup runs the whole create, start and
        // resume sequence at once.
        AppTestSupport.calendarProvider();
        if (boots != null) {
            // With boots null nothing is written, so the preference is absent as on a first
            // launch. commit makes the write complete before the activity reads it.
            AppTestSupport.app().getSharedPreferences("numOfBootFile", 0).edit().putInt("numOfBoot", boots).commit();
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs whatever setup posted to the main looper before the test inspects views.
        AppTestSupport.idle();
        return controller.get();
    }

    private MainActivity restart() {
        // The old activity is fully destroyed first. Its stored preferences remain, so the new
        // instance starts as the next launch. It is built without an intent, so no widget extra
        // carries over.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppTestSupport.idle();
        return controller.get();
    }

    /** Lets time pass frame by frame, so the drawer's slide runs as on screen. */
    private static void run(MainActivity a, int ms) {
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        // One 50 ms tick per pass, so there is one tick more than ms/50: run(a, 500) advances 550
        // ms in 11 ticks. Calling computeScroll each tick lets the drawer's scroller step as a
        // drawing pass would.
        for (int t = 0; t <= ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        // Runs anything posted when the slide ended.
        AppTestSupport.idle();
    }

    private static boolean drawerOpen(MainActivity a) {
        return ((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(8388611);
    }

    private static void add(String title) {
        MainActivity.itemEditText.setText(title);
        // The keyboard's done action is the path under test here. addItemButton is the other way
        // in, and the add test uses it directly.
        MainActivity.itemEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppTestSupport.idle();
    }

    private static List<String> titles(MainActivity a) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < a.listAdapter.getCount(); i++) {
            // Column 1 of each adapter row holds the item title.
            titles.add(((Cursor) a.listAdapter.getItem(i)).getString(1));
        }
        return titles;
    }

    /** The row view shown at list position i (after the header). */
    private static View row(int i) {
        // getChildAt counts only the views on screen, so i is a list position only while the list
        // is scrolled to its top, as it is in these short lists.
        return MainActivity.drawerList.getChildAt(MainActivity.drawerList.getHeaderViewsCount() + i);
    }

    /** Opens row i's menu with its more button and picks an item. */
    private static void pickFromRowMenu(int i, int itemId) {
        row(i).findViewById(R.id.drawer_listitem_more_iv).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item listener is called straight through the shadow, the same as a tap on that menu
        // entry.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    private static String text(ToolTipView tip) {
        return ((TextView) tip.findViewById(com.nhaarman.supertooltips.R.id.tooltip_contenttv)).getText().toString();
    }

    private static String title(MainActivity a) {
        return a.dayTitleText.getText().toString();
    }

    private static Calendar today(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, plusDays);
        return c;
    }

    /** Today plus some days, in a date pattern such as "M.d". */
    private static String day(int plusDays, String pattern) {
        // Locale.US keeps weekday names in the English form the titles use, whatever the test's
        // locale.
        return new SimpleDateFormat(pattern, Locale.US).format(today(plusDays).getTime());
    }

    @Test
    public void startsOnTodayAndTheTodayButtonTakesThePagerBack() {
        // Page todayPage is today; the pages on either side are the days before and after it.
        MainActivity a = start(1, null);
        assertEquals("Today", title(a));
        assertEquals(day(0, "M.d"), a.dateText.getText().toString());
        // The today button is hidden while today is on screen and appears on any other page.
        assertEquals(View.INVISIBLE, a.todayButton.getVisibility());

        MainActivity.dayPager.setCurrentItem(a.todayPage + 1);
        assertEquals("Tomorrow", title(a));
        assertEquals(View.VISIBLE, a.todayButton.getVisibility());

        a.todayButton.performClick();
        AppTestSupport.idle();
        assertEquals(a.todayPage, MainActivity.dayPager.getCurrentItem());
        assertEquals("Today", title(a));
        assertEquals(View.INVISIBLE, a.todayButton.getVisibility());
    }

    @Test
    public void dateTitlesNameYesterdayAndOtherDaysByWeekday() {
        MainActivity a = start(1, null);
        MainActivity.dayPager.setCurrentItem(a.todayPage - 1);
        assertEquals("Yesterday", title(a));
        MainActivity.dayPager.setCurrentItem(a.todayPage + 2);
        assertEquals(day(2, "EEEE"), title(a));
        assertEquals(day(2, "M.d"), a.dateText.getText().toString());
        // Turning the pager also moves the calendar panel's selection to that day.
        assertEquals(CalendarDay.from(today(2)), a.calendarView.getSelectedDate());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void dayFirstLocalesShowTheDayBeforeTheMonth() {
        MainActivity a = start(1, null);
        // Under a German locale the short date puts the day first: d.M instead of M.d.
        assertEquals(day(0, "d.M"), a.dateText.getText().toString());
    }

    @Test
    public void drawerAddPutsTheNewItemOnTopAndCountsIt() {
        MainActivity a = start(1, null);
        // With no items the badge shows the check and an empty count. The first item swaps the
        // check for the number.
        assertEquals(View.VISIBLE, a.badgeCheck.getVisibility());
        assertEquals("", a.badgeCount.getText().toString());

        add("Buy milk");
        assertEquals("", MainActivity.itemEditText.getText().toString());
        assertEquals("1", a.badgeCount.getText().toString());
        assertEquals(View.GONE, a.badgeCheck.getVisibility());

        MainActivity.itemEditText.setText("Call mum");
        a.addItemButton.performClick();
        AppTestSupport.idle();
        assertEquals(Arrays.asList("Call mum", "Buy milk"), titles(a));
        assertEquals("", MainActivity.itemEditText.getText().toString());
        assertEquals("2", a.badgeCount.getText().toString());

        // An empty title is ignored by both the done key and the button, so the count and the
        // badge stay at 2.
        add("");
        a.addItemButton.performClick();
        AppTestSupport.idle();
        assertEquals(2, a.listAdapter.getCount());
        assertEquals("2", a.badgeCount.getText().toString());
    }

    @Test
    public void drawerItemMenuRecoloursEditsAndDeletes() {
        MainActivity a = start(1, null);
        add("Plan");
        MainActivity.openDrawer();
        // The drawer must finish sliding in so its rows are laid out and can be clicked.
        run(a, 500);

        pickFromRowMenu(0, R.id.drawer_menu_color);
        AppTestSupport.idle();
        ColorSelectionDialogFragment picker =
                (ColorSelectionDialogFragment) a.getSupportFragmentManager().findFragmentByTag("d_colors");
        // The second colour circle corresponds to index 1 of standard_colors, and the chosen
        // colour is stored in column 2 of the item's row.
        picker.getDialog().findViewById(R.id.colorselectionpopup_circle2_rl).performClick();
        AppTestSupport.idle();
        assertEquals(Color.parseColor(a.getResources().getStringArray(R.array.standard_colors)[1]),
                ((Cursor) a.listAdapter.getItem(0)).getInt(2));

        pickFromRowMenu(0, R.id.drawer_menu_edit);
        ViewGroup handle = (ViewGroup) row(0).findViewById(R.id.drawer_listitem_handle_rl);
        // In the row's handle layout the edit field is child 2 and the view that commits the edit
        // is child 3. Opening the edit moves focus away from the main input.
        EditText field = (EditText) handle.getChildAt(2);
        assertTrue(field.isFocused());
        assertFalse(MainActivity.itemEditText.isFocused());
        assertEquals("Plan", field.getText().toString());
        field.setText("Plan the trip");
        handle.getChildAt(3).performClick();
        AppTestSupport.idle();
        assertEquals(Arrays.asList("Plan the trip"), titles(a));

        pickFromRowMenu(0, R.id.drawer_menu_delete);
        AppTestSupport.idle();
        assertEquals(0, a.listAdapter.getCount());
        // Deleting the last item brings back the check badge and clears the count.
        assertEquals(View.VISIBLE, a.badgeCheck.getVisibility());
        assertEquals("", a.badgeCount.getText().toString());
    }

    @Test
    public void dragOrderIsStoredWithoutTiesAndComesBackAfterRestart() {
        MainActivity a = start(1, null);
        add("A");
        add("B");
        MainActivity.openDrawer();
        run(a, 500);
        // New items go on top, so the list is B, A; dragging row 0 down one row gives A, B.
        dragByHandle(a, 0, 1);
        assertEquals(Arrays.asList("A", "B"), titles(a));
        add("C");
        run(a, 500);
        // C went on top, giving C, A, B; moving C down one row gives A, C, B, and that order must
        // survive the restart.
        dragByHandle(a, 0, 1);

        a = restart();
        assertEquals(Arrays.asList("A", "C", "B"), titles(a));
        HashSet<Integer> positions = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            positions.add(((Cursor) a.listAdapter.getItem(i)).getInt(4));
        }
        // Column 4 holds each row's stored position. Three distinct values mean the stored order
        // has no ties.
        assertEquals(3, positions.size());
    }

    /** Drags row from by the start edge of its handle, through the window, down to row to. */
    private static void dragByHandle(MainActivity a, int from, int to) {
        View handle = row(from).findViewById(R.id.drawer_listitem_handle_rl);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // 12 dp in from the handle's start edge, on its vertical middle.
        float x = at[0] + dpToPx(12);
        float y = at[1] + handle.getHeight() / 2f;
        // The drag ends a quarter row past the middle of the target row, so the drop lands inside
        // it. With 48 px rows, a drag from row 0 to row 1 ends 60 px below the start.
        float end = y + (to - from) * handle.getHeight() + handle.getHeight() / 4f;
        long down = SystemClock.uptimeMillis();
        AppTestSupport.finger(a, MotionEvent.ACTION_DOWN, down, x, y);
        AppTestSupport.slide(a, down, x, y, end);
        AppTestSupport.finger(a, MotionEvent.ACTION_UP, down, x, end);
        // Lets 500 ms of frames pass after the release before the order is read.
        AppTestSupport.frames(500);
        AppTestSupport.idle();
    }

    private static String hourLater(String time) {
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.US);
        try {
            // For example, 09:15 AM becomes 10:15 AM. A time that fails to parse fails the test
            // instead of being skipped.
            return format.format(format.parse(time).getTime() + TimeUnit.HOURS.toMillis(1));
        } catch (java.text.ParseException e) {
            throw new AssertionError(e);
        }
    }

    private static float dpToPx(float dp) {
        return MainActivity.dpToPx(dp);
    }

    @Test
    public void longPressedDrawerItemDraggedOntoTheDayBecomesATaskUnderTheFinger() {
        MainActivity a = start(1, null);
        add("Gym");
        MainActivity.dayPager.setCurrentItem(a.todayPage + 1);
        AppTestSupport.idle();
        // Tomorrow's page; its fragment owns the start and finish views read during the drag.
        DayFragment day = (DayFragment) MainActivity.dayPagerAdapter.getFragment(a.todayPage + 1);
        // Scrolls the day view so the point 9 hour-heights below the top padding sits at the top
        // edge, giving the drop a known time range.
        day.scrollView.scrollTo(0, Math.round(DayFragment.dpToPx(DayFragment.topPaddingDp + 9 * DayFragment.hourHeightDp)));
        MainActivity.openDrawer();
        run(a, 500);

        // a long press on the row, then the finger drags the new task down; it follows the finger
        View item = row(0).findViewById(R.id.drawer_main_layout_rl);
        int[] at = new int[2];
        item.getLocationInWindow(at);
        float x = at[0] + item.getWidth() / 2f;
        float y = at[1] + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        AppTestSupport.finger(a, MotionEvent.ACTION_DOWN, down, x, y);
        // Holding the finger still for 600 ms makes the touch a long press before any movement.
        AppTestSupport.frames(600);
        AppTestSupport.slide(a, down, x, y, y + dpToPx(100));
        // Start and finish as shown after the first 100 dp. The next slide adds exactly one hour's
        // height, so the saved times must be one hour later than these.
        String[] shown = {day.startTimeView.getText().toString(), day.finishTimeView.getText().toString()};
        AppTestSupport.slide(a, down, x, y + dpToPx(100), y + dpToPx(100 + DayFragment.hourHeightDp));
        AppTestSupport.finger(a, MotionEvent.ACTION_UP, down, x, y + dpToPx(100 + DayFragment.hourHeightDp));
        AppTestSupport.idle();
        // The dropped item has left the drawer list.
        assertEquals(0, a.listAdapter.getCount());
        DayFragment.dismissActionMode(); // a tap beside the task saves it
        AppTestSupport.idle();

        TaskDatabase db = new TaskDatabase(a);
        db.open();
        Cursor task = db.queryAllTasks();
        assertTrue(task.moveToFirst());
        // The saved row must hold the title, tomorrow's date in d.M.yyyy form, and both times one
        // hour after those read mid-drag.
        assertEquals(Arrays.asList("Gym", day(1, "d.M.yyyy"), hourLater(shown[0]), hourLater(shown[1])),
                Arrays.asList(task.getString(1), task.getString(2), task.getString(3), task.getString(4)));
        db.close();
    }

    @Test
    public void calendarPanelPicksADayAndMarksTodayAndDaysWithTasks() throws Exception {
        // Keeps the task day inside the current month, which is the month the calendar shows: on
        // the 28th it picks the 25th, on the 5th it picks the 8th.
        int offset = today(0).get(Calendar.DAY_OF_MONTH) <= 20 ? 3 : -3;
        TaskDatabase db = new TaskDatabase(AppTestSupport.app());
        db.open();
        // Inserted before launch, so the task is already stored when the screen is built.
        db.insertTask("Dentist", day(offset, "d.M.yyyy"), "09:00 AM", "10:00 AM", 0, Color.RED, -1);
        db.close();
        MainActivity a = start(1, null);
        // The calendar panel must be open so its day cells are visible, which dayView requires.
        a.drawerSlider.open();
        AppTestSupport.idle();

        TextView pickedDay = dayView(a.calendarView, CalendarDay.from(today(offset)));
        TextView todayView = dayView(a.calendarView, CalendarDay.today());
        // A dot marks the day with a task. Today has no task and is marked by a style span
        // instead.
        assertEquals(1, spans(pickedDay, DotSpan.class));
        assertEquals(0, spans(todayView, DotSpan.class));
        assertEquals(1, spans(todayView, StyleSpan.class));

        pickedDay.performClick();
        AppTestSupport.idle();
        // Picking a day moves the pager that many pages from today and closes the panel.
        assertEquals(a.todayPage + offset, MainActivity.dayPager.getCurrentItem());
        assertFalse(a.drawerSlider.isOpened());
    }

    /** The calendar's day cell for day in the month on show. */
    private static TextView dayView(View v, CalendarDay day) throws Exception {
        // Matches the cell by its simple class name and reads its date by reflection, since the
        // cell type is reached only through the view tree.
        if (v.getClass().getSimpleName().equals("DayView")) {
            Method getDate = v.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            // Only a visible cell counts, so cells on pages that are not on screen are skipped.
            return day.equals(getDate.invoke(v)) && v.getGlobalVisibleRect(new Rect()) ? (TextView) v : null;
        }
        // Searches depth-first; the first visible match wins, and null means no match was found.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = dayView(((ViewGroup) v).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int spans(TextView view, Class<?> kind) {
        Spanned text = (Spanned) view.getText();
        // Counts spans of that kind across the whole cell text; the cast requires the cell's text
        // to be a Spanned.
        return text.getSpans(0, text.length(), kind).length;
    }

    @Test
    public void optionsMenuOpensTheScreensAndSharesTheStoreLink() {
        MainActivity a = start(1, null);
        Menu menu = MainActivity.toolbar.getMenu();
        ShadowActivity screen = shadowOf(a);
        menu.performIdentifierAction(R.id.action_settings, 0);
        // Each action starts its screen, and getNextStartedActivity takes the started intents in
        // order.
        assertEquals(SettingsActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_contact_us, 0);
        assertEquals(AlphaContactUsActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_bug_report, 0);
        assertEquals(AlphaBugReportActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "org.example.sharer";
        sharer.activityInfo.name = "org.example.sharer.Share";
        // Registers a handler for plain-text sends so the share intent resolves in the test's
        // package manager.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        menu.performIdentifierAction(R.id.action_share, 0);
        Intent share = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the ending is checked: the share text ends with a space followed by the store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://play.google.com/store/apps/details?id=com.nortenor"));
    }

    private static List<Class<?>> dialogsShown(MainActivity a) {
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only dialog fragments whose dialog is on screen count; all other fragments are
            // skipped.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog().isShowing()) {
                shown.add(f.getClass());
            }
        }
        return shown;
    }

    @Test
    public void aNewVersionShowsTheChangelogOnceAndTheSeventhLaunchTheAlphaNotice() {
        // With lastVersion stored as 0.9, this launch is expected to count as a new version and
        // show the changelog.
        AppTestSupport.app().getSharedPreferences("to_sync_or_not_to_sync_that_is_the_question", 0).edit()
                .putString("lastVersion", "0.9").commit();
        // Six launches are stored, so this start shows only the changelog. The restart, the
        // seventh launch, shows only the alpha notice, and the changelog does not come back.
        MainActivity a = start(6, null);
        assertEquals(Arrays.<Class<?>>asList(ChangelogDialogFragment.class), dialogsShown(a));
        a = restart();
        assertEquals(Arrays.<Class<?>>asList(AlphaDialog.class), dialogsShown(a));
    }

    @Test
    public void widgetAddOpensTheDrawerWithTheInputFocused() {
        Intent widget = new Intent(AppTestSupport.app(), MainActivity.class).putExtra("isFromWidgetAdd", true);
        MainActivity a = start(1, widget);
        // 1100 ms lets the drawer's opening finish before the checks.
        run(a, 1100);
        assertTrue(drawerOpen(a));
        assertTrue(MainActivity.itemEditText.isFocused());

        a.closeDrawer();
        MainActivity.itemEditText.clearFocus();
        run(a, 500);
        // The same widget intent delivered to the running activity must open the drawer again, not
        // only when the activity is created.
        controller.newIntent(widget);
        run(a, 1100);
        assertTrue(drawerOpen(a));
        assertTrue(MainActivity.itemEditText.isFocused());
    }

    @Test
    public void firstLaunchRunsTheTutorialAndThenTheChainOfTips() {
        MainActivity a = start(null, null);
        // A first launch starts the tutorial before anything else.
        Intent tutorial = shadowOf(a).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // The tutorial is built, finished and destroyed so the main screen carries on as when the
        // user comes back from it.
        ActivityController<TutorialActivity> shown = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup();
        shown.get().finish();
        shown.pause().stop().destroy();
        // After the tutorial the drawer opens and bubble 1 points to it.
        run(a, 600);
        assertTrue(drawerOpen(a));
        assertEquals(a.getString(R.string.bubble_1), text(MainActivity.drawerTip));

        // Adding the first item hides bubble 1 and shows bubble 2, the drag tip.
        add("First task");
        run(a, 500);
        assertFalse(MainActivity.drawerTip.isShown());
        assertEquals(a.getString(R.string.bubble_2), text(MainActivity.dragTip));

        // DayFragment's bubble 7 over the hamburger; a task dropped in that corner comes back here.
        MainActivity.dateTip = MainActivity.showTooltip(a.fakeHamburger, a.mainTooltipLayout, a.getString(R.string.bubble_7), 0);
        // Only the tip chain is checked here; the 60 and the colour are simply the arguments
        // addChecklistItem takes.
        a.addChecklistItem("Back to the list", 60, Color.RED);
        run(a, 500);
        assertFalse(MainActivity.dateTip.isShown());
        assertEquals(a.getString(R.string.bubble_8), text(MainActivity.dayTip));

        MainActivity.dayPager.setCurrentItem(a.todayPage + 1);
        // 3100 ms after the page change, bubble 8 is gone and bubble 9 shows.
        run(a, 3100);
        assertFalse(MainActivity.dayTip.isShown());
        assertEquals(a.getString(R.string.bubble_9), text(MainActivity.dayBubbleTip));
    }

    @Test
    public void aNewDayOfMonthWhilePausedRecreatesTheScreenOnResume() {
        MainActivity a = start(1, null);
        controller.pause().resume();
        // Pausing and resuming on the same day keeps the same instance.
        assertSame(a, MainActivity.activity);

        controller.pause();
        int day = today(0).get(Calendar.DAY_OF_MONTH);
        // GMT+14 and GMT-12 are 26 hours apart, so at least one of them puts the current moment on
        // a different day of the month than the starting zone. The second zone is tried only when
        // the first left the day unchanged.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
        if (today(0).get(Calendar.DAY_OF_MONTH) == day) {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
        }
        controller.resume();
        AppTestSupport.idle();
        // A new activity has replaced the paused one, and it opens on the new today.
        assertNotSame(a, MainActivity.activity);
        MainActivity shown = (MainActivity) MainActivity.activity;
        assertEquals(shown.todayPage, MainActivity.dayPager.getCurrentItem());
        assertEquals("Today", title(shown));
    }
}
