/*
 * Runs the app's main screen: a pager of day pages spanning two years before and after today, a
 * side drawer of unscheduled tasks read from TaskDatabase, a sliding month calendar, and a badge
 * that counts drawer tasks. onCreate wires all of these together. It builds the list of day
 * strings that both the pager and the calendar look up by, and it sets an alarm that starts
 * MoveToDrawerService at the next midnight. Drawer rows are rebuilt from a fresh cursor after each
 * change, and savePositions runs first so a dragged order reaches the database. Long-pressing a
 * drawer row hands the task to the visible DayFragment as an edit view, and the row is deleted
 * when the finger lifts. Many views and tooltips are static fields, read by static helpers such as
 * openDrawer and refreshDays.
 */
package com.nortenor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobeta.android.dslv.DragSortListView;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

public class MainActivity extends android.support.v7.app.AppCompatActivity implements ColorSelectionDialogFragment.OnColorPickedDrawerListener, ViewPager.OnPageChangeListener,
        View.OnClickListener {

    public static GoogleAnalytics analytics;
    public static Tracker analyticsTracker;
    /**
     * Built once by createDragController in onCreate and installed on drawerList as both its float
     * view manager and its touch listener.
     */
    private com.mobeta.android.dslv.DragSortController dragController;
    FrameLayout masterLayout;
    ImageView badgeCheck;
    ImageView badgeCircle;
    TextView badgeCount;
    /**
     * Layout of badgeCircle, kept after setupActionBarViews so refreshBadge can give badgeCheck
     * the same 14dp square at the same offset.
     */
    FrameLayout.LayoutParams badgeParams;
    /**
     * todayLabel, yesterdayLabel and tomorrowLabel hold day.month with a 1-based month and no
     * year; they are set in onCreate.
     */
    String todayLabel;
    String yesterdayLabel;
    String tomorrowLabel;
    TextView dayTitleText;
    TextView dateText;
    /**
     * Pattern d.M.yyyy in Locale.US, the same shape formatDate writes, so it can both parse and
     * reproduce the dayDates strings.
     */
    SimpleDateFormat parseFormat;
    SimpleDateFormat displayFormat;
    Date selectedDate;
    /**
     * Parent of the row whose more button was last tapped. onColorPicked reads the task id from
     * it, so it must be set before a color comes back.
     */
    View drawerAnchorView;
    boolean isDarkTheme;
    RelativeLayout dayInfoLayout;
    MaterialCalendarView calendarView;
    InputMethodManager inputManager;
    ImageView addItemButton;
    SharedPreferences prefs;
    ClickableSlidingDrawer drawerSlider;
    /**
     * Replaced by a new adapter on each refreshDrawerList call, so it refers to the latest drawer
     * query.
     */
    MainActivity.DrawerCursorAdapter listAdapter;
    ImageView todayButton;
    public static ToolTipRelativeLayout drawerTooltipLayout;
    public ToolTipRelativeLayout mainTooltipLayout;
    /**
     * Index in dayDates of today's date, copied from currentPage right after buildDayList; showDay
     * and the today button compare against it.
     */
    int todayPage;
    /**
     * True until the first ACTION_MOVE of a drag that starts from the drawer. ACTION_UP resets it,
     * so each new drag runs the first-move step again.
     */
    boolean isFirstDragEvent = true;
    int dayOfWeek;
    /**
     * Written by buildDayList with today's index, then by showDay with the page shown.
     * previousPage keeps the value from before the last showDay.
     */
    int currentPage = 0;
    int previousPage = 0;
    /**
     * One d.M.yyyy string per pager page, in date order, for example 5.1.2016 for 5 January 2016;
     * a page index equals its list index.
     */
    ArrayList<String> dayDates;
    /**
     * Time of the last onCreate; onResume compares its day of month with the current one.
     */
    Calendar launchCalendar;
    // set while the screen is recreated for a new day, so that the rebuilt pager opens on today
    static boolean isNewDay;
    static Toolbar toolbar;
    public ImageView fakeHamburger;
    static String defaultColorHex = "#F76C41";
    public String bootPrefsName = "numOfBootFile";
    static boolean isDragHintShown = false;
    static boolean isCheckHintShown = false;
    /**
     * Set on the first move of a drawer drag when the drag tooltip was showing; ACTION_UP clears
     * it and shows the DayFragment drag tooltip instead.
     */
    static boolean isTimeChangePending = false;
    static boolean isTutorialPending = false;
    static boolean isWidgetAddPending = false;
    static boolean isSnackbarShown = false;
    static boolean isDayBubbleShown = false;
    static boolean isBubbleShown = false;
    /**
     * Launch count returned by incrementBootCount. A value of 0 starts the tutorial and enables
     * showFirstBubble, and 7 shows AlphaDialog.
     */
    static int bootCount;
    static boolean isFirstRunShown = false;
    static boolean isDraggingItem = false;
    static boolean isAddModeActive = false;
    static boolean isEditModeActive = false;
    /**
     * The most recent MainActivity, set in onCreate; static helpers and posted runnables read
     * string resources through it.
     */
    static Activity activity = null;
    boolean isPendingOpen = false;
    /**
     * Read once, in createDragController, so a later change does not affect the controller that
     * onCreate already built.
     */
    public int dragSortMode = 1;
    /**
     * Preferences file whose whichIsDefault key holds the accent color as a hex string; each
     * reader falls back to defaultColorHex.
     */
    private String colorPrefsName = "colorDefaultAccomplishWow";
    private static DrawerLayout drawerLayout;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    static EditText itemEditText;
    static DragSortListView drawerList;
    int savedScrollY = 0;
    static ViewPagerFix dayPager;
    static DatesPagerAdapter dayPagerAdapter;
    static com.nhaarman.supertooltips.ToolTipView drawerTip;
    static com.nhaarman.supertooltips.ToolTipView dragTip;
    static com.nhaarman.supertooltips.ToolTipView dateTip;
    static com.nhaarman.supertooltips.ToolTipView dayTip;
    static com.nhaarman.supertooltips.ToolTipView dayBubbleTip;
    private String syncKey = "to_sync_or_not_to_sync_that_is_the_question";
    /**
     * Preferences file for the lastVersion key checked in onCreate; it holds the same string as
     * syncKey.
     */
    private String versionPrefsName = "to_sync_or_not_to_sync_that_is_the_question";
    int logCounter = 0;

    /**
     * Uses the system display metrics, not the activity's. At density 2.0, 52dp gives 104px;
     * callers cast the result to int, which truncates any fraction.
     */
    public static float dpToPx(float dp) {
        Resources r = Resources.getSystem();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    /**
     * Converts to HSV, divides the value by coeff and keeps 70% of the saturation, leaving hue as
     * it is. A coeff above 1 lowers brightness and one below 1 raises it: with coeff 0.95, value
     * 0.5 becomes about 0.526 and saturation 0.8 becomes 0.56.
     */
    public static int darkenColor(int color, float coeff) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] /= coeff;
        hsv[1] *= 0.7f;
        color = Color.HSVToColor(hsv);
        return color;
    }

    /**
     * Shows a white-on-orange tooltip for anchor inside layout and returns it, so callers can
     * remove it later. setY overrides the vertical position set by showToolTipForView with
     * verticalOffset pixels from the layout's top, and the tip takes no clicks.
     */
    public static com.nhaarman.supertooltips.ToolTipView showTooltip(View anchor, final ToolTipRelativeLayout layout, String message, int verticalOffset) {
        com.nhaarman.supertooltips.ToolTipView toolTip = layout.showToolTipForView(
                new com.nhaarman.supertooltips.ToolTip().withTextColor(Color.WHITE).withText(message).withColor(Color.parseColor("#F98967")), anchor);
        toolTip.setClickable(false);
        toolTip.setY(verticalOffset);
        toolTip.invalidate();
        return toolTip;
    }

    /**
     * Groups the views of one drawer row for getView; a new holder is made on each call and is not
     * stored on the view.
     */
    public class RowHolder {
        TextView titleText;
        RelativeLayout rowLayout;
        RelativeLayout handleLayout;
        ImageView moreButton;
    }

    /**
     * Static, so it works only after onCreate has assigned drawerLayout.
     */
    public static void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Tells the pager that its adapter changed; static, so other classes can call it without a
     * reference to this activity.
     */
    static void refreshDays() {
        dayPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Runs only on the first launch (bootCount 0). It opens the drawer and, after 500 ms, shows
     * the first hint anchored to the item input at 52dp. The tip is kept in drawerTip, which
     * addChecklistItem later removes to move to the next hint.
     */
    public static void showFirstBubble() {

        if (bootCount == 0) {
            openDrawer();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerTip = showTooltip(itemEditText, drawerTooltipLayout, activity.getResources().getString(R.string.bubble_1), (int) dpToPx(52));
                }
            }, 500);
        }
    }

    /**
     * Reads the launch count from prefs and, for a nonzero value, writes it back incremented. For
     * a stored 3 it writes 4 and returns 3, so callers see the count from before this launch.
     */
    private int incrementBootCount() {
        int bootNumber = prefs.getInt("numOfBoot", 0);
        if (bootNumber == 0) {
            return bootNumber;
        } else {
            prefs.edit().putInt("numOfBoot", bootNumber + 1).commit();
        }

        return bootNumber;
    }

    /**
     * Dragging starts only from a row's colored handle view; sorting is on and swipe removal is
     * off. Called once, from onCreate.
     */
    public com.mobeta.android.dslv.DragSortController createDragController(DragSortListView list) {
        com.mobeta.android.dslv.DragSortController controller = new com.mobeta.android.dslv.DragSortController(list);
        controller.setDragHandleId(R.id.drawer_listitem_handle_rl);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(dragSortMode);
        return controller;
    }

    /**
     * Drag-sortable cursor adapter for the drawer. The cursor columns it reads by index are 0 for
     * the task id, 2 for the color, 3 for the length in minutes and 4 for the stored position.
     */
    public class DrawerCursorAdapter extends com.mobeta.android.dslv.SimpleDragSortCursorAdapter {

        private Context context;

        public DrawerCursorAdapter(Context context, int layout,
                                   Cursor cursor, String[] from, int[] to, int flags) {
            super(context, layout, cursor, from, to, flags);
            this.context = context;
        }


        // stores the current list order of the drawer tasks in the database
        public void savePositions() {

            // Only rows whose list position differs from their stored position are rewritten, so an
            // unchanged order causes no writes. Each changed row opens and closes its own
            // TaskDatabase. Callers run this before refreshDrawerList so the order is stored
            // before the adapter is replaced.
            Cursor cursor = getCursor();
            int positionCounter;

            // Rewinds to before the first row so the loop visits every row, wherever earlier
            // readers left this shared cursor.
            cursor.moveToPosition(-1);

            while (cursor.moveToNext()) {

                // getListPosition maps a cursor row to the place the user dragged it. Moving the
                // third row to the top gives it 0 and shifts the first two rows to 1 and 2, so
                // three rows are rewritten.
                positionCounter = getListPosition(cursor.getPosition());

                if (positionCounter != cursor.getInt(4)) {

                    TaskDatabase updater = new TaskDatabase(MainActivity.this);
                    updater.open();
                    updater.updateDrawerTaskPosition(cursor.getInt(cursor.getColumnIndex("_id")), positionCounter);
                    updater.close();

                }

            }
            // Runs after the writes and recounts drawer tasks for the badge.
            refreshBadge(MainActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The superclass binds task_title into the title view. The cursor is already on this
            // row's position, so the reads below belong to this row.
            View v = super.getView(position, convertView, parent);
            final Cursor cursor = getCursor();

            final MainActivity.RowHolder holder = new MainActivity.RowHolder();
            holder.titleText = (TextView) v.findViewById(R.id.drawer_listitem_title_tv);
            holder.rowLayout = (RelativeLayout) v.findViewById(R.id.drawer_main_layout_rl);
            // save db id within view
            holder.rowLayout.setTag(cursor.getInt(0));
            holder.moreButton = (ImageView) v.findViewById(R.id.drawer_listitem_more_iv);
            holder.handleLayout = (RelativeLayout) v.findViewById(R.id.drawer_listitem_handle_rl);

            // In the dark theme the handle shows the task color and the row keeps its layout
            // background. In the light theme the row gets the task color and the handle gets
            // darkenColor(color, 0.95), a brighter and less saturated shade.
            if (isDarkTheme) {
                holder.handleLayout.setBackgroundColor(cursor.getInt(2));
            } else {
                holder.handleLayout.setBackgroundColor(MainActivity.darkenColor(cursor.getInt(2), 0.95f));
            }
            // moreButton also carries the task id; the popup menu and onColorPicked read it from
            // here.
            holder.moreButton.setTag(cursor.getInt(0));
            if (!isDarkTheme) {
                holder.rowLayout.setBackgroundColor(cursor.getInt(2));
            }
            // The color and length tags are read back by the long-press and touch handlers below.
            holder.rowLayout.setTag(R.string.tag_color_origin, cursor.getInt(2));
            holder.rowLayout.setTag(R.string.tag_drawer_task_length_minutes, cursor.getInt(3));
            // A long press turns the row into a new task on the visible day. It opens an edit view
            // in the current DayFragment at the hour matching the row's height on screen, closes
            // the drawer, and installs a touch listener that moves the edit view until the finger
            // lifts. Returning false lets the normal long-click handling continue.
            holder.rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // hide the drag tooltip
                    if ((dragTip != null) && (dragTip.isShown())) {
                        dragTip.setAlpha(0);
                    }

                    // Flushes pending fragment transactions so that instantiateItem sees every
                    // fragment already committed for the pager.
                    MainActivity.this.getSupportFragmentManager().executePendingTransactions();

                    final Fragment currentFrag = (Fragment) dayPagerAdapter.instantiateItem(dayPager, dayPager.getCurrentItem());

                    if (currentFrag != null) {

                        // The row's top plus the day's scroll, minus the grid's top padding, goes
                        // through DayFragment.pxToDp, is divided by hourHeightDp and is rounded.
                        // If hourHeightDp were 60 and that came to 150, then 150/60 = 2.5 rounds
                        // to hour 3.
                        int listItemTop = v.getTop();
                        int hours = Math.round(DayFragment.pxToDp(((DayFragment) currentFrag).scrollView.getScrollY() + listItemTop
                                - DayFragment.dpToPx(DayFragment.topPaddingDp)) / DayFragment.hourHeightDp);
                        // top is that hour line's offset below the padding, raised by 8dp. bottom
                        // is gridHeight minus the hour line's offset, minus 8dp and one hour
                        // height, which leaves room for a one-hour block.
                        int top = Math.round(dpToPx(hours * DayFragment.hourHeightDp)
                                + DayFragment.dpToPx(DayFragment.topPaddingDp)
                                - DayFragment.dpToPx(8));
                        int bottom = Math.round(DayFragment.dpToPx(DayFragment.gridHeight) - (dpToPx(hours * DayFragment.hourHeightDp) + DayFragment.dpToPx(DayFragment.topPaddingDp) + DayFragment.dpToPx(8)) - dpToPx(DayFragment.hourHeightDp));
                        Log.d("", "top: " + top + " bottom: " + bottom + " scroll: " + ((DayFragment) currentFrag).scrollView.getScrollY());
                        // keep the touch within this row and lock the day's scroll view while placing the task
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        ((DayFragment) currentFrag).scrollView.setScrollingEnabled(false);

                        // Start editview
                        ((DayFragment) currentFrag).createEditView(true, holder.titleText.getText().toString(), top, bottom,
                                (int) v.getTag(R.string.tag_color_origin), 0, 0L, 0L, "-", (MainActivity) currentFrag.getActivity());

                        ((DayFragment) currentFrag).scrollView.setScrollingEnabled(false);
                        ((DayFragment) currentFrag).isCreatingTask = true;

                        closeDrawer();

                        // Make drawer tasks draggable into the new view
                        v.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Paging stays off for the whole drag, so horizontal moves drag
                                // the task instead of changing days; only ACTION_UP turns paging
                                // back on.
                                dayPager.setPagingEnabled(false);
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        return false;

                                    case MotionEvent.ACTION_MOVE:

                                        // On the first move of each drag, this removes the drag
                                        // tooltip if it is shown and sets isTimeChangePending, so
                                        // the drop later shows the day's drag tooltip.
                                        if (isFirstDragEvent) {

                                            if ((dragTip != null) && (dragTip.isShown())) {
                                                dragTip.remove();
                                                isTimeChangePending = true;
                                                new com.c.a.c.a(MainActivity.this)
                                                        .a(MainActivity.activity.getResources().getString(R.string.snackbar_drag_task_to_change_time))
                                                        .d(android.R.interpolator.accelerate_decelerate).a(Color.parseColor("#FFFFFF"))
                                                        .a(4000L).a(Typeface.createFromAsset(
                                                        MainActivity.this.getAssets(),
                                                        "RobotoCondensed-Regular.ttf"))
                                                        .e(android.R.style.TextAppearance_DeviceDefault_Medium_Inverse).a();
                                            }
                                            isFirstDragEvent = false;
                                        }

                                        // moveEditTask receives the event, the day's current
                                        // scroll and the task length from the row tag; its return
                                        // value decides whether the event is consumed.
                                        return ((DayFragment) currentFrag).moveEditTask(event, true, ((DayFragment) currentFrag).scrollView.getScrollY(),
                                                (int) v.getTag(R.string.tag_drawer_task_length_minutes));
                                    // Lifting the finger ends the placement. Paging and scrolling
                                    // come back, an action mode starts for the new edit view if
                                    // none is active, and the drawer row is deleted before the
                                    // list is rebuilt.
                                    case MotionEvent.ACTION_UP:
                                        dayPager.setPagingEnabled(true);
                                        refreshBadge(MainActivity.this);
                                        if (((DayFragment.actionMode == null) && (((DayFragment) currentFrag).editLayout != null))) {
                                            ((DayFragment) currentFrag).startActionMode(((DayFragment) currentFrag).editLayout);

                                        }

                                        ((DayFragment) currentFrag).isCreatingTask = false;
                                        ((DayFragment) currentFrag).scrollView.setScrollingEnabled(true);

                                        if (isTimeChangePending) {
                                            isTimeChangePending = false;
                                            ((DayFragment) currentFrag).showDragTooltip();
                                        }

                                        // remove this from drawer
                                        v.getParent().requestDisallowInterceptTouchEvent(false);

                                        // Deletes by the task id that getView stored as the row
                                        // tag.
                                        TaskDatabase db = new TaskDatabase(MainActivity.this);
                                        db.open();
                                        db.deleteDrawerTask((int) v.getTag());
                                        db.close();

                                        // savePositions runs on the old cursor before
                                        // refreshDrawerList replaces the adapter; resetting
                                        // isFirstDragEvent makes the next drag start from its
                                        // first-move step.
                                        listAdapter.savePositions();
                                        refreshDrawerList();
                                        isFirstDragEvent = true;

                                        return true;

                                }
                                return false;
                            }
                        });
                    }
                    return false;
                }
            });

            // Opens a popup with color, delete and edit actions for this row's task.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    PopupMenu menu;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        menu = new PopupMenu(MainActivity.this, v);
                    } else {
                        menu = new PopupMenu(MainActivity.this, v);
                    }
                    // taskId and colorValue are captured when the button is tapped, before any
                    // menu action changes the row.
                    final int taskId = (int) v.getTag();
                    final int colorValue;
                    // The current color is read from a background that must be a plain
                    // ColorDrawable: the button's parent in the dark theme, or the handle found
                    // through the grandparent in the light theme.
                    if (isDarkTheme) {
                        colorValue = ((ColorDrawable) ((RelativeLayout) v.getParent()).getBackground()).getColor();
                    } else {
                        colorValue = ((ColorDrawable)
                                ((RelativeLayout) ((RelativeLayout) v.getParent()).getParent())
                                        .findViewById(R.id.drawer_listitem_handle_rl).getBackground()).getColor();
                    }

                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {
                                case R.id.drawer_menu_color:
                                    // The chosen color comes back through onColorPicked, which
                                    // finds the task through drawerAnchorView, set below.
                                    showColorPicker(colorValue);
                                    break;
                                case R.id.drawer_menu_delete:
                                    if ((dragTip != null)
                                            && (dragTip.isShown())) {
                                        dragTip.remove();
                                    }

                                    savedScrollY = drawerList.getScrollY();

                                    // The row slides out over 350 ms. The delete is posted with
                                    // the same delay, so the row stays in place while it animates.
                                    Animation slide = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_out_left);
                                    slide.setDuration(350);

                                    ((ViewGroup) v.getParent().getParent()).startAnimation(slide);

                                    // delete the task once the slide-out animation has finished
                                    Handler waiter = new Handler();
                                    waiter.postDelayed(new Runnable() {
                                        public void run() {
                                            TaskDatabase db = new TaskDatabase(MainActivity.this);
                                            db.open();

                                            db.deleteDrawerTask(taskId);
                                            db.close();

                                            listAdapter.savePositions();
                                            refreshDrawerList();
                                        }
                                    }, slide.getDuration());

                                    break;

                                case R.id.drawer_menu_edit:
                                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                    // Edit swaps the title TextView for an EditText with the same
                                    // layout params, and swaps the more button for a done button.
                                    // Nothing is saved until done is tapped.
                                    RelativeLayout parentLayout = (RelativeLayout) v.getParent();
                                    final TextView listItemEditTextView = (TextView) parentLayout.findViewById(R.id.drawer_listitem_title_tv);
                                    RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) listItemEditTextView.getLayoutParams();
                                    textParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                                    listItemEditTextView.setVisibility(View.GONE);
                                    final EditText drawerListItemEditText = new EditText(MainActivity.this);
                                    drawerListItemEditText.setLayoutParams(textParams);
                                    drawerListItemEditText.setSingleLine(true);
                                    drawerListItemEditText.setTextColor(Color.WHITE);
                                    parentLayout.addView(drawerListItemEditText);
                                    InputMethodManager keyboardManager = (InputMethodManager)
                                            getSystemService(INPUT_METHOD_SERVICE);
                                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(
                                            InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                    keyboardManager.showSoftInput(drawerListItemEditText, InputMethodManager.SHOW_FORCED);
                                    drawerListItemEditText.setText(listItemEditTextView.getText());
                                    drawerListItemEditText.requestFocus();
                                    // checkParams is the more button's own LayoutParams object; it
                                    // is reused for the done button, sized to 28dp and aligned to
                                    // the right edge.
                                    RelativeLayout.LayoutParams checkParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                    v.setVisibility(View.GONE);
                                    final ImageView doneButton = new ImageView(MainActivity.this);
                                    parentLayout.addView(doneButton);
                                    checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    checkParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                    checkParams.height = (int) dpToPx(28);
                                    checkParams.width = (int) dpToPx(28);
                                    checkParams.rightMargin = (int) dpToPx(5);
                                    doneButton.setLayoutParams(checkParams);
                                    doneButton.setImageResource(R.drawable.ic_done_white_24dp);
                                    doneButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Saves the typed text as the title, hides the
                                            // keyboard and rebuilds the list, which drops the
                                            // temporary EditText and done button along with the
                                            // old rows.
                                            TaskDatabase db = new TaskDatabase(MainActivity.this) ;

                                            db.open();
                                            db.updateDrawerTaskTitle(taskId, drawerListItemEditText.getText().toString());
                                            db.close();

                                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                                                    .hideSoftInputFromWindow(drawerListItemEditText.getWindowToken(), 0);
                                            listAdapter.savePositions();
                                            refreshDrawerList();

                                        }
                                    });
                                    break;

                                default:
                                    break;
                            }


                            return false;
                        }

                    });


                    // drawerAnchorView is set on each tap, whichever menu item is picked later.
                    menu.inflate(R.menu.drawer_listitem_menu);
                    menu.show();
                    drawerAnchorView = (View) v.getParent();

                }
            });
            return v;

        }
    }

    // formats a date as d.M.yyyy
    public String formatDate(Calendar calendar) {
        // Calendar months are 0-based, hence the +1. There is no zero padding, so 5 January 2016
        // gives 5.1.2016.
        return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + "." + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "." + String.valueOf(calendar.get(Calendar.YEAR));

    }

    /**
     * Walks startDate forward one day at a time up to and including endDate and returns one
     * formatDate string per day; startDate is changed in place and ends one day past endDate. When
     * a day equals todayCal, currentPage becomes the number of days before it: with a start of 1
     * January and today 3 January, two days are counted and currentPage is 2. If today is outside
     * the range, currentPage keeps its old value.
     */
    public ArrayList<String> buildDayList(Calendar startDate, Calendar endDate, Calendar todayCal) {

        // Both comparison keys use the raw 0-based month, so they match each other but not the
        // dayDates strings.
        String todayDayMonthYear = todayCal.get(Calendar.DAY_OF_MONTH) + "." + todayCal.get(Calendar.MONTH) + "." + todayCal.get(Calendar.YEAR);
        Log.wtf("", todayCal.get(Calendar.DAY_OF_MONTH) + "." + todayCal.get(Calendar.MONTH) + "." + todayCal.get(Calendar.YEAR));
        int positionCounter = 0;
        ArrayList<String> dates = new ArrayList<>();

        while (startDate.compareTo(endDate) <= 0) {

            String startDateCompare = startDate.get(Calendar.DAY_OF_MONTH) + "." + startDate.get(Calendar.MONTH) + "." + startDate.get(Calendar.YEAR);
            if (!todayDayMonthYear.equals(startDateCompare)) {
                positionCounter++;
            } else {
                currentPage = positionCounter;
                Log.v("", "Found current day page number: " + currentPage);
            }

            dates.add(formatDate(startDate));
            startDate.add(Calendar.DATE, 1);
        }

        return dates;
    }


    // page scrolled
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    /**
     * Counts drawer tasks with a fresh query and draws the badge. A count of zero shows a check on
     * a green circle with no text. Any other count shows the number and, only when the check was
     * visible, hides the check and restores the accent-tinted circle; going from an empty drawer
     * to 3 tasks therefore removes the check and shows 3.
     */
    public void refreshBadge(Context context) {

        TaskDatabase taskDatabaseBadge = new TaskDatabase(context);
        taskDatabaseBadge.open();

        Cursor badgeCursor = taskDatabaseBadge.queryDrawerTasks();
        final int count = badgeCursor.getCount();
        badgeCursor.close();
        taskDatabaseBadge.close();

        if (count == 0) {
            badgeCircle.setColorFilter(null);
            badgeCircle.setImageResource(R.drawable.colorselectionpopup_greencircle_sh);
            badgeCheck.setImageResource(R.drawable.colorselection_vee_ic);
            // Reuses badgeCircle's params so the check covers the circle exactly.
            badgeCheck.setLayoutParams(badgeParams);
            badgeCount.setText("");
            badgeCheck.setVisibility(View.VISIBLE);

        } else {

            badgeCount.setText(Integer.toString(count));
            if ((badgeCheck != null)
                    && (badgeCheck.getVisibility() == View.VISIBLE)) {

                badgeCheck.setVisibility(View.GONE);
                badgeCircle.setImageResource(R.drawable.colorselectionpopup_deeporangecircle_sh);
                badgeCircle.setColorFilter(Color.parseColor(getSharedPreferences(colorPrefsName, Context.MODE_PRIVATE).getString("whichIsDefault", defaultColorHex)));
            }
        }

    }

    /**
     * Called by ColorSelectionDialogFragment with a hex string. The task id comes from the more
     * button inside drawerAnchorView, which the popup set when it opened. Color.parseColor throws
     * IllegalArgumentException on a malformed string.
     */
    @Override
    public void onColorPicked(String colorHex) {

        TaskDatabase db = new TaskDatabase(MainActivity.this);

        db.open();

        int taskId = (int) drawerAnchorView.findViewById(R.id.drawer_listitem_more_iv).getTag();
        db.updateDrawerTaskColor(taskId, Color.parseColor(colorHex));
        db.close();
        listAdapter.savePositions();
        refreshDrawerList();

    }

    /**
     * Inserts a drawer task. On success it clears the input and rebuilds the list; on any
     * exception the typed text stays. It then moves the first-run hints on: a shown drawerTip is
     * replaced by the drag hint, and a shown dateTip by the day hint 300 ms later.
     */
    public void addChecklistItem(String itemString, int taskLength, int colorValue) {
        boolean successful = false;
        try {
            TaskDatabase db = new TaskDatabase(MainActivity.this);

            db.open();
            db.insertDrawerTask(itemString, taskLength, colorValue);
            db.close();
            successful = true;
        } catch (Exception e) {
            e.toString();
            new com.c.a.c.a(MainActivity.this)
                    .a("Wow! didn't excpect that error...")
                    .b(Color.parseColor("#FFFFFF"))
                    .d(android.R.interpolator.accelerate_decelerate)
                    .a(1000L).a();

            successful = false;

        } finally {
            if (successful) {
                itemEditText.setText("");
                listAdapter.savePositions();
                refreshDrawerList();
            }
        }

        if ((drawerTip != null)
                && (drawerTip.isShown())) {

            drawerTip.remove();

            // Runs on a later pass of the message loop, after refreshDrawerList has returned. It
            // anchors the drag hint to the list's first child at 110dp and hides the keyboard.
            new Handler()
                    .post(new Runnable() {
                        public void run() {
                            dragTip = showTooltip(
                                    drawerList
                                            .getChildAt(0), drawerTooltipLayout,
                                    activity.getResources().getString(R.string.bubble_2),
                                    (int) dpToPx(110));

                            hideKeyboard();
                        }
                    });
        }

        if ((dateTip != null)
                && (dateTip.isShown())){

            dateTip.remove();

            new Handler()
                    .postDelayed(new Runnable() {
                        public void run() {

                            dayTip = showTooltip(dateText, mainTooltipLayout,
                                    activity.getResources().getString(R.string.bubble_8), 0);
                        }
                    }, 300);
        }
    }

    // page selected
    @Override
    public void onPageSelected(int position) {

        DayFragment.dismissActionMode();

        showDay(position);

        Runnable r = new Runnable() {
            @Override
            public void run() {
            }
        };
        Handler pageNotificationTimer = new Handler();
        pageNotificationTimer.post(r);

    }

    // page scroll state changed
    @Override
    public void onPageScrollStateChanged(int state) {

        if ((dayTip != null)
                && (dayTip.isShown())) {

            dayTip.remove();

            new Handler()
                    .postDelayed(new Runnable() {
                        public void run() {

                            showDayBubble();
                        }
                    }, 3000);
        }

        if ((dateTip != null)
                && (dateTip.isShown())){
            dateTip.remove();
        }
    }

    /**
     * Plays animateHamburgerOpen backwards. It picks the reverse circle animation by alreadyFat,
     * reverses the icon transition over 200 ms and rotates the icon back. When the circle
     * animation ends, the fake icon and cover are hidden and the badge count is shown and
     * refreshed.
     */
    public void reverseHamburgerAnimation(boolean alreadyFat) {

        Animation fatCircleAnimation;
        if (alreadyFat) {
            fatCircleAnimation = AnimationUtils.loadAnimation(this, R.anim.rev_fat_circle_expand);
        } else {
            fatCircleAnimation = AnimationUtils.loadAnimation(this, R.anim.rev_slim_circle_expand);
        }

        final Animation hamburgerAnimation = AnimationUtils.loadAnimation(this, R.anim.rev_hamburger_rotate);

        badgeCircle.startAnimation(fatCircleAnimation);

        final RelativeLayout coverLayout = (RelativeLayout) findViewById(R.id.cover_hamburger_fl);

        final ImageView fakeHamburgerView = (ImageView) findViewById(R.id.fake_hamburger_iv);

        ((TransitionDrawable) fakeHamburgerView.getDrawable()).reverseTransition(200);

        fakeHamburgerView.startAnimation(hamburgerAnimation);
        fatCircleAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                fakeHamburgerView.setVisibility(View.GONE);
                coverLayout.setVisibility(View.GONE);

                badgeCount.setVisibility(View.VISIBLE);
                refreshBadge(MainActivity.this);
                badgeCircle.setAnimation(null);

            }
        });

    }


    /**
     * Passes the current color with isForDrawer set to true; the result arrives through
     * onColorPicked.
     */
    public void showColorPicker(int colorHexValue) {

        ColorSelectionDialogFragment colorPicker = new ColorSelectionDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("color", colorHexValue);
        arguments.putBoolean("isForDrawer", true);

        colorPicker.setArguments(arguments);
        colorPicker.show(
                getSupportFragmentManager(),
                "d_colors");
    }


    /**
     * Only the today button is handled. The jump is posted to the pager and the tapped view is
     * hidden when it runs; showDay also hides the button whenever page todayPage is shown.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.iv_go_to_today:
                if (todayButton != null) {
                    dayPager.post(new Runnable() {
                        @Override
                        public void run() {
                            dayPager.setCurrentItem(todayPage);
                            view.setVisibility(View.INVISIBLE);
                        }
                    });
                }


                break;
            default:
                break;
        }
    }

    /**
     * Parses the page's date and writes day.month to dateText, or month.day when the locale's date
     * order does not start with the day. It selects that date in the calendar and sets the weekday
     * title, which is replaced by today, tomorrow or yesterday on pages todayPage, todayPage+1 and
     * todayPage-1. It also updates previousPage and currentPage and shows the today button on any
     * other page.
     */
    public void showDay(int positionToShow) {

        // If parsing fails, selectedDate keeps its previous value.
        try {
            selectedDate = parseFormat.parse(dayDates.get(positionToShow));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        char[] order = DateFormat.getDateFormatOrder(MainActivity.this);

        int dateIndex = dayDates.indexOf(parseFormat.format(selectedDate));
        // Cuts off the last five characters, the dot and the four-digit year: 7.3.2016 has length
        // 8, so substring(0, 3) gives 7.3.
        String finalTitleDate = dayDates.get(dateIndex).substring(0, dayDates.get(positionToShow).length() - 5);

        // getDateFormatOrder returns the locale's order of the day, month and year fields; for a
        // month-first locale, 7.3 becomes 3.7.
        if (Character.toString(order[0]).equals("d")) {

            dateText.setText(finalTitleDate);

        } else { // use month.day format

            String[] dateVals = finalTitleDate.split("\\.");
            Log.v("", "day: " + dateVals[0].toString() + "month: " + dateVals[1].toString());
            finalTitleDate = dateVals[1] + "." + dateVals[0];
            dateText.setText(finalTitleDate);

        }

        Calendar calendar = Calendar.getInstance(getResources().getConfiguration().locale);
        calendar.setTime(selectedDate);
        calendarView.setSelectedDate(calendar);

        String titleDay = "n/a";
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                titleDay = activity.getResources().getString(R.string.main_title_sunday);
                break;
            case Calendar.MONDAY:
                titleDay = activity.getResources().getString(R.string.main_title_monday);
                break;
            case Calendar.TUESDAY:
                titleDay = activity.getResources().getString(R.string.main_title_tuesday);
                break;
            case Calendar.WEDNESDAY:
                titleDay = activity.getResources().getString(R.string.main_title_wednesday);
                break;
            case Calendar.THURSDAY:
                titleDay = activity.getResources().getString(R.string.main_title_thursday);
                break;
            case Calendar.FRIDAY:
                titleDay = activity.getResources().getString(R.string.main_title_friday);
                break;
            case Calendar.SATURDAY:
                titleDay = activity.getResources().getString(R.string.main_title_saturday);
                break;
        }

        dayTitleText.setText(titleDay);

        previousPage = currentPage;
        currentPage = positionToShow;

        DayFragment selected = (DayFragment) dayPagerAdapter.getFragment(positionToShow);

        if (currentPage == todayPage) {
            if (todayButton != null) {
                todayButton.setVisibility(View.INVISIBLE);
            }
            dayTitleText.setText(activity.getResources().getString(R.string.main_title_today));
        } else {
            if (todayButton != null) {
                todayButton.setVisibility(View.VISIBLE);
            }
            Log.v(titleDay, "" + logCounter);
        }

        // These checks run after the today branch and depend only on page distance, so the pages
        // next to todayPage get the relative titles.
        if (currentPage == todayPage + 1) {
            dayTitleText.setText(activity.getResources().getString(R.string.main_title_tomorrow));
        }
        if (currentPage == todayPage - 1) {
            dayTitleText.setText(activity.getResources().getString(R.string.main_title_yesterday));
        }

    }

    // creates the badge circle, its count text and the check icon over the toolbar
    public void setupActionBarViews() {
        // The views are added to masterLayout as circle, count, then check. A FrameLayout draws
        // later children on top, so the count and the check appear over the circle.
        masterLayout = (FrameLayout) findViewById(R.id.master_parent_main_fl);

        badgeCircle = new ImageView(this);
        badgeCircle.setImageResource(R.drawable.colorselectionpopup_deeporangecircle_sh);
        badgeCircle.setColorFilter(Color.parseColor(getSharedPreferences(colorPrefsName, Context.MODE_PRIVATE).getString("whichIsDefault", defaultColorHex)));
        masterLayout.addView(badgeCircle);

        // The circle is a 14dp square, 13dp from the top and 44dp from the left; badgeParams is
        // kept for refreshBadge.
        badgeParams = (FrameLayout.LayoutParams) badgeCircle.getLayoutParams();
        badgeParams.height = (int) dpToPx(14);
        badgeParams.width = (int) dpToPx(14);
        badgeParams.topMargin = (int) dpToPx(13);
        badgeParams.leftMargin = (int) dpToPx(44);
        badgeCircle.setLayoutParams(badgeParams);

        badgeCount = new TextView(this);
        badgeCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        masterLayout.addView(badgeCount);

        // countParams gives the count text the same box as the circle, so the gravity-centered
        // number sits on it.
        FrameLayout.LayoutParams countParams = (FrameLayout.LayoutParams) badgeCount.getLayoutParams();
        countParams.topMargin = (int) dpToPx(13);
        countParams.height = (int) dpToPx(14);
        countParams.width = (int) dpToPx(14);
        countParams.leftMargin = (int) dpToPx(44);
        badgeCount.setLayoutParams(badgeParams);
        badgeCount.setGravity(Gravity.CENTER);
        badgeCount.setTypeface(null, Typeface.BOLD);
        badgeCount.setTextColor(Color.parseColor("#FFFFFF"));
        badgeCount.setLayoutParams(countParams);

        // Added with default params; refreshBadge gives it badgeParams and the check image when
        // the drawer is empty.
        badgeCheck = new ImageView(this);
        masterLayout.addView(badgeCheck);
    }

    private DragSortListView.DropListener dragSortListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
        }
    };

    private DragSortListView.RemoveListener removeListener =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                }
            };


    public void refreshDrawerList() {

        // Drawer list content & listview
        TaskDatabase db = new TaskDatabase(this);

        db.open();
        Cursor c = db.queryDrawerTasks();

        // Only task_title is mapped to a view; getView sets the colors and tags from the other
        // columns itself.
        String[] columns = new String[]{"task_title"};

        int[] views = new int[]{R.id.drawer_listitem_title_tv};

        // Each refresh builds a new adapter without a cursor and then hands it the fresh query
        // result. The previous adapter is dropped, its cursor closed.
        if (listAdapter != null) {
            listAdapter.changeCursor(null);
        }
        listAdapter = new MainActivity.DrawerCursorAdapter(this,
                R.layout.drawer_listitem, null, columns, views, 0);
        // setAdapter runs before the cursor is attached, and changeCursor then fills the list.
        drawerList.setAdapter(listAdapter);
        listAdapter.changeCursor(c);
        db.close();
    }


    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Shows the day hint on dateText at half the main tooltip layout's height and keeps it in
     * dayBubbleTip; it is reached 3 seconds after a dayTip is dismissed.
     */
    public void showDayBubble() {
        dayBubbleTip = showTooltip(dateText, mainTooltipLayout,
                activity.getResources().getString(R.string.bubble_9), mainTooltipLayout.getHeight() / 2);
    }

    /**
     * Sets the screen up in order: theme, status bar, midnight alarm, analytics, toolbar and
     * drawer, badge, calendar, day pager, drawer list and input, version dialog, launch count, and
     * finally the widget entry. Later steps depend on earlier ones; for example, refreshBadge
     * needs the views from setupActionBarViews, and showDay needs dateText and calendarView before
     * the pager jumps to today.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated layout takes its attributes;
        // the stored flag maps to mode 1 for dark and 0 for light.
        ThemeHelper.applyTheme(this, getSharedPreferences(ThemeHelper.themePreferencesName, Context.MODE_PRIVATE).getBoolean("isDarkThemeOn", false) ? 1 : 0);

        setContentView(R.layout.activity_main);

        isDarkTheme = getSharedPreferences(ThemeHelper.themePreferencesName, Context.MODE_PRIVATE).getBoolean("isDarkThemeOn", false);

        TypedValue typedValue = new TypedValue();
        // statusBarColorMY is resolved from the theme just applied, so the status bar follows the
        // light or dark choice.
        getTheme().resolveAttribute(R.attr.statusBarColorMY, typedValue, true);
        int statusBarColor = typedValue.data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(statusBarColor);
        }

        // set alarm for moving remaining tasks to drawer at the next midnight, according to local time of phone
        Calendar c = Calendar.getInstance();

        // Tomorrow at 00:00:00 local time. Milliseconds are not reset, so the alarm falls within
        // one second after midnight.
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        Intent serviceIntent = new Intent(this,
                MoveToDrawerService.class);

        AlarmManager manager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each launch,
        // and AlarmManager.set replaces an alarm already set with it, so only one midnight alarm
        // stays pending.
        PendingIntent sender = PendingIntent.getService(getApplicationContext(),
                0, serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        manager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);

        // Minutes until that midnight, used only for the log: at 22:30 it is 90.
        long interval = c.getTimeInMillis()
                - Calendar.getInstance().getTimeInMillis();

        Log.v("Alarmed", "next midnight in " + interval / 1000 / 60 + " minutes");

        // Kept so onResume can tell when the date has changed.
        launchCalendar = Calendar.getInstance();
        activity = MainActivity.this;

        analytics = GoogleAnalytics.getInstance(this);
        // Analytics hits are batched and sent every 1800 seconds.
        analytics.setLocalDispatchPeriod(1800);
        analyticsTracker = analytics.newTracker("UA-00000000-0");
        analyticsTracker.enableExceptionReporting(true);
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.enableAutoActivityTracking(true);

        analyticsTracker.send(new HitBuilders.TimingBuilder().setCategory("Time in app")
                .setValue(1000L)
                .setVariable("Time spent in accomplish")
                .setLabel("label time in accomplish").build());

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Set up the drawer.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);

        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        todayButton = (ImageView) toolbar.findViewById(R.id.iv_go_to_today);

        // ties the drawer to the toolbar's navigation button
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.app_name,
                R.string.app_name
        ) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);

                invalidateOptionsMenu();

                // Opening the drawer also ends the day-swipe hint and schedules the day bubble 3
                // seconds later, as paging does.
                if ((dayTip != null)
                        && (dayTip.isShown())){
                    dayTip.remove();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showDayBubble();
                        }
                    }, 3000);

                }

                if ((dateTip != null)
                        && (dateTip.isShown())) {
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                invalidateOptionsMenu();

            }
        };

        // syncState is posted, so it runs after onCreate has finished.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        drawerLayout.setDrawerListener(drawerToggle);

        setupActionBarViews();
        refreshBadge(this);

        // hides the badge views while the sliding drawer is open and shows them again on close
        drawerSlider = (ClickableSlidingDrawer) findViewById(R.id.slidingDrawer);
        drawerSlider.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {

            @Override
            public void onScrollEnded() {

                // onScrollEnded fires when a drag of the slider stops in either direction; the
                // badge comes back only if the slider ended closed.
                if (!drawerSlider.isOpened()) {

                    badgeCircle.setVisibility(View.VISIBLE);
                    badgeCheck.setVisibility(View.VISIBLE);
                    badgeCount.setVisibility(View.VISIBLE);

                    refreshBadge(MainActivity.this);
                }
            }

            @Override
            public void onScrollStarted() {

                badgeCircle.setVisibility(View.INVISIBLE);
                badgeCheck.setVisibility(View.INVISIBLE);
                badgeCount.setVisibility(View.INVISIBLE);

                if ((dayTip != null)
                        && (dayTip.isShown())) {
                    dayTip.remove();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showDayBubble();
                        }
                    }, 3000);
                }

            }
        });

        drawerSlider.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {

                badgeCircle.setVisibility(View.VISIBLE);
                badgeCheck.setVisibility(View.VISIBLE);
                badgeCount.setVisibility(View.VISIBLE);
                refreshBadge(MainActivity.this);
            }

        });

        drawerSlider.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {

                badgeCircle.setVisibility(View.INVISIBLE);
                badgeCheck.setVisibility(View.INVISIBLE);
                badgeCount.setVisibility(View.INVISIBLE);

                // Re-applies the calendar's decorators each time the slider opens.
                calendarView.invalidateDecorators();

            }

        });

        // Initialize UI views

        dateText = (TextView) toolbar.findViewById(R.id.actionbar_date_tv);
        dayTitleText = (TextView) toolbar.findViewById(R.id.actionbar_day_tv);

        Typeface font = Typeface.createFromAsset(getAssets(), "BebasNeue.otf");
        dateText.setTypeface(font);
        dayTitleText.setTypeface(font);
        // The day title takes the stored accent color, as do the calendar selection, the dots and
        // the today mark below.
        dayTitleText.setTextColor(Color.parseColor(getSharedPreferences(colorPrefsName, Context.MODE_PRIVATE)
                .getString("whichIsDefault", defaultColorHex)));

        dayInfoLayout = (RelativeLayout) toolbar.findViewById(R.id.custom_actionbar_day_and_date_rl);

        parseFormat = new SimpleDateFormat("d.M.yyyy", Locale.US);
        displayFormat = new SimpleDateFormat("M.d.yyyy", Locale.US);

        Locale currentLoc = getResources().getConfiguration().locale;

        // The calendar opens with today selected, in the default time zone and the configured
        // locale.
        Calendar tempCal = Calendar.getInstance(TimeZone.getDefault(), currentLoc);

        calendarView = (MaterialCalendarView) findViewById(R.id.calendar_view);
        calendarView.setSelectedDate(tempCal);

        calendarView.setOnDateChangedListener(new com.prolificinteractive.materialcalendarview.OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {

                // The key has to match formatDate's d.M.yyyy form with a 1-based month. indexOf
                // gives -1 when there is no match, a date outside the pages, and the pager stays.
                int positionToViewPager = dayDates.indexOf(date.getDay() + "." + (date.getMonth() + 1) + "." + date.getYear());
                if (positionToViewPager != -1) {
                    dayPager.setCurrentItem(positionToViewPager, true);
                }

                Log.i("search", date.getDay() + "." + (date.getMonth() + 1) + "." + date.getYear());

                // Picking any date closes the slider, whether or not the pager moved.
                drawerSlider.close();

            }
        });

        calendarView.setSelectionColor(Color.parseColor(getSharedPreferences(colorPrefsName, Context.MODE_PRIVATE).getString("whichIsDefault", defaultColorHex)));
        // The week starts on the default locale's first weekday, for example Sunday in the US and
        // Monday in much of Europe.
        calendarView.state().edit().setFirstDayOfWeek(Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek()).commit();

        // add dots for scheduled tasks
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                // Collects each day that has a task. Column 2 is parsed as d.M.yyyy, rows that
                // fail to parse are skipped, and the set keeps one entry per day however many
                // tasks share it.
                final HashSet<CalendarDay> dates = new HashSet<>();

                TaskDatabase db = new TaskDatabase(MainActivity.this);

                Cursor cursor;

                db.open();

                cursor = db.queryAllTasks();

                cursor.moveToPosition(-1);

                while (cursor.moveToNext()) {

                    try {
                        dates.add(new CalendarDay(parseFormat.parse(cursor.getString(2))));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                cursor.close();
                db.close();

                int originalColor = Color.parseColor(getSharedPreferences(colorPrefsName, Context.MODE_PRIVATE).
                        getString("whichIsDefault", defaultColorHex));

                // Dots use darkenColor(accent, 1.02), a slightly darker and less saturated shade
                // of the accent.
                calendarView.addDecorator(new EventDecorator(
                        darkenColor(originalColor, 1.02f), dates));

                calendarView.invalidate();
                calendarView.requestLayout();

            }

        });


        calendarView.addDecorator(new TodayDecorator(Color.parseColor(getSharedPreferences(colorPrefsName, Context.MODE_PRIVATE).getString("whichIsDefault", defaultColorHex)), new CalendarDay(Calendar.getInstance()), this));

        Calendar startCal;
        final Calendar endCal;

        startCal = Calendar.getInstance(currentLoc);
        endCal = Calendar.getInstance(currentLoc);
        Calendar todayCal;
        Calendar tomorrowCal;
        Calendar yesterdayCal;
        Calendar currentCal;

        todayCal = Calendar.getInstance(currentLoc);
        tomorrowCal = Calendar.getInstance(currentLoc);
        yesterdayCal = Calendar.getInstance(currentLoc);
        currentCal = Calendar.getInstance(currentLoc);
        dayOfWeek = currentCal.get(Calendar.DAY_OF_WEEK);

        // clear() zeroes every field, so the set calls below give midnight dates with no leftover
        // time of day, and buildDayList's compareTo stops exactly at endCal.
        startCal.clear();
        endCal.clear();
        todayCal.clear();
        yesterdayCal.clear();
        tomorrowCal.clear();

        todayCal.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH));

        // the pager covers two years back and two years ahead
        startCal.set(currentCal.get(Calendar.YEAR) - 2, Calendar.JANUARY, 1);
        // The end date is 4 January two years ahead and is included: in 2016 the pages run from
        // 1.1.2014 to 4.1.2018.
        endCal.set(currentCal.get(Calendar.YEAR) + 2, Calendar.JANUARY, 4);

        tomorrowCal.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH));
        yesterdayCal.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH));

        // add rolls over months and years: on 31 December, tomorrowLabel is 1.1, and none of the
        // labels carries a year.
        tomorrowCal.add(Calendar.DATE, 1);
        yesterdayCal.add(Calendar.DATE, -1);
        tomorrowLabel = tomorrowCal.get(Calendar.DAY_OF_MONTH) + "." + (tomorrowCal.get(Calendar.MONTH) + 1);
        yesterdayLabel = yesterdayCal.get(Calendar.DAY_OF_MONTH) + "." + (yesterdayCal.get(Calendar.MONTH) + 1);
        todayLabel = todayCal.get(Calendar.DAY_OF_MONTH) + "." + (todayCal.get(Calendar.MONTH) + 1);

        // Instantiate a ViewPager and a PagerAdapter.
        dayPager = (ViewPagerFix) findViewById(R.id.main_days_vp);

        // buildDayList moves startCal past endCal and sets currentPage to today's index, which the
        // next lines read.
        dayDates = buildDayList(startCal, endCal, todayCal);

        dayPagerAdapter = new DatesPagerAdapter(getSupportFragmentManager(), dayDates, currentPage + 1);
        dayPager.setAdapter(dayPagerAdapter);
        dayPager.setPageTransformer(true, new DayPageTransformer());

        todayPage = currentPage; // this is set by the Calendar building method, when the current day matches a day in built calendar
        // The listener is registered before the jump, so when todayPage is not 0, moving there
        // goes through onPageSelected and fills in the titles.
        dayPager.setOnPageChangeListener(this);
        dayPager.setCurrentItem(todayPage);

        todayButton.setOnClickListener(this);

        // Days Drawer implementation

        drawerList = (DragSortListView) findViewById(R.id.drawer_list_lv);
        // A blank 72dp header view sits above the task rows.
        FrameLayout drawerHeader = new FrameLayout(MainActivity.this);
        drawerHeader.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) dpToPx(72)));

        drawerList.addHeaderView(drawerHeader);
        // From here on listAdapter exists, which the savePositions call in onPause relies on.
        refreshDrawerList();


        dragController = createDragController(drawerList);
        drawerList.setFloatViewManager(dragController);
        drawerList.setOnTouchListener(dragController);

        itemEditText = (EditText) findViewById(R.id.drawer_checklist_item_to_create_et);
        itemEditText.setSingleLine();

        itemEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for IME actions, so the null check guards the Enter test.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    // Blank input, a lone newline included, is ignored. The field is cleared whenever
                    // DONE or Enter arrives. Returning false leaves the action to the default handling.
                    if (!(itemEditText.getText().toString().trim().equals(""))) {

                        addChecklistItem(itemEditText.getText().toString().trim(), 60,  // default task length in minutes
                                Color.parseColor(getSharedPreferences(colorPrefsName, Context.MODE_PRIVATE)
                                        .getString("whichIsDefault", defaultColorHex)));
                    }
                    itemEditText.setText("");
                }
                return false;
            }
        });


        addItemButton = (ImageView) findViewById(R.id.drawer_createChecklistItem_Butt);

        addItemButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same check as the keyboard path, but ignored input stays in the field. Only a
                // successful addChecklistItem clears it.
                if (!(itemEditText.getText().toString().trim().equals(""))) {

                    addChecklistItem(itemEditText.getText().toString().trim(),
                            60, // default task length in minutes
                            Color.parseColor(getSharedPreferences(colorPrefsName, Context.MODE_PRIVATE)
                                    .getString("whichIsDefault", defaultColorHex)));

                }
            }
        });

        drawerTooltipLayout = (ToolTipRelativeLayout) findViewById(R.id.main_drawer_tooltip_layout);
        mainTooltipLayout = (ToolTipRelativeLayout) findViewById(R.id.mainactivity_tooltip_layout);

        // show the what's new dialog once after the version changes
        PackageInfo pInfo = null;
        String versionName;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            versionName = pInfo.versionName;
        }
        // A missing value counts as 1.0, so a first install shows the dialog unless the running
        // version is named 1.0. The new name is stored at once, so the dialog shows once per
        // version change.
        String prevVersion = getSharedPreferences(versionPrefsName, Context.MODE_PRIVATE).getString("lastVersion", "1.0");
        if (!prevVersion.equals(versionName)) {
            ChangelogDialogFragment changelogDialog = new ChangelogDialogFragment();
            changelogDialog.show(getSupportFragmentManager(), "tag");
            getSharedPreferences(versionPrefsName, Context.MODE_PRIVATE).edit()
                    .putString("lastVersion", versionName).commit();
        }

        // prefs must be set before incrementBootCount, which reads and writes through it.
        prefs = getSharedPreferences(bootPrefsName, Context.MODE_PRIVATE);
        bootCount = incrementBootCount();

        // The tutorial opens on top of this screen with isFirstTime set.
        if (bootCount == 0) {
            Intent firstIntent = new Intent(MainActivity.this, TutorialActivity.class);
            firstIntent.putExtra("isFirstTime", true);
            MainActivity.this.startActivity(firstIntent);
        }

        // Only the launch whose returned count is exactly 7 shows AlphaDialog.
        if (bootCount == 7) {

            AlphaDialog alphaPopup = new AlphaDialog();
            alphaPopup.show(getSupportFragmentManager(), "tag");

        }

        fakeHamburger = (ImageView) findViewById(R.id.fake_hamburger_iv);

        // opened from the widget's add button: open the drawer and focus the input
        if (getIntent().getBooleanExtra("isFromWidgetAdd", false)) {
            // The drawer opens and the keyboard is requested 500 ms after onCreate, and the input
            // is focused again another 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openDrawer();
                    itemEditText.requestFocus();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .showSoftInput(itemEditText, InputMethodManager.SHOW_IMPLICIT);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            itemEditText.requestFocus();
                        }
                    }, 500);
                }
            }, 500);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * While the calendar slider is open, any key, not only back, closes it and is consumed;
     * otherwise the default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (drawerSlider.isOpened()) {
            drawerSlider.close();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * setIntent replaces the stored intent so getIntent returns this one; the widget add flow then
     * matches the one in onCreate.
     */
    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        if (getIntent().getBooleanExtra("isFromWidgetAdd", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openDrawer();
                    itemEditText.requestFocus();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .showSoftInput(itemEditText, InputMethodManager.SHOW_IMPLICIT);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            itemEditText.requestFocus();
                        }
                    }, 500);
                }
            }, 500);
        }
    }

    /**
     * Share sends plain text with the store page and starts only if some app resolves ACTION_SEND,
     * so with none nothing happens. Unmatched ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (itemId == R.id.action_contact_us) {
            startActivity(new Intent(this, AlphaContactUsActivity.class));
        } else if (itemId == R.id.action_bug_report) {
            startActivity(new Intent(this, AlphaBugReportActivity.class));
        } else if (itemId == R.id.action_share) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    getResources().getString(R.string.share_check)
                            + " https://play.google.com/store/apps/details?id=com.nortenor");
            shareIntent.setType("text/plain");
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(shareIntent);
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Stores any drag reorder before the screen leaves, then broadcasts WidgetHelper's update
     * action.
     */
    @Override
    protected void onPause() {
        super.onPause();
        listAdapter.savePositions();
        Log.v("onPause", "updating widget");
        sendBroadcast(new Intent(WidgetHelper.getUpdateAction(this)));
    }

    /**
     * Compares only the day of month with the launch time. Launched on the 14th and resumed on the
     * 15th, it sets isNewDay and recreates; the new instance's onResume then finds the same day
     * and, seeing isNewDay, clears it and jumps to todayPage.
     */
    @Override
    protected void onResume() {
        // rebuild the pages when the day has changed since launch
        if (launchCalendar.get(Calendar.DAY_OF_MONTH) != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            isNewDay = true;
            recreate();
        } else if (isNewDay) {
            isNewDay = false;
            dayPager.setCurrentItem(todayPage);
        }
        super.onResume();
    }

    /**
     * Starts the drawer-open icon animation. If the check was showing, the badge first switches to
     * the accent-tinted circle and hides the check; otherwise the count is hidden. Then the circle
     * expands, the cover and fake icon appear on top, and the icon transitions over 200 ms while
     * it rotates.
     */
    public void animateHamburgerOpen() {
        if (badgeCheck.getVisibility() == View.VISIBLE) {
            badgeCircle.setImageResource(R.drawable.colorselectionpopup_deeporangecircle_sh);
            badgeCircle.setColorFilter(Color.parseColor(getSharedPreferences(colorPrefsName, Context.MODE_PRIVATE).getString("whichIsDefault", defaultColorHex)));
            badgeCircle.refreshDrawableState();
            badgeCircle.invalidate();
            badgeCheck.setVisibility(View.INVISIBLE);
        } else {
            badgeCount.setVisibility(View.INVISIBLE);
        }
        Animation circleAnimation = AnimationUtils.loadAnimation(this, R.anim.circle_expand);
        Animation hamburgerAnimation = AnimationUtils.loadAnimation(this, R.anim.hamburger_rotate);
        badgeCircle.startAnimation(circleAnimation);
        ((RelativeLayout) findViewById(R.id.cover_hamburger_fl)).setVisibility(View.VISIBLE);
        fakeHamburger = (ImageView) findViewById(R.id.fake_hamburger_iv);
        fakeHamburger.setVisibility(View.VISIBLE);
        fakeHamburger.bringToFront();
        ((TransitionDrawable) fakeHamburger.getDrawable()).startTransition(200);
        fakeHamburger.startAnimation(hamburgerAnimation);
    }

    /**
     * Plays only the circle's grow animation; the alreadyFat argument of reverseHamburgerAnimation
     * picks the matching reverse.
     */
    public void makeBadgeFat() {
        Animation fatAnimation = AnimationUtils.loadAnimation(this, R.anim.circle_become_fat);
        badgeCircle.startAnimation(fatAnimation);
    }

    /**
     * Plays only the circle's shrink animation, the counterpart of makeBadgeFat.
     */
    public void makeBadgeSlim() {
        Animation slimAnimation = AnimationUtils.loadAnimation(this, R.anim.circle_become_slim);
        badgeCircle.startAnimation(slimAnimation);
    }

    /**
     * Hides the soft keyboard for whichever view has focus; when no view has focus it does
     * nothing.
     */
    public void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

}
