/*
 * Renders one day of a pager as a scrollable 24-hour grid and places stored one-off tasks,
 * repeating tasks and calendar-provider instances on it as views. It lets the user create, drag,
 * resize, recolor, repeat, complete and delete those tasks. Times and vertical positions convert
 * through one rule, minutes × 1.65 dp plus 24.75 dp of top padding, in timeRangeToMargins and
 * marginsToTimeStrings; the second reads the static nowTime that minutesSinceMidnight sets.
 * onCreateView calls setupViews first, because it builds the static formats and gridHeight every
 * conversion reads; onViewCreated then loads the day's tasks. An open edit view is tied to a
 * support ActionMode, and ending that mode saves the edit through addTaskView, which writes
 * TaskDatabase, the calendar provider and AlarmManager. Many fields are static, so every page of
 * the pager shares and overwrites them.
 */
package com.nortenor;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Instances;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Serves as its own long-click listener for the empty grid, which starts a new task, and as the
 * touch listener of the edit view's two drag handles. It is also the target fragment of the color
 * and repeat dialogs, whose results come back through onColorSelected and onDaysSelected.
 */
public class DayFragment extends Fragment implements View.OnLongClickListener,
        View.OnTouchListener, ColorSelectionDialogFragment.OnColorSelectedListener, RepeatDialog.RepeatListener {
    /**
     * Static and shared by every page: set by startActionMode and set back to null in
     * onDestroyActionMode, so a non-null value means some edit view is open.
     */
    protected static ActionMode actionMode;
    /**
     * Fallback accent color when the 'whichIsDefault' preference is missing; several log calls
     * also use it as their tag.
     */
    static String defaultColorHex = "#F76C41";
    /**
     * Grey used for the title and time labels of a completed task in the dark theme.
     */
    static String greyColorHex = "#777777";
    /**
     * Date strings in d.M.yyyy form, one per pager page, read from the 'DATES_LIST' argument and
     * indexed with dayIndex - 1. Being static, it holds whatever the last page to run setupViews
     * put there.
     */
    static ArrayList<String> dateList;
    /**
     * Display height in pixels, compared with raw touch y to start auto-scrolling when a drag
     * comes within 50 to 70 dp of the bottom edge.
     */
    static float screenHeight;
    /**
     * Alert bar of the open edit view; static, so only one edit view's bar can be reached through
     * it at a time.
     */
    static VerticalSeekBar editSeekBar;
    /**
     * Set by minutesSinceMidnight to the midnight of the last Time passed in. marginsToTimeStrings
     * adds minutes to it, so minutesSinceMidnight must have run at least once before margins are
     * turned back into times.
     */
    static Time nowTime;
    /**
     * Set in setupViews to hourHeightDp / 60 = 1.65, the dp height of one minute; five of them,
     * 8.25 dp, make one 5-minute step in the drag code.
     */
    static float pixelsPerMinute;
    /**
     * Height of one hour row in dp; the 24 rows together are 2376 dp.
     */
    static float hourHeightDp = 99f;
    /**
     * Blank space above midnight and below the last hour; every conversion between a time and a
     * margin adds or removes it.
     */
    static float topPaddingDp = 24.75f;
    /**
     * Total grid height in dp, set in setupViews to 99 × 24 + 24.75 × 2 = 2425.5. Bottom margins
     * are measured up from it: a task ending at 10:00 AM gets 2425.5 − (600 × 1.65 + 24.75) =
     * 1410.75 dp.
     */
    static float gridHeight = 0;
    /**
     * Body of the open edit view; in the light theme its background holds the task color that
     * saveEdits and the paint action read back.
     */
    static RelativeLayout editContentLayout;
    static SimpleDateFormat dateFormat;
    /**
     * Color strip of the edit view; in the dark theme the task color is kept here instead of in
     * editContentLayout's background.
     */
    static RelativeLayout colorStrip;
    /**
     * hour12Format ('hh:mm a') is the form every stored start and finish string uses; time24Format
     * only formats labels when is24Format is set, and dateTimeFormat joins a stored time with a
     * pager date to get an absolute instant.
     */
    static SimpleDateFormat hour12Format;
    static SimpleDateFormat time24Format;
    static SimpleDateFormat dateTimeFormat;
    /**
     * Passed to shadeColor, which divides the HSV value by it, so the thumb comes out lighter and
     * less saturated than the task color.
     */
    final float thumbDarkenFactor = 0.91f;
    /**
     * Saturation multiplier for muteColor and pastelColor; vividColor and deepColor divide by the
     * same factor to reverse it.
     */
    final float dimFactor = 0.15f;
    /**
     * Scroll view holding the grid; drags and pinches turn its scrolling off and release turns it
     * back on.
     */
    LockableScrollView scrollView;
    /**
     * Runs the once-a-minute time marker refresh started in setupViews; onDestroyView clears it.
     */
    Handler timeMarkerHandler;
    /**
     * Id returned by the last insert in createTask or createRepeatTask; when an insert throws, it
     * keeps the earlier value, which is then returned again.
     */
    long lastSavedId;
    /**
     * Refreshed by setupViews and updateTimeMarker; it sets the first scroll position and the size
     * of the grey elapsed-time area.
     */
    Time currentTime;
    boolean isHintShown = false;
    /**
     * True from the long press that creates a new edit view until the finger lifts; while it is
     * true the container's touch listener moves the new view with the finger.
     */
    boolean isCreatingTask = false;
    /**
     * Height of the edit view noted on ACTION_DOWN in enterEditMode when the dragged view is the
     * edit view.
     */
    float dragStartHeight;
    /**
     * Set when a handle has been pulled past midnight at the top or past the grid end at the
     * bottom and that edge is pinned there.
     */
    boolean isDragCollapsed = false;
    /**
     * Last touch position on the task container, stored by its touch listener so onLongClick knows
     * where the long press happened.
     */
    float touchX = 0;
    float touchY = 0;
    boolean isEditOpen = false;
    ViewGroup rootView;
    RelativeLayout editLayout;
    boolean isScrollLocked = false;
    /**
     * Set by the delete action so the onDestroyActionMode that mode.finish() triggers skips
     * saveEdits; reset there after one use.
     */
    boolean skipDismiss = false;
    RelativeLayout viewLayout;
    Animation eventSolidifyAnim;
    Animation eventSolidifyRevAnim;
    FrameLayout darknessLayout1;
    RelativeLayout editDragDownHandle;
    RelativeLayout editDragUpHandle;
    FrameLayout darknessLayout2;
    FrameLayout darknessLayout3;
    ScaleGestureDetector scaleDetector;
    /**
     * True after shrinkText set the time labels to 10.5 sp; onTouch switches back and forth when
     * the edit body crosses 33 dp, which is 20 minutes.
     */
    boolean isSmallText = false;
    Typeface titleTypeface;
    InputMethodManager inputManager;
    /**
     * 1-based position of this page: dateList.get(dayIndex - 1) is its date, and comparing it with
     * currentPage decides whether the page is drawn as past, today or future.
     */
    int dayIndex;
    /**
     * Parsed from this page's date string; getDay() gives 0 for Sunday and feeds loadRepeatTasks
     * and the repeat dialog.
     */
    Date selectedDate;
    /**
     * Layout params of the open edit view; updateSeekBarRange and saveEdits read its margins,
     * which sit 8 dp outside the task's real span at each end.
     */
    FrameLayout.LayoutParams editLayoutParams;
    /**
     * Grey overlay over elapsed time, sized by updateTimeMarker.
     */
    RelativeLayout greynessLayout;
    RelativeLayout taskContainer;
    /**
     * True while a dragged task is shrunk in the top-left corner; releasing it there moves the
     * task to the checklist.
     */
    boolean isShrunk = false;
    boolean taskRemoved = false;
    /**
     * SharedPreferences file names. Inside them the code reads 'CalId' and 'CalFromIds' from the
     * calendar file, 'isSynced' from the sync file, 'whichIsDefault' from the color file, and
     * 'is24Format' from the file of that name.
     */
    private String calendarPrefsName = "calender_id_to_sync";
    private String syncPrefsName = "to_sync_or_not_to_sync_that_is_the_question";
    private String colorPrefsName = "colorDefaultAccomplishWow";
    private String is24FormatKey = "is24Format";
    /**
     * Length in minutes of a task created by long press; a length ending in 5 adds a 2.5-minute
     * shift so the centered task still starts and ends on 5-minute marks.
     */
    int defaultDuration = 60;
    boolean is24Format = false;
    /**
     * Parsed in setupViews from the 'whichIsDefault' preference; it colors the current-hour
     * labels, new tasks and several messages.
     */
    int accentColor = 0;
    /**
     * Preference file whose 'isRepeatOn' flag decides whether the repeat item stays in the action
     * mode menu.
     */
    private String repeatPrefsName = "isRepeatOnAccomplish";
    /**
     * Onboarding state: isSeekTouched is set the first time the alert thumb is pressed,
     * isDragTipShown when the drag tip was shown and then released. The bubble flags queue the
     * sixth and seventh tips so addTaskView shows each once and in order.
     */
    boolean isSeekTouched = false;
    boolean isDragTipShown = false;
    boolean bubble7Pending = false;
    boolean bubble6Pending = false;
    boolean bubble7Shown = false;
    /**
     * Set at the end of onViewCreated, after the day's tasks have been added.
     */
    public boolean isViewCreated = false;

    boolean isDarkTheme;
    /**
     * Set when a shrunk task is sent to the checklist, so the next onDestroyActionMode neither
     * saves nor deletes anything; reset there after one use.
     */
    boolean skipActionFinish = false;
    /**
     * Change in top margin produced by the last whole-task drag step of a task view, recorded in
     * moveEdge.
     */
    int dragOffset = 0;
    /**
     * Root of the inflated edit layout; it is added to taskContainer and removed once the closing
     * animation of save or delete ends.
     */
    ViewGroup editView;
    VerticalSeekBar viewSeekBar;
    /**
     * Page the pager currently shows, from the 'curPage' argument; equal to dayIndex only on
     * today's page.
     */
    int currentPage;
    int dragStartY = 0;
    /**
     * Value given to createEditView and stored under the id_of_tag key, where saveEdits reads true
     * as a task that has not been stored yet.
     */
    boolean isRepeatTask;
    EditText titleEdit;
    TextView actionBarDate;
    /**
     * Tooltip views of the onboarding sequence, kept so later steps can hide or remove them.
     */
    ToolTipView dragHandleTip;
    ToolTipView fakeThumbTip;
    ToolTipView viewTaskTip;
    com.github.amlcurran.showcaseview.ShowcaseView showcaseView;
    //view task big
    TextView viewTitle;
    /**
     * Reassigned by every addTaskView call, so these point at the most recently added task view.
     */
    TextView viewStartTime;
    TextView viewFinishTime;
    //edit task big
    TextView finishTimeView;
    TextView startTimeView;
    TextView midnightLabel;
    /**
     * Hour number labels for midnight through 11 PM, bound in findHourViews and recolored by
     * resetHourColors and highlightHour.
     */
    TextView hourLabel0;
    TextView hourLabel1;
    TextView hourLabel2;
    TextView hourLabel3;
    TextView hourLabel4;
    TextView hourLabel5;
    TextView hourLabel6;
    TextView hourLabel7;
    TextView hourLabel8;
    TextView hourLabel9;
    TextView hourLabel10;
    TextView hourLabel11;
    TextView hourLabel12;
    TextView hourLabel13;
    TextView hourLabel14;
    TextView hourLabel15;
    TextView hourLabel16;
    TextView hourLabel17;
    TextView hourLabel18;
    TextView hourLabel19;
    TextView hourLabel20;
    TextView hourLabel21;
    TextView hourLabel22;
    TextView hourLabel23;
    RelativeLayout hourRow0;
    RelativeLayout hourRow1;
    RelativeLayout hourRow2;
    RelativeLayout hourRow3;
    RelativeLayout hourRow4;
    RelativeLayout hourRow5;
    RelativeLayout hourRow6;
    RelativeLayout hourRow7;
    RelativeLayout hourRow8;
    RelativeLayout hourRow9;
    RelativeLayout hourRow10;
    RelativeLayout hourRow11;
    RelativeLayout hourRow12;
    RelativeLayout hourRow13;
    RelativeLayout hourRow14;
    RelativeLayout hourRow15;
    RelativeLayout hourRow16;
    RelativeLayout hourRow17;
    RelativeLayout hourRow18;
    RelativeLayout hourRow19;
    RelativeLayout hourRow20;
    RelativeLayout hourRow21;
    RelativeLayout hourRow22;
    RelativeLayout hourRow23;
    /**
     * AM/PM captions beside each hour, present only in the 12-hour layout; they stay null when
     * is24Format is true, which is why every use checks that flag first.
     */
    TextView hourText0;
    TextView hourText1;
    TextView hourText2;
    TextView hourText3;
    TextView hourText4;
    TextView hourText5;
    TextView hourText6;
    TextView hourText7;
    TextView hourText8;
    TextView hourText9;
    TextView hourText10;
    TextView hourText11;
    TextView hourText12;
    TextView hourText13;
    TextView hourText14;
    TextView hourText15;
    TextView hourText16;
    TextView hourText17;
    TextView hourText18;
    TextView hourText19;
    TextView hourText20;
    TextView hourText21;
    TextView hourText22;
    TextView hourText23;
    TextView midnightLabelAlt;
    /**
     * Loaded once in setupViews. The same Animation objects are started on several views at once,
     * and saveEdits and the delete action set listeners on notificationDarknessRev and
     * eventDeleteAnim that remove the edit view when they finish.
     */
    Animation notificationDarkness;
    Animation notificationDarknessRev;
    Animation eventCreateAnim;
    Animation eventDeleteAnim;
    Animation topDragCircleAnim;
    Animation topDragCircleRevAnim;
    Animation bottomDragCircleAnim;
    Animation bottomDragCircleRevAnim;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; the page's
     * data arrives through getArguments in setupViews.
     */
    public DayFragment() {
    }

    /**
     * Multiplies by the system display density, so at density 2 the 24.75 dp padding becomes 49.5
     * px.
     */
    public static float dpToPx(float dp) {
        return (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Divides the HSV value by factor and cuts saturation to 70 %; with factor 0.91 a value of 0.8
     * becomes about 0.88, so the color gets lighter and paler.
     */
    public static int shadeColor(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = hsv[2] / factor;
        hsv[1] = hsv[1] * 0.7f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Builds '12:00 AM d.M.yyyy' from the Time's own day (Time counts months from 0, hence the
     * +1), parses it to that day's midnight, stores it in the static nowTime and returns whole
     * minutes since then. For 9:30 AM the result is 570. A parse failure is only printed.
     */
    public static long minutesSinceMidnight(Time time) {
        nowTime = new Time();
        try {
            nowTime.set(dateTimeFormat.parse("12:00 AM " + time.monthDay + "." + (time.month + 1) + "." + time.year).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Integer division drops seconds, so 9:30:59 still gives 570.
        return (time.toMillis(false) - nowTime.toMillis(false)) / 1000 / 60;
    }

    //posts the function to the handler to be run in one minute
    static void postEveryMinute(Handler handler, Runnable function) {
        // postDelayed runs the Runnable once; the Runnable built in setupViews calls this again at
        // its end, which is what makes the update repeat every minute.
        handler.postDelayed(function, 60 * 1000);
    }

    /**
     * Moves the edit view's top edge in 5-minute steps. droppedGridCellsCount becomes 5k with k =
     * round(touch y in dp / 41.25), and the new top is the snapped start margin minus 8 dp plus k
     * × 8.25 dp. A finger 45 dp below the handle gives k = 1, a start 5 minutes later; within
     * about ±20 dp nothing moves. It runs on each ACTION_MOVE, so steps add up while the finger
     * stays away.
     */
    private void dragTopEdge(View v, MotionEvent event, FrameLayout.LayoutParams params) {
        float droppedGridCellsCount = Math.round(pxToDp(event.getY()) / (pixelsPerMinute * 5) / 5) * 5;
        Time newStart = new Time();
        Time newFinish = new Time();
        // Turning the margins into time strings and back through timeRangeToMargins snaps them to
        // whole minutes before the step is added.
        String[] viewStartFinishTime = marginsToTimeStrings(params.topMargin, params.bottomMargin);
        try {
            newStart.set(hour12Format.parse(viewStartFinishTime[0]).getTime());
            newFinish.set(hour12Format.parse(viewStartFinishTime[1]).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int[] margins = timeRangeToMargins(viewStartFinishTime[0], viewStartFinishTime[1]);
        params.topMargin = Math.round(margins[0] + dpToPx(0) - dpToPx(8) + droppedGridCellsCount / 5 * dpToPx(8.25f));
        ((View) v.getTag()).setLayoutParams(params);
    }

    /**
     * Turns two hh:mm a strings into pixel margins: top = (startMinutes × 1.65 + 24.75) dp and
     * bottom = gridHeight − (endMinutes × 1.65 + 24.75) dp. For 9:00–10:00 AM that is 915.75 dp
     * and 1410.75 dp. A string that fails to parse leaves that end at the current time. Each call
     * goes through minutesSinceMidnight and so also resets nowTime.
     */
    public static int[] timeRangeToMargins(String fromTime, String toTime) {
        Date start = new Date();
        Date end = new Date();
        Time startTime = new Time();
        Time endTime = new Time();
        try {
            start = hour12Format.parse(fromTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            end = hour12Format.parse(toTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        startTime.set(start.getTime());
        endTime.set(end.getTime());
        int[] margins = new int[2];
        margins[0] = (int) (dpToPx(minutesSinceMidnight(startTime) * 1.65f) + dpToPx(topPaddingDp) + dpToPx(0));
        long endTimeMargins = minutesSinceMidnight(endTime);
        // An end of 12:00 AM counts as 1440 minutes, so a task ending at midnight reaches the
        // bottom of the grid instead of collapsing to the top.
        if (endTimeMargins == 0) {
            endTimeMargins = 24 * 60;
        }
        margins[1] = (int) (dpToPx(gridHeight) - dpToPx((endTimeMargins * 1.65f) + topPaddingDp) + dpToPx(0));
        return margins;
    }

    /**
     * Inverse of dpToPx, with the same system density.
     */
    public static float pxToDp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Multiplies the HSV value by factor and raises saturation by 1/0.7, reversing shadeColor's
     * saturation cut; saveDraggedTask calls it with 1.5 on checked tasks in the dark theme.
     */
    public static int brightenColor(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = hsv[2] / (1 / factor);
        hsv[1] = hsv[1] * (1 / 0.7f);
        return Color.HSVToColor(hsv);
    }

    /**
     * Same 5k step as dragTopEdge, but taken off the bottom margin: k = 1 lowers bottomMargin by
     * 8.25 dp, so the task ends 5 minutes later. When k is 0 the margins stay as they were instead
     * of being re-snapped.
     */
    private void dragBottomEdge(View v, MotionEvent event, FrameLayout.LayoutParams params) {
        float droppedGridCellsCount = Math.round((pxToDp(event.getY()) / (pixelsPerMinute * 5)) / 5) * 5;
        Time newStart = new Time();
        Time newFinish = new Time();
        String[] viewStartFinishTime = marginsToTimeStrings(params.topMargin, params.bottomMargin);
        try {
            newStart.set(hour12Format.parse(viewStartFinishTime[0]).getTime());
            newFinish.set(hour12Format.parse(viewStartFinishTime[1]).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int[] margins = timeRangeToMargins(viewStartFinishTime[0], viewStartFinishTime[1]);
        if (droppedGridCellsCount != 0) {
            params.bottomMargin = Math.round((margins[1] - dpToPx(8))
                            - droppedGridCellsCount * dpToPx(1.65f)
                            + dpToPx(0)
            );
        }
        ((View) v.getTag()).setLayoutParams(params);
    }

    /**
     * Reverses timeRangeToMargins for edit-view margins, which sit 8 dp outside the task at each
     * end: start = (top dp − 24.75 + 8) / 1.65 and end = (2425.5 − bottom dp − 24.75 − 8) / 1.65
     * minutes, each rounded. Edit margins of 907.75 and 1402.75 dp give 540 and 600, returned as
     * '09:00 AM' and '10:00 AM'. Only hour, minute and AM/PM reach the result.
     */
    public static String[] marginsToTimeStrings(int topMargin, int bottomMargin) {
        int startFromNowMinutes = Math.round((pxToDp(topMargin) - topPaddingDp + 8) / 1.65f);
        int endFromNowMinutes = Math.round((((gridHeight) - pxToDp(bottomMargin) - topPaddingDp) - 8) / 1.65f);
        Time startTime = new Time();
        Time endTime = new Time();
        startTime.set(nowTime.toMillis(false) + startFromNowMinutes * 60 * 1000);
        endTime.set(endFromNowMinutes * 60 * 1000 + nowTime.toMillis(false));
        return new String[]{hour12Format.format(new Date(startTime.toMillis(false))),
                hour12Format.format(new Date(endTime.toMillis(false)))};
    }

    /**
     * Finishing the mode triggers onDestroyActionMode, which saves the open edit unless
     * skipDismiss or skipActionFinish is set; with no mode open it does nothing.
     */
    public static void dismissActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Gives every hour label, and in 12-hour mode every AM/PM caption, the neutral grey #8F8F8F
     * before updateTimeMarker highlights the current hour.
     */
    private void resetHourColors() {
        hourLabel0.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel1.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel2.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel3.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel4.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel5.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel6.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel7.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel8.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel9.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel10.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel11.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel12.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel13.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel14.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel15.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel16.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel17.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel18.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel19.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel20.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel21.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel22.setTextColor(Color.parseColor("#8F8F8F"));
        hourLabel23.setTextColor(Color.parseColor("#8F8F8F"));
        if (!is24Format) {
            hourText0.setTextColor(Color.parseColor("#8F8F8F"));
            hourText1.setTextColor(Color.parseColor("#8F8F8F"));
            hourText2.setTextColor(Color.parseColor("#8F8F8F"));
            hourText3.setTextColor(Color.parseColor("#8F8F8F"));
            hourText4.setTextColor(Color.parseColor("#8F8F8F"));
            hourText5.setTextColor(Color.parseColor("#8F8F8F"));
            hourText6.setTextColor(Color.parseColor("#8F8F8F"));
            hourText7.setTextColor(Color.parseColor("#8F8F8F"));
            hourText8.setTextColor(Color.parseColor("#8F8F8F"));
            hourText9.setTextColor(Color.parseColor("#8F8F8F"));
            hourText10.setTextColor(Color.parseColor("#8F8F8F"));
            hourText11.setTextColor(Color.parseColor("#8F8F8F"));
            hourText12.setTextColor(Color.parseColor("#8F8F8F"));
            hourText13.setTextColor(Color.parseColor("#8F8F8F"));
            hourText14.setTextColor(Color.parseColor("#8F8F8F"));
            hourText15.setTextColor(Color.parseColor("#8F8F8F"));
            hourText16.setTextColor(Color.parseColor("#8F8F8F"));
            hourText17.setTextColor(Color.parseColor("#8F8F8F"));
            hourText18.setTextColor(Color.parseColor("#8F8F8F"));
            hourText19.setTextColor(Color.parseColor("#8F8F8F"));
            hourText20.setTextColor(Color.parseColor("#8F8F8F"));
            hourText21.setTextColor(Color.parseColor("#8F8F8F"));
            hourText22.setTextColor(Color.parseColor("#8F8F8F"));
            hourText23.setTextColor(Color.parseColor("#8F8F8F"));
        }
    }

    /**
     * Maps a rule's BYDAY list to this class's weekday digits, 1 = Sunday through 7 = Saturday,
     * written in that order whatever order the rule uses, so 'FREQ=WEEKLY;BYDAY=WE,MO' gives '24'.
     * A DAILY rule without day codes gives all seven digits; a rule with neither gives an empty
     * string.
     */
    private String convertRRuleDays(String rrule) {
        boolean isSpecialFormat = false;
        String days = "";
        // The added ";" means indexOf always finds a terminator after BYDAY, even when BYDAY
        // is the last part of the rule.
        rrule += ";";
        Log.v("HALEKUYA1.5", rrule);
        // Only the BYDAY=... part is searched, so codes elsewhere in the rule, such as SU in
        // WKST=SU, are not counted.
        String specialFrag = "";
        if (rrule.contains("BYDAY")) {
            specialFrag = rrule.substring(rrule.indexOf("BYDAY"), rrule.indexOf(";", rrule.indexOf("BYDAY")));
        }
        if (specialFrag.contains("SU")) {
            days += "1";
            isSpecialFormat = true;
        }
        if (specialFrag.contains("MO")) {
            days += "2";
            isSpecialFormat = true;
        }
        if (specialFrag.contains("TU")) {
            days += "3";
            isSpecialFormat = true;
        }
        if (specialFrag.contains("WE")) {
            days += "4";
            isSpecialFormat = true;
        }
        if (specialFrag.contains("TH")) {
            days += "5";
            isSpecialFormat = true;
        }
        if (specialFrag.contains("FR")) {
            days += "6";
            isSpecialFormat = true;
        }
        if (specialFrag.contains("SA")) {
            days += "7";
            isSpecialFormat = true;
        }
        // DAILY alone means every day; a DAILY rule with BYDAY, as buildRRule writes, keeps just
        // the listed days.
        if (rrule.contains("DAILY")) {
            if (!isSpecialFormat) {
                days = "1234567";
            }
        }
        return days;
    }

    /**
     * Looks up the local one-off task row linked to a calendar event id; the database is opened
     * for this single query and closed again.
     */
    private int findTaskIdForDay(int eventId) {
        TaskDatabase taskDatabase = new TaskDatabase(getActivity());
        taskDatabase.open();
        int foundEventId = taskDatabase.getTaskIdBySynced(eventId);
        taskDatabase.close();
        return foundEventId;
    }

    /**
     * Same lookup as findTaskIdForDay, for repeating task rows.
     */
    private int findRepeatIdForDay(int eventId) {
        TaskDatabase taskDatabase = new TaskDatabase(getActivity());
        taskDatabase.open();
        int foundEventId = taskDatabase.getRepeatTaskIdBySynced(eventId);
        taskDatabase.close();
        return foundEventId;
    }

    /**
     * Returns the next instant on weekday digit dayOfWeek (1 = Sunday … 7 = Saturday) at
     * currentTime's time of day. Time.weekDay counts from 0 for Sunday, hence the +1 in each test.
     * Same weekday: the time itself, or a week later if it has passed. Earlier weekday: (6 −
     * weekDay) + dayOfWeek days ahead, so Wednesday (3) to Monday (2) is 5 days. Later weekday:
     * the plain difference, so Wednesday to Friday (6) is 2 days.
     */
    public long nextWeekdayMillis(int dayOfWeek, Time currentTime) {
        long timeMillis = 0;
        Time timeNow = new Time();
        timeNow.setToNow();
        if (currentTime.weekDay + 1 == dayOfWeek) {
            timeMillis = currentTime.toMillis(false);
            if (currentTime.toMillis(false) < timeNow.toMillis(false)) {
                // Day counts stay at 7 or below, so 24 × 60 × 60 × 1000 × days, at most
                // 604,800,000, fits in an int before being added to the long.
                timeMillis += 24 * 60 * 60 * 1000 * 7;
            }
            Log.d("today", dayOfWeek + " millis: " + (timeMillis - timeNow.toMillis(false)));
        } else if (currentTime.weekDay + 1 > dayOfWeek) {
            int smallerDay = (6 - currentTime.weekDay) + dayOfWeek;
            timeMillis = currentTime.toMillis(false) + 24 * 60 * 60 * 1000 * (smallerDay);
            if (currentTime.toMillis(false) + 24 * 60 * 60 * 1000 * (smallerDay) < 0) {
                timeMillis += 24 * 60 * 60 * 1000 * 7;
            }
            Log.d("nottoday", "smallerDay: " + dayOfWeek + " in " + smallerDay + " days millis: " + (timeMillis - timeNow.toMillis(false)));
        } else {
            int biggerDay = (dayOfWeek) - (currentTime.weekDay + 1);
            timeMillis = currentTime.toMillis(false) + 24 * 60 * 60 * 1000 * (biggerDay);
            if (currentTime.toMillis(false) + 24 * 60 * 60 * 1000 * (biggerDay) < 0) {
                timeMillis += 24 * 60 * 60 * 1000 * 7;
            }
            Log.d("nottoday", "biggerDay: " + dayOfWeek + " in " + biggerDay + " days millis: " + (timeMillis - timeNow.toMillis(false)));
        }
        return timeMillis;
    }

    /**
     * Inserts a one-off task row and returns its id; syncId is the calendar event id or −1. A
     * failure is logged and a message shown, and lastSavedId, still returned, keeps its earlier
     * value; the success message in finally appears only when the insert completed.
     */
    public long createTask(String title, String startTime, String endTime, int alertMinutes, int eventColor,
                           String dateString, int syncId) {
        boolean success = true;
        try {
            TaskDatabase taskDatabase = new TaskDatabase(getActivity());
            taskDatabase.open();
            lastSavedId = taskDatabase.insertTask(title, dateString, startTime, endTime, alertMinutes, eventColor, syncId);
            taskDatabase.close();
        } catch (Exception e) {
            success = false;
            String errorMsg = e.toString();
            Log.e(getTag(), errorMsg);
            new com.c.a.c.a(getActivity())
                    .a("Wow, that's an error")
                    .a(titleTypeface)
                    .c(Color.WHITE)
                    .d(android.R.interpolator.accelerate_decelerate)
                    .a(1100L)
                    .a();
        } finally {
            if (success == true) {
                new com.c.a.c.a(getActivity())
                        .a(titleTypeface)
                        .a(getActivity().getResources().getString(R.string.main_bottom_create_task))
                        .c(accentColor)
                        .d(android.R.interpolator.accelerate_decelerate)
                        .a(1100L)
                        .a();
            }
        }
        return lastSavedId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The 24-hour layout has no AM/PM caption views; findHourViews and resetHourColors check
        // the same flag to skip them.
        is24Format = getActivity().getSharedPreferences(is24FormatKey, Context.MODE_PRIVATE).getBoolean("is24Format", false);
        if (is24Format) {
            rootView = (ViewGroup) inflater.inflate(
                    R.layout.days_pager_fragment_24_format, container, false);
        } else {
            rootView = (ViewGroup) inflater.inflate(
                    R.layout.days_pager_fragment, container, false);
        }
        // setupViews runs here, before onViewCreated loads any task, because it builds the formats
        // and gridHeight the loaders use.
        setHasOptionsMenu(true);
        setupViews(rootView, container);
        return rootView;
    }

    /**
     * Inflates the editable task layout into taskContainer at the given margins, colors it, wires
     * the drag handles (handled by this fragment's onTouch, with the edit layout as their tag),
     * the alert bar and the long-press drag, and starts the action mode whose end saves it. The
     * layout's tags: default = local id, id_of_tag = isRepeatTask, tag_id_from_sync = event id or
     * −1, tag_repeat_days = '-' or weekday digits.
     */
    @SuppressLint("NewApi")
    public View createEditView(boolean isRepeatTask, String title, int marginTop, int marginBot, int eventColor, int alertMinutes,
                               final long id, long syncId, String repeatDays, Context context) {
        // A 30 ms vibration confirms the press that opened the editor.
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(30);
        editView = (ViewGroup) LayoutInflater.from(context).
                inflate(R.layout.edit_task_big, taskContainer, false);
        taskContainer.addView(editView);
        editLayout = (RelativeLayout) editView.findViewById(R.id.edittaskbig_main_layout);
        editLayoutParams = (FrameLayout.LayoutParams) editLayout.getLayoutParams();
        // Callers pass margins already 8 dp outside the task's span, the offset that
        // marginsToTimeStrings and updateSeekBarRange undo.
        editLayoutParams.setMargins(editLayoutParams.leftMargin, marginTop, editLayoutParams.rightMargin, marginBot);
        editLayout.setLayoutParams(editLayoutParams);
        finishTimeView = (TextView) editView.findViewById(R.id.edittaskbig_finishtime_tv);
        startTimeView = (TextView) editView.findViewById(R.id.edittaskbig_starttime_tv);
        Typeface digitalFont = Typeface.createFromAsset(context.getAssets(), "BebasNeue.otf");
        startTimeView.setTypeface(digitalFont);
        finishTimeView.setTypeface(digitalFont);
        titleEdit = (EditText) editView.findViewById(R.id.edittaskbig_title_et);
        titleEdit.setText(title);
        editContentLayout = (RelativeLayout) editView.findViewById(R.id.edittaskbig_maincontent_layout);
        editSeekBar = (VerticalSeekBar) editView.findViewById(R.id.seekBar);
        colorStrip = (RelativeLayout) editView.findViewById(R.id.task_color_strip);
        // The dark theme shows the color as a strip and the light theme fills the body; later code
        // reads the color back from whichever view holds it.
        if (isDarkTheme) {
            colorStrip.setVisibility(View.VISIBLE);
            colorStrip.setBackgroundColor(eventColor);
        } else {
            editContentLayout.setBackgroundColor(eventColor);
        }
        editDragDownHandle = (RelativeLayout) editView.findViewById(R.id.edittaskbig_dragdownhandle_rl);
        editDragUpHandle = (RelativeLayout) editView.findViewById(R.id.edittaskbig_draguphandle_rl);
        editDragDownHandle.setOnTouchListener(this);
        editDragUpHandle.setOnTouchListener(this);
        editDragDownHandle.setTag(editLayout);
        editDragUpHandle.setTag(editLayout);
        // The local id is the default tag, and delete and save read it with a (long) cast, so it
        // must stay a Long.
        editLayout.setTag(id);
        startActionMode(editLayout);
        // Progress counts 5-minute steps before the start, so a 15-minute alert is progress 3;
        // updateSeekBarRange then caps the range at the start time.
        editSeekBar.setProgress(alertMinutes / 5);
        editSeekBar.getThumb().setColorFilter(
                shadeColor(eventColor, thumbDarkenFactor),
                PorterDuff.Mode.MULTIPLY);
        // SRC_IN paints the progress track in the task color.
        editSeekBar.getProgressDrawable().setColorFilter(eventColor, PorterDuff.Mode.SRC_IN);
        updateSeekBarRange();
        editSeekBar.requestLayout();
        editSeekBar.invalidate();
        final FrameLayout backgroundLayout = (FrameLayout) editView.findViewById(R.id.edittask_ancestor);
        darknessLayout1 = (FrameLayout) editView.findViewById(R.id.darkness_fl1);
        darknessLayout2 = (FrameLayout) editView.findViewById(R.id.darkness_fl2);
        darknessLayout3 = (FrameLayout) editView.findViewById(R.id.darkness_fl3);
        // setElevation exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editContentLayout.setElevation(9f);
            editSeekBar.setElevation(10f);
            editDragDownHandle.setElevation(10f);
            editDragUpHandle.setElevation(10f);
        }
        darknessLayout1.startAnimation(notificationDarkness);
        darknessLayout2.startAnimation(notificationDarkness);
        darknessLayout3.startAnimation(notificationDarkness);
        editDragDownHandle.startAnimation(bottomDragCircleAnim);
        editDragUpHandle.startAnimation(topDragCircleAnim);
        editSeekBar.startAnimation(notificationDarkness);
        // ACTION_DOWN is consumed in every case and handed to the bar only when it lands on the
        // thumb, so a touch elsewhere on the bar does not start a drag there; isSeekTouched
        // records the first real thumb press.
        editSeekBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isThumbTouched(event)) {
                            // Treat as normal
                            v.onTouchEvent(event);
                            scrollView.setScrollingEnabled(false);
                            if (fakeThumbTip != null && fakeThumbTip.isShown()) {
                                fakeThumbTip.remove();
                            }
                            isSeekTouched = true;
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Holding the thumb within 60 dp of the screen bottom or 90 dp of the top
                        // scrolls the grid 10 dp per move event.
                        if (event.getRawY() > screenHeight - dpToPx(60)) {
                            scrollDown();
                        }
                        if (event.getRawY() < dpToPx(90)) {
                            scrollUp();
                        }
                        if (!isThumbTouched(event)) {
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.v("", "up");
                        if (isThumbTouched(event)) {
                            // Treat as normal
                            v.onTouchEvent(event);
                        }
                        scrollView.setScrollingEnabled(true);
                        // After the first thumb use following the drag tip, the fifth bubble
                        // appears 50 dp below the edit view and the sixth is queued for the next
                        // addTaskView.
                        if (isSeekTouched && isDragTipShown) {
                            showTooltip(editLayout, (ToolTipRelativeLayout) editView.findViewById(R.id.edittask_tooltip_layout),
                                    getActivity().getResources().getString(R.string.bubble_5),
                                    (int) (editLayout.getBottom() + dpToPx(50)));
                            bubble6Pending = true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        //onclick for background task
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissActionMode();
            }
        });
        this.isRepeatTask = isRepeatTask;
        // These tags travel with the layout to saveEdits and the delete action, which read them
        // rather than fields.
        editLayout.setTag(R.string.id_of_tag, this.isRepeatTask);
        editLayout.setTag(R.string.tag_id_from_sync, syncId);
        editLayout.setTag(R.string.tag_repeat_days, repeatDays);
        // A long press on the open edit view switches it to whole-task dragging through
        // enterEditMode; an action mode is started first if none is open, so the later release
        // still saves.
        editLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                boolean leave;
                if (actionMode != null) {
                    ((MainActivity) getActivity()).animateHamburgerOpen();
                    leave = enterEditMode(v, true);
                } else {
                    v.setTag(id);
                    startActionMode(v);
                    ((MainActivity) getActivity()).animateHamburgerOpen();
                    leave = enterEditMode(v, true);
                }
                return leave;
            }
        });
        // needsAdding true: these are edit-view margins, which marginsToTimeStrings already
        // expects, so no 8 dp correction is applied.
        setTimeLabels(startTimeView, finishTimeView, editLayout, true);
        return editLayout;
    }

    /**
     * Shows a non-clickable tooltip for targetView and then moves it to the given absolute y, in
     * pixels, inside the tooltip layout.
     */
    public ToolTipView showTooltip(View targetView, ToolTipRelativeLayout toolTipRelativeLayout, String text, final int position) {
        ToolTip toolTip = new ToolTip()
                .withTextColor(Color.WHITE)
                .withText(text)
                .withColor(Color.parseColor("#F98967"));
        ToolTipView toolTipView = toolTipRelativeLayout.showToolTipForView(toolTip, targetView);
        toolTipView.setClickable(false);
        toolTipView.setY(position);
        toolTipView.invalidate();
        return toolTipView;
    }

    /**
     * Adds a SETUP view for each stored one-off task of this page's date, passing
     * queryTasksForDate whether calendar sync is on. Columns read: 0 id, 1 title, 3 start, 4
     * finish, 5 alert minutes, 6 color.
     */
    public void loadDayTasks() {
        //populate tasks stored for this date
        TaskDatabase taskDatabase = new TaskDatabase(getActivity());
        taskDatabase.open();
        Cursor cursor = taskDatabase.queryTasksForDate(dateList.get(dayIndex - 1).toString(),
                (getActivity().getSharedPreferences(syncPrefsName, Context.MODE_PRIVATE).getInt("isSynced", 0) > 0));
        // On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int[] margins = timeRangeToMargins(cursor.getString(3), cursor.getString(4));
            addTaskView(TaskAction.SETUP, margins[0], margins[1], cursor.getString(1),
                    cursor.getString(3), cursor.getString(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                    cursor.getInt(0), -1, "-");
            cursor.moveToNext();
        }
        cursor.close();
        taskDatabase.close();
    }

    /**
     * Writes the color to the local row and, when syncId is not −1, to the calendar event; the
     * calendar update runs even if the local one threw. The alpha byte travels with the color: 254
     * marks a completed task, and addTaskView reads it back to restore the checked state.
     */
    public void updateEventColor(int eventColor, long id, long syncId) {
        boolean success = true;
        try {
            TaskDatabase taskDatabase = new TaskDatabase(getActivity());
            taskDatabase.open();
            lastSavedId = taskDatabase.updateTaskColor(id, eventColor);
            taskDatabase.close();
        } catch (Exception e) {
            success = false;
            String errorMsg = e.toString();
            Log.e(getTag(), errorMsg);
            new com.c.a.c.a(getActivity())
                    .a("Wow! didn't excpect that error...")
                    .b(accentColor)
                    .a(titleTypeface)
                    .d(android.R.interpolator.accelerate_decelerate)
                    .a(1100L)
                    .a();
        }
        if (syncId != -1) {
            ContentValues eventValues = new ContentValues();
            eventValues.put(CalendarContract.Events.EVENT_COLOR, eventColor);
            Uri updateUri;
            updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, syncId);
            int rows = getActivity().getContentResolver().update(updateUri, eventValues, null, null);
            Log.i("CHECK STATE UPDATE:", "Rows updated: " + rows + " ; " + syncId);
        }
    }

    /**
     * Places a task view's alert bar from the task's top margin and allows at most (top dp −
     * 24.75) / 1.65 / 5 steps, so an alert can go back no further than midnight; a task at 9:00 AM
     * allows 108 steps of 5 minutes. With needDelay the work is posted to the bar so it runs later
     * on the UI thread.
     */
    public
    void positionSeekBar(final int minutesFromStart, final FrameLayout.LayoutParams params, final VerticalSeekBar verticalSeekBar, boolean needDelay) {
        if (needDelay) {
            verticalSeekBar.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) verticalSeekBar.getLayoutParams();
                    layoutParams.bottomMargin = (int) (dpToPx(gridHeight) - (params.topMargin) - dpToPx(16) - dpToPx(1));
                    verticalSeekBar.setLayoutParams(layoutParams);
                    verticalSeekBar.setMax((int) ((pxToDp(params.topMargin) - topPaddingDp) / 1.65f / 5));
                    verticalSeekBar.setProgress(minutesFromStart / 5);
                }
            });

        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) verticalSeekBar.getLayoutParams();
            layoutParams.bottomMargin = Math.round(dpToPx(gridHeight) - (params.topMargin) - dpToPx(16) - dpToPx(1));
            verticalSeekBar.setLayoutParams(layoutParams);
            verticalSeekBar.setMax(Math.round((pxToDp(params.topMargin) - topPaddingDp) / 1.65f / 5));
            verticalSeekBar.setProgress(minutesFromStart / 5);
        }
    }

    /**
     * Removes a repeating task. The local row goes through deleteRepeatTask. The calendar event is
     * deleted when the task's own view (the one carrying taskId) has a sync tag other than −1.
     */
    public void deleteTaskById(long taskId, View view) {
        // The sync tag is stored as -1L or a Long event id, so the (long) casts below hold.
        boolean success = true;
        if ((long) view.getTag(R.string.tag_id_from_sync) != -1) {
            ContentResolver calResolver = getActivity().getContentResolver();
            ContentValues values = new ContentValues();
            int rows = calResolver.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                    (long) view.getTag(R.string.tag_id_from_sync)), null, null);
            Log.i("SYNC DELETE", "Rows deleted: " + rows);
        }
        try {
            TaskDatabase taskDatabase = new TaskDatabase(getActivity());
            taskDatabase.open();
            // A failure here is logged and shown as a message; the calendar deletion above has
            // already happened by then.
            taskDatabase.deleteRepeatTask(taskId);
            taskDatabase.close();
        } catch (Exception e) {
            success = false;
            String errorMsg = e.toString();
            Log.e(getTag(), errorMsg);
            new com.c.a.c.a(getActivity())
                    .a("Wow! didn't excpect that error...")
                    .b(accentColor)
                    .d(android.R.interpolator.accelerate_decelerate)
                    .a(1100L)
                    .a();
        } finally {
            if (success) {
                new com.c.a.c.a(getActivity())
                        .a(getActivity().getResources().getString(R.string.main_bottom_delete_task))
                        .c(Color.parseColor("#EF5350"))
                        .a(titleTypeface)
                        .d(android.R.interpolator.accelerate_decelerate)
                        .a(1100L)
                        .a();
            }
        }
    }


    /**
     * Removes a one-off task: first the calendar event when the view's sync tag is not −1, then
     * the local row. fromChecklist suppresses the success message, and is true when the task is
     * being moved into the checklist.
     */
    public void deleteTaskView(long taskId, View view, boolean fromChecklist) {
        boolean success = true;
        if (((long) view.getTag(R.string.tag_id_from_sync) != -1)) {
            ContentResolver calResolver = getActivity().getContentResolver();
            ContentValues values = new ContentValues();
            int rows = calResolver.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                    (long) view.getTag(R.string.tag_id_from_sync)), null, null);
            Log.i("SYNC DELETE", "Rows deleted: " + rows);
        }
        try {
            TaskDatabase taskDatabase = new TaskDatabase(getActivity());
            taskDatabase.open();
            taskDatabase.deleteTask(taskId);
            taskDatabase.close();
        } catch (Exception e) {
            success = false;
            String errorMsg = e.toString();
            Log.e(getTag(), errorMsg);
            new com.c.a.c.a(getActivity())
                    .a("Wow! didn't excpect that error...")
                    .b(accentColor)
                    .d(android.R.interpolator.accelerate_decelerate)
                    .a(1100L)
                    .a();
        } finally {
            if (!fromChecklist) {
                if (success == true) {
                    new com.c.a.c.a(getActivity())
                            .a(getActivity().getResources().getString(R.string.main_bottom_delete_task))
                            .c(Color.parseColor("#EF5350"))
                            .a(titleTypeface)
                            .d(android.R.interpolator.accelerate_decelerate)
                            .a(1100L)
                            .a();
                }
            }
        }
    }

    /**
     * Rewrites a one-off task's row with this page's date; callers pass the opaque color built in
     * addTaskView.
     */
    public void updateTask(long taskId, String title, String stringStartTime, String stringFinishTime,
                           int minutes, int eventColor) {
        boolean success = true;
        try {
            TaskDatabase taskDatabase = new TaskDatabase(getActivity());
            taskDatabase.open();
            taskDatabase.updateTask(taskId, title, dateList.get(dayIndex - 1).toString(), stringStartTime,
                    stringFinishTime, minutes, eventColor);
            taskDatabase.close();
        } catch (Exception e) {
            success = false;
            String errorMsg = e.toString();
            Log.e(getTag(), errorMsg);
            new com.c.a.c.a(getActivity())
                    .a("Wow! didn't excpect that error...")
                    .c(accentColor)
                    .a(titleTypeface)
                    .d(android.R.interpolator.accelerate_decelerate)
                    .a(1100L)
                    .a();
        } finally {
            if (success == true) {
                new com.c.a.c.a(getActivity())
                        .a(getActivity().getResources().getString(R.string.main_bottom_update_task))
                        .c(accentColor)
                        .a(titleTypeface)
                        .e(R.style.Snack_Bar_Title)
                        .d(android.R.interpolator.accelerate_decelerate)
                        .a(1100L)
                        .a();
            }
        }
    }

    /**
     * Rewrites a repeating task's row, storing repeatDays in place of a date because the task
     * belongs to weekdays rather than one day.
     */
    public void updateRepeatTask(long taskId, String title, String stringStartTime, String stringFinishTime,
                                 int minutes, int eventColor, String repeatDays) {
        boolean success = true;
        try {
            TaskDatabase taskDatabase = new TaskDatabase(getActivity());
            taskDatabase.open();
            taskDatabase.updateRepeatTask(taskId, title, repeatDays, stringStartTime, stringFinishTime, minutes, eventColor);
            taskDatabase.close();
        } catch (Exception e) {
            success = false;
            String errorMsg = e.toString();
            Log.e(getTag(), errorMsg);
            new com.c.a.c.a(getActivity())
                    .a("Wow! didn't excpect that error...")
                    .b(Color.parseColor(getActivity().getSharedPreferences(colorPrefsName, Context.MODE_PRIVATE).getString("whichIsDefault", defaultColorHex)))
                    .a(titleTypeface)
                    .d(android.R.interpolator.accelerate_decelerate)
                    .a(1100L)
                    .a();
        } finally {
            if (success == true) {
                new com.c.a.c.a(getActivity())
                        .a("Repeating task saved")
                        .b(accentColor)
                        .a(titleTypeface)
                        .d(android.R.interpolator.accelerate_decelerate)
                        .a(1100L)
                        .a();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * isDarkTheme is read before anything loads because addTaskView picks dark or light layouts
     * from it. Local one-off tasks come first, then repeats for this weekday, then calendar
     * instances when the sync preference is exactly 1.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        isDarkTheme = getActivity().getSharedPreferences(ThemeHelper.themePreferencesName, Context.MODE_PRIVATE).getBoolean("isDarkThemeOn", false);
        loadDayTasks();
        loadRepeatTasks(selectedDate.getDay());
        if (getActivity().getSharedPreferences(syncPrefsName, Context.MODE_PRIVATE).getInt("isSynced", 0) == 1) {
            loadCalendarEvents(); //populate tasks from the native calendar app (or another sync provider)
        }
        isViewCreated = true;
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Binds the 24 hour labels and the closing midnight label, plus the AM/PM captions in 12-hour
     * mode, and sets their fonts from assets: one font for numbers, another for captions.
     */
    public void findHourViews(ViewGroup rootView) {
        final Typeface robotoFont = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");
        final Typeface bebasFont = Typeface.createFromAsset(getActivity().getAssets(), "BebasNeue.otf");
        hourLabel0 = (TextView) rootView.findViewById(R.id.am_12_text);
        hourLabel1 = (TextView) rootView.findViewById(R.id.am_1_text);
        hourLabel2 = (TextView) rootView.findViewById(R.id.am_2_text);
        hourLabel3 = (TextView) rootView.findViewById(R.id.am_3_text);
        hourLabel4 = (TextView) rootView.findViewById(R.id.am_4_text);
        hourLabel5 = (TextView) rootView.findViewById(R.id.am_5_text);
        hourLabel6 = (TextView) rootView.findViewById(R.id.am_6_text);
        hourLabel7 = (TextView) rootView.findViewById(R.id.am_7_text);
        hourLabel8 = (TextView) rootView.findViewById(R.id.am_8_text);
        hourLabel9 = (TextView) rootView.findViewById(R.id.am_9_text);
        hourLabel10 = (TextView) rootView.findViewById(R.id.am_10_text);
        hourLabel11 = (TextView) rootView.findViewById(R.id.am_11_text);
        hourLabel12 = (TextView) rootView.findViewById(R.id.pm_12_text);
        hourLabel13 = (TextView) rootView.findViewById(R.id.pm_1_text);
        hourLabel14 = (TextView) rootView.findViewById(R.id.pm_2_text);
        hourLabel15 = (TextView) rootView.findViewById(R.id.pm_3_text);
        hourLabel16 = (TextView) rootView.findViewById(R.id.pm_4_text);
        hourLabel17 = (TextView) rootView.findViewById(R.id.pm_5_text);
        hourLabel18 = (TextView) rootView.findViewById(R.id.pm_6_text);
        hourLabel19 = (TextView) rootView.findViewById(R.id.pm_7_text);
        hourLabel20 = (TextView) rootView.findViewById(R.id.pm_8_text);
        hourLabel21 = (TextView) rootView.findViewById(R.id.pm_9_text);
        hourLabel22 = (TextView) rootView.findViewById(R.id.pm_10_text);
        hourLabel23 = (TextView) rootView.findViewById(R.id.pm_11_text);
        midnightLabel = (TextView) rootView.findViewById(R.id.am_12b_text);

        if (!is24Format) {
            hourText0 = (TextView) rootView.findViewById(R.id.am_am12_text);
            hourText1 = (TextView) rootView.findViewById(R.id.am_am1_text);
            hourText2 = (TextView) rootView.findViewById(R.id.am_am2_text);
            hourText3 = (TextView) rootView.findViewById(R.id.am_am3_text);
            hourText4 = (TextView) rootView.findViewById(R.id.am_am4_text);
            hourText5 = (TextView) rootView.findViewById(R.id.am_am5_text);
            hourText6 = (TextView) rootView.findViewById(R.id.am_am6_text);
            hourText7 = (TextView) rootView.findViewById(R.id.am_am7_text);
            hourText8 = (TextView) rootView.findViewById(R.id.am_am8_text);
            hourText9 = (TextView) rootView.findViewById(R.id.am_am9_text);
            hourText10 = (TextView) rootView.findViewById(R.id.am_am10_text);
            hourText11 = (TextView) rootView.findViewById(R.id.am_am11_text);
            hourText12 = (TextView) rootView.findViewById(R.id.pm_pm12_text);
            hourText13 = (TextView) rootView.findViewById(R.id.pm_pm1_text);
            hourText14 = (TextView) rootView.findViewById(R.id.pm_pm2_text);
            hourText15 = (TextView) rootView.findViewById(R.id.pm_pm3_text);
            hourText16 = (TextView) rootView.findViewById(R.id.pm_pm4_text);
            hourText17 = (TextView) rootView.findViewById(R.id.pm_pm5_text);
            hourText18 = (TextView) rootView.findViewById(R.id.pm_pm6_text);
            hourText19 = (TextView) rootView.findViewById(R.id.pm_pm7_text);
            hourText20 = (TextView) rootView.findViewById(R.id.pm_pm8_text);
            hourText21 = (TextView) rootView.findViewById(R.id.pm_pm9_text);
            hourText22 = (TextView) rootView.findViewById(R.id.pm_pm10_text);
            hourText23 = (TextView) rootView.findViewById(R.id.pm_pm11_text);
            midnightLabelAlt = (TextView) rootView.findViewById(R.id.am_12_text_b);
        }

        hourLabel0.setTypeface(bebasFont);
        hourLabel1.setTypeface(bebasFont);
        hourLabel2.setTypeface(bebasFont);
        hourLabel3.setTypeface(bebasFont);
        hourLabel4.setTypeface(bebasFont);
        hourLabel5.setTypeface(bebasFont);
        hourLabel6.setTypeface(bebasFont);
        hourLabel7.setTypeface(bebasFont);
        hourLabel8.setTypeface(bebasFont);
        hourLabel9.setTypeface(bebasFont);
        hourLabel10.setTypeface(bebasFont);
        hourLabel11.setTypeface(bebasFont);
        hourLabel12.setTypeface(bebasFont);
        hourLabel13.setTypeface(bebasFont);
        hourLabel14.setTypeface(bebasFont);
        hourLabel15.setTypeface(bebasFont);
        hourLabel16.setTypeface(bebasFont);
        hourLabel17.setTypeface(bebasFont);
        hourLabel18.setTypeface(bebasFont);
        hourLabel19.setTypeface(bebasFont);
        hourLabel20.setTypeface(bebasFont);
        hourLabel21.setTypeface(bebasFont);
        hourLabel22.setTypeface(bebasFont);
        hourLabel23.setTypeface(bebasFont);
        midnightLabel.setTypeface(bebasFont);
        if (!is24Format) {
            hourText0.setTypeface(robotoFont);
            hourText1.setTypeface(robotoFont);
            hourText2.setTypeface(robotoFont);
            hourText3.setTypeface(robotoFont);
            hourText4.setTypeface(robotoFont);
            hourText5.setTypeface(robotoFont);
            hourText6.setTypeface(robotoFont);
            hourText7.setTypeface(robotoFont);
            hourText8.setTypeface(robotoFont);
            hourText9.setTypeface(robotoFont);
            hourText10.setTypeface(robotoFont);
            hourText11.setTypeface(robotoFont);
            hourText12.setTypeface(robotoFont);
            hourText13.setTypeface(robotoFont);
            hourText14.setTypeface(robotoFont);
            hourText15.setTypeface(robotoFont);
            hourText16.setTypeface(robotoFont);
            hourText17.setTypeface(robotoFont);
            hourText18.setTypeface(robotoFont);
            hourText19.setTypeface(robotoFont);
            hourText20.setTypeface(robotoFont);
            hourText21.setTypeface(robotoFont);
            hourText22.setTypeface(robotoFont);
            hourText23.setTypeface(robotoFont);
            midnightLabelAlt.setTypeface(robotoFont);
        }
    }

    /**
     * One-time setup for a page: computes grid constants, reads the page arguments, creates the
     * shared formats (overwriting any other page's), wires touch, long-press and pinch handling,
     * scrolls to the current time and starts the minute timer.
     */
    public void setupViews(final ViewGroup rootView, ViewGroup container) {
        // 99 × 24 + 24.75 × 2 = 2425.5 dp.
        gridHeight = hourHeightDp * 24 + topPaddingDp * 2;
        final Runnable r;
        pixelsPerMinute = hourHeightDp / 60;
        Bundle args = getArguments();
        // 'object' is 1-based, hence dayIndex - 1 wherever dateList is read.
        dateList = args.getStringArrayList("DATES_LIST");
        dayIndex = args.getInt("object");
        // The root view is tagged with its date string.
        rootView.setTag(dateList.get(dayIndex - 1));
        currentPage = args.getInt("curPage");
        actionBarDate = (TextView) ((android.support.v7.app.AppCompatActivity) getActivity())
                .getSupportActionBar().getCustomView().findViewById(R.id.actionbar_date_tv);
        accentColor = Color.parseColor(getActivity().getSharedPreferences(colorPrefsName, Context.MODE_PRIVATE).getString("whichIsDefault", defaultColorHex));
        titleTypeface = Typeface.createFromAsset(getActivity().getAssets(), "BebasNeue.otf");
        Locale locale = getResources()
                .getConfiguration().locale;
        // Locale.US keeps AM/PM markers and digits fixed, so strings stored under one device
        // language still parse under another.
        hour12Format = new SimpleDateFormat("hh:mm a", Locale.US);
        time24Format = new SimpleDateFormat("HH:mm", Locale.US);
        dateFormat = new SimpleDateFormat("d.M.yyyy", Locale.US);
        dateTimeFormat = new java.text.SimpleDateFormat("hh:mm a d.M.yyyy", Locale.US);
        inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity()
                .getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        scrollView = (LockableScrollView) rootView.findViewById(R.id.scrollView);
        scrollView.setTag("scrollView");
        taskContainer = (RelativeLayout) rootView.findViewById(R.id.pagerfragment_main_layout);
        findHourViews(rootView);
        scaleDetector = new ScaleGestureDetector(getActivity(), new DayScaleListener());
        selectedDate = new Date();
        try {
            selectedDate = dateFormat.parse(dateList.get(dayIndex - 1));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        currentTime = new Time();
        currentTime.setToNow();
        // Posted so it runs after layout; it scrolls to the current time's grid position less 200
        // dp, putting now roughly 200 dp below the visible top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(scrollView.getScrollX(), (int) (dpToPx(
                        (int) (minutesSinceMidnight(currentTime) * 1.65f)) + dpToPx(24) + dpToPx(6) - dpToPx(200)));
            }
        });

        // Every event feeds the pinch detector and records touchX/touchY for onLongClick. While
        // isCreatingTask is set, the new edit view follows the finger and the gesture is consumed;
        // otherwise events pass through so the long press can fire.
        taskContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                touchX = motionEvent.getX();
                touchY = motionEvent.getY();
                scaleDetector.onTouchEvent(motionEvent);
                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        if (isCreatingTask) {
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isCreatingTask) {
                            return moveEditTask(motionEvent, false, 0, defaultDuration);
                        }
                        break;
                    // Lifting ends creation: the action mode starts if still missing, and
                    // scrolling and pager swiping come back.
                    case MotionEvent.ACTION_UP:
                        if (isCreatingTask) {
                            if (actionMode == null) {
                                startActionMode(editLayout);
                            }
                            isCreatingTask = false;
                            scrollView.setScrollingEnabled(true);
                            MainActivity.dayPager.setPagingEnabled(true);
                            return true;
                        }
                }
                return false;
            }
        });
        // This fragment's onLongClick creates a new task at the touched time.
        taskContainer.setOnLongClickListener(this);
        timeMarkerHandler = new Handler();
        // Updates the marker now, then every 60 s through postEveryMinute, until onDestroyView.
        r = new Runnable() {
            @Override
            public void run() {
                updateTimeMarker(rootView);
                postEveryMinute(timeMarkerHandler, this);
            }
        };
        // Runs once now so the marker is right before the first minute passes.
        r.run();
        // The scroll view also feeds the pinch detector and returns false so its own scrolling
        // continues.
        scrollView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        scaleDetector.onTouchEvent(event);
                        return false;
                    }
                }
        );
        eventCreateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.event_create_an);
        eventDeleteAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.event_delete_an);
        notificationDarkness = AnimationUtils.loadAnimation(getActivity(), R.anim.notification_darkness_an);
        topDragCircleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.top_drag_circle_an);
        bottomDragCircleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_drag_circle_an);
        notificationDarknessRev = AnimationUtils.loadAnimation(getActivity(), R.anim.notification_darkness_reverse_an);
        topDragCircleRevAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.top_drag_circle_rev_an);
        bottomDragCircleRevAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_drag_circle_rev_an);
        eventSolidifyAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.event_solidify_an);
        eventSolidifyRevAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.event_solidify_rev_an);
    }

    /**
     * Colors the current hour with the accent color; hourText is touched only outside 24-hour
     * mode, where it exists. A NullPointerException is printed and ignored.
     */
    public void highlightHour(RelativeLayout hourRow, TextView hourText, TextView hourDescription) {
        try {
            if (!is24Format) {
                hourText.setTextColor(accentColor);

            }
            hourDescription.setTextColor(accentColor);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes a task's start and finish text from its margins. needsAdding true means edit-view
     * margins, as marginsToTimeStrings expects; false means task-view margins, so 8 dp comes off
     * each first to reach the same basis. Labels show 24-hour text when is24Format is set, but the
     * tags keep the hh:mm a strings that saveEdits parses.
     */
    public void setTimeLabels(TextView startTimeText, TextView finishTimeText,
                              RelativeLayout mainLayout, boolean needsAdding) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
        String[] viewStartFinishTime;
        if (needsAdding) {
            viewStartFinishTime = marginsToTimeStrings(layoutParams.topMargin, layoutParams.bottomMargin);
        } else {
            viewStartFinishTime = marginsToTimeStrings((int) (layoutParams.topMargin - dpToPx(8)), (int) (layoutParams.bottomMargin - dpToPx(8)));
        }
        if (is24Format) {
            try {
                startTimeText.setText(time24Format.format(hour12Format.parse(viewStartFinishTime[0])));
                finishTimeText.setText(time24Format.format(hour12Format.parse(viewStartFinishTime[1])));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            startTimeText.setText(viewStartFinishTime[0]);
            finishTimeText.setText(viewStartFinishTime[1]);
        }
        startTimeText.setTag(viewStartFinishTime[0]);
        finishTimeText.setTag(viewStartFinishTime[1]);
        Log.wtf("object", "top: " + viewStartFinishTime[0] + " bottom: " + viewStartFinishTime[1]);
    }

    /**
     * Inflates a read-only task view at the given margins, tags it with the local id, calendar
     * event id and repeat days, then acts by TaskAction: the create kinds store rows, may insert
     * calendar events and schedule alarms; the update kinds rewrite rows and reschedule; the setup
     * and sync kinds only tag. It then wires dragging and the done checkbox, applies the done look
     * when the color's alpha is not 255, adds the view and advances the onboarding bubbles.
     */
    public void addTaskView(TaskAction action, int marginTop, int marginBot, final String title, final String stringStartTime, String stringFinishTime,
                            final int alertMinutes, int eventColor, long taskId, long syncId, String repeatDays) {
        ViewGroup parent = null;
        if (isDarkTheme) {
            // Spans under 33 dp, that is under 20 minutes at 1.65 dp per minute, get the small
            // layout.
            if (((gridHeight - pxToDp(marginBot)) - pxToDp(marginTop)) < 33) {
                parent = (ViewGroup) LayoutInflater.from(getActivity()).
                        inflate(R.layout.dark_view_task_small, taskContainer, false);
            } else {
                parent = (ViewGroup) LayoutInflater.from(getActivity()).
                        inflate(R.layout.dark_view_task_big, taskContainer, false);
            }
        } else {
            if (((gridHeight - pxToDp(marginBot)) - pxToDp(marginTop)) < 33) {
                parent = (ViewGroup) LayoutInflater.from(getActivity()).
                        inflate(R.layout.view_task_small, taskContainer, false);
            } else {
                parent = (ViewGroup) LayoutInflater.from(getActivity()).
                        inflate(R.layout.view_task_big, taskContainer, false);
            }
        }
        // The alpha byte of eventColor is the done flag; strongColor is the same color fully
        // opaque, which is what gets stored for an unfinished task and what the done colors are
        // derived from.
        final int strongColor = opaqueColor(eventColor);
        viewTitle = (TextView) parent.findViewById(R.id.viewtaskbig_title_tv);
        viewStartTime = (TextView) parent.findViewById(R.id.viewtaskbig_starttime_tv);
        viewFinishTime = (TextView) parent.findViewById(R.id.viewtaskbig_finishtime_tv);
        Typeface digitalFont = Typeface.createFromAsset(getActivity().getAssets(), "BebasNeue.otf");
        viewStartTime.setTypeface(digitalFont);
        viewFinishTime.setTypeface(digitalFont);
        viewLayout = (RelativeLayout) parent.findViewById(R.id.viewtaskbig_main_layout);
        viewLayout.setTag(taskId);
        viewLayout.setTag(R.string.tag_id_from_sync, syncId);
        viewSeekBar = null;
        viewSeekBar = (VerticalSeekBar) parent.findViewById(R.id.seekBar);
        final CheckBox viewCheckBox = (CheckBox) parent.findViewById(R.id.viewtask_checkbox);
        // Only tasks whose repeat days contain '-', the one-off ones, keep the done checkbox.
        if (!repeatDays.contains("-")) {
            viewCheckBox.setVisibility(View.GONE);
        }
        viewSeekBar.getThumb().setColorFilter(
                shadeColor(eventColor, thumbDarkenFactor),
                PorterDuff.Mode.MULTIPLY);
        viewSeekBar.getProgressDrawable().setColorFilter(eventColor, PorterDuff.Mode.MULTIPLY);
        viewSeekBar.invalidate();
        viewTitle.setText(title);
        if (is24Format) {
            try {
                viewStartTime.setText(time24Format.format(hour12Format.parse(stringStartTime)));
                viewFinishTime.setText(time24Format.format(hour12Format.parse(stringFinishTime)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            viewStartTime.setText(stringStartTime);
            viewFinishTime.setText(stringFinishTime);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewLayout.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, marginTop, layoutParams.rightMargin, marginBot);
        viewLayout.setLayoutParams(layoutParams);
        // positionSeekBar is posted because the bar has only just been inflated.
        positionSeekBar(alertMinutes, layoutParams, viewSeekBar, true);
        // On a task view the alert bar is display-only; alerts change only in the edit view.
        viewSeekBar.setEnabled(false);
        viewSeekBar.updateDisabledState();
        // Alert instant = start time on this page's date minus alertMinutes; 09:00 AM with a
        // 15-minute alert gives 8:45 AM that day.
        Time alertTime = new Time();
        try {
            alertTime.set(dateTimeFormat.parse(stringStartTime + " " + dateList.get(dayIndex - 1)).getTime() - alertMinutes * 60 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        switch (action) {
            // A new one-off task. When a calendar id is stored, the event and its reminder go to
            // the calendar provider first so its id can be saved with the local row; the local id
            // that createTask returns then becomes the view's default tag and the alarm's request
            // code.
            case CREATE:
                dismissActionMode();
                int isSynced = getActivity().getSharedPreferences(syncPrefsName, Context.MODE_PRIVATE).getInt("isSynced", 0);
                int calendarId = getActivity().getSharedPreferences(calendarPrefsName, Context.MODE_PRIVATE).getInt("CalId", -1);
                if (calendarId == -1) {
                    calendarId = getActivity().getSharedPreferences(calendarPrefsName, Context.MODE_PRIVATE).getInt("CalId", -1);
                }
                long eventId = -1;
                if ((calendarId != -1) && (isSynced != -1)) {
                    Date startDate = new Date();
                    Date endDate = new Date();
                    try {
                        startDate = dateTimeFormat.parse(stringStartTime + " " + dateList.get(dayIndex - 1));
                        endDate = dateTimeFormat.parse(stringFinishTime + " " + dateList.get(dayIndex - 1));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    ContentResolver cr = getActivity().getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Events.DTSTART, startDate.getTime());
                    values.put(CalendarContract.Events.DTEND, endDate.getTime());
                    values.put(CalendarContract.Events.TITLE, title);
                    values.put(CalendarContract.Events.EVENT_COLOR, strongColor);
                    values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                    Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                    // The provider returns the new event's URI, whose last path segment is the
                    // event id.
                    eventId = Long.parseLong(uri.getLastPathSegment());

                    ContentValues reminders = new ContentValues();
                    reminders.put(CalendarContract.Reminders.MINUTES, alertMinutes);
                    reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
                    reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_SMS);
                    cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
                    parent.setTag(R.string.tag_id_from_sync, eventId);
                } else {
                    parent.setTag(R.string.tag_id_from_sync, -1L);
                }
                parent.setTag(R.string.tag_repeat_days, repeatDays);
                // The event id is cast to int for the stored sync id; −1 stays −1 when nothing was
                // synced.
                parent.setTag(createTask(title, stringStartTime, stringFinishTime, alertMinutes, strongColor,
                        dateList.get(dayIndex - 1).toString(), (int) eventId));
                scheduleAlarm(title, alertMinutes, alertTime, (long) parent.getTag());
                Log.wtf("WTF", "we R Da Chemps: " + parent.getTag().toString());
                break;
            // A new repeating task. The calendar event, written only when sync is exactly 1,
            // carries DURATION in place of DTEND, as recurring events in the calendar provider do;
            // a 60-minute task gives 'P3600S'. Its RRULE comes from buildRRule, and
            // scheduleRepeatAlarms sets one alarm per chosen weekday.
            case REPEAT_CREATE:
                dismissActionMode();
                viewCheckBox.setVisibility(View.GONE);
                int isSyncedR = getActivity().getSharedPreferences(syncPrefsName, Context.MODE_PRIVATE).getInt("isSynced", 0);
                int calendarIdR = getActivity().getSharedPreferences(calendarPrefsName, Context.MODE_PRIVATE).getInt("CalId", -1);
                if (calendarIdR == -1) {
                    calendarIdR = getActivity().getSharedPreferences(calendarPrefsName, Context.MODE_PRIVATE).getInt("CalId", -1);
                }
                long repeatEventId = -1;
                if ((isSyncedR == 1) && (calendarIdR != -1)) {
                    Date startDate = new Date();
                    Date endDate = new Date();
                    try {
                        startDate = dateTimeFormat.parse(stringStartTime + " " + dateList.get(dayIndex - 1));
                        endDate = dateTimeFormat.parse(stringFinishTime + " " + dateList.get(dayIndex - 1));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long duration = endDate.getTime() - startDate.getTime();
                    ContentValues eventValues = new ContentValues();
                    eventValues.put(CalendarContract.Events.CALENDAR_ID, calendarIdR);
                    eventValues.put(CalendarContract.Events.TITLE, this.titleEdit
                            .getText().toString());
                    eventValues.put(CalendarContract.Events.DTSTART, startDate.getTime());
                    eventValues.put(CalendarContract.Events.DURATION, "P" + Long.toString(duration / 1000) + "S");
                    eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                    eventValues.put(CalendarContract.Events.LAST_DATE, "");
                    eventValues.put(CalendarContract.Events.EVENT_COLOR, strongColor);
                    eventValues.put(CalendarContract.Events.RRULE, buildRRule(repeatDays));
                    eventValues.put(CalendarContract.Events.HAS_ALARM, 1);
                    Uri repeatUri = getActivity().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, eventValues);
                    repeatEventId = Long.parseLong(repeatUri.getLastPathSegment());

                    ContentValues reminders = new ContentValues();
                    reminders.put(CalendarContract.Reminders.MINUTES, alertMinutes);
                    reminders.put(CalendarContract.Reminders.EVENT_ID, repeatEventId);
                    reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_SMS);
                    getActivity().getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminders);
                    parent.setTag(R.string.tag_id_from_sync, repeatEventId);
                } else {
                    parent.setTag(R.string.tag_id_from_sync, -1L);
                }
                Log.wtf(title, repeatDays);
                parent.setTag(createRepeatTask(title, stringStartTime, stringFinishTime, alertMinutes, strongColor,
                        repeatDays, (int) repeatEventId));
                parent.setTag(R.string.tag_repeat_days, repeatDays);
                scheduleRepeatAlarms(title, alertMinutes, alertTime, (long) parent.getTag(), repeatDays);
                break;
            // Rewrites the stored row and schedules the alarm again under the same id;
            // FLAG_UPDATE_CURRENT replaces the pending one.
            case UPDATE:
                dismissActionMode();
                parent.setTag(taskId);
                updateTask(taskId, title, stringStartTime, stringFinishTime, alertMinutes, strongColor);
                parent.setTag(R.string.tag_id_from_sync, syncId);
                scheduleAlarm(title, alertMinutes, alertTime, (long) parent.getTag());
                parent.setTag(R.string.tag_repeat_days, repeatDays);
                break;
            case SETUP:
                // just so we can use it..for 'delete' or 'update', mainly
                parent.setTag(taskId);
                parent.setTag(R.string.tag_id_from_sync, syncId);
                parent.setTag(R.string.tag_repeat_days, repeatDays);
                Log.wtf("WTF", "IN SETUP: " + taskId);
                break;
            // Tags a view built from a calendar instance with the local id found for that event
            // and the event id itself.
            case FROM_SYNC:
                parent.setTag(taskId);
                parent.setTag(R.string.tag_id_from_sync, syncId);
                parent.setTag(R.string.tag_repeat_days, repeatDays);
                break;
            // The values written come from the open edit view (its time tags, seek progress and
            // repeat tag) rather than the arguments; the weekly alarms are then scheduled again.
            case REPEAT_UPDATE:
                dismissActionMode();
                viewCheckBox.setVisibility(View.GONE);
                parent.setTag(taskId);
                Log.wtf("id for setup in REPEAT_UPDATE:", "" + taskId);
                updateRepeatTask(taskId, this.titleEdit
                                .getText().toString(), ((String) startTimeView.getTag()).toString(),
                        ((String) finishTimeView.getTag()).toString(),
                        editSeekBar.getProgress() * 5, strongColor,
                        (String) editLayout.getTag(R.string.tag_repeat_days));
                parent.setTag(R.string.tag_id_from_sync, syncId);
                parent.setTag(R.string.tag_repeat_days, repeatDays);
                scheduleRepeatAlarms(title, alertMinutes, alertTime, (long) parent.getTag(), repeatDays);
                break;
            case REPEAT_SETUP:
                viewCheckBox.setVisibility(View.GONE);
                Log.wtf("id for setup in REPEAT_SETUP:", "" + taskId);
                parent.setTag(taskId);
                parent.setTag(R.string.tag_id_from_sync, syncId);
                parent.setTag(R.string.tag_repeat_days, repeatDays);
                break;
            case REPEAT_FROM_SYNC:
                viewCheckBox.setVisibility(View.GONE);
                Log.wtf("id for setup in REPEAT_FROM_SYNC:", "" + taskId);
                parent.setTag(taskId);
                parent.setTag(R.string.tag_id_from_sync, syncId);
                parent.setTag(R.string.tag_repeat_days, repeatDays);
                break;
        }
        // Long-pressing a task view brings it and its alert bar to the front and hands it to
        // enterEditMode for dragging.
        viewLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                FrameLayout parent = (FrameLayout) v.getParent();
                parent.bringToFront();
                parent.requestLayout();
                parent.invalidate();
                (parent.findViewById(R.id.seekBar)).bringToFront();
                ((MainActivity) getActivity()).animateHamburgerOpen();
                enterEditMode(v, false);
                return false;
            }
        });
        final ViewGroup container = parent;
        // Checking marks the task done: strike-through, muted (light) or deepened (dark) colors,
        // the color stored with alpha 254 so the state survives reloads, and the pending alarm
        // cancelled. Unchecking reverses each step, stores the opaque color and schedules the
        // alarm again from the stored start time.
        viewCheckBox.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alert bar sits in the checkbox's grandparent and the title in its parent, so
                // both are found relative to the clicked box.
                VerticalSeekBar taskSeekBar = (VerticalSeekBar) ((View) v.getParent().getParent()).findViewById(R.id.seekBar);
                final TextView viewTitle = (TextView) ((View) v.getParent()).findViewById(R.id.viewtaskbig_title_tv);
                Typeface fontAwesome = Typeface.createFromAsset(getActivity().getAssets(), "FontAwesome.otf");
                if (((CheckBox) v).isChecked()) {
                    Log.wtf(title, "wtf checked");
                    viewTitle.setPaintFlags(viewTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    View taskLayout = (View) v.getParent();
                    if (isDarkTheme) {
                        taskLayout.findViewById(R.id.task_color_strip).setBackgroundColor(shadeColor(pastelColor(strongColor), 2f));
                        ((TextView) taskLayout.findViewById(R.id.viewtaskbig_starttime_tv)).setTextColor(Color.parseColor(greyColorHex));
                        ((TextView) taskLayout.findViewById(R.id.viewtaskbig_finishtime_tv)).setTextColor(Color.parseColor(greyColorHex));
                        ColorDrawable drawable = (ColorDrawable) taskLayout.getBackground();
                        taskLayout.setBackgroundColor(deepColor(drawable.getColor()));
                        viewTitle.setTextColor(Color.parseColor(greyColorHex));
                        taskSeekBar.getProgressDrawable().setColorFilter(shadeColor(pastelColor(strongColor), 2f),
                                PorterDuff.Mode.MULTIPLY);
                        taskSeekBar.getThumb().setColorFilter(shadeColor(pastelColor(strongColor), 2f),
                                PorterDuff.Mode.MULTIPLY);
                    } else {
                        taskLayout.setBackgroundColor(muteColor(strongColor));
                        taskSeekBar.getProgressDrawable().setColorFilter(
                                muteColor(strongColor),
                                PorterDuff.Mode.MULTIPLY);
                        taskSeekBar.getThumb().setColorFilter(
                                shadeColor(muteColor(strongColor), thumbDarkenFactor),
                                PorterDuff.Mode.MULTIPLY);
                    }
                    // forceAlpha sets alpha to 254; addTaskView treats any alpha other than 255 as
                    // done.
                    updateEventColor(forceAlpha(strongColor), (long) container.getTag(),
                            (long) container.getTag(R.string.tag_id_from_sync));

                    new com.c.a.c.a(getActivity())
                            .a(getActivity().getResources().getString(R.string.main_bottom_done_task))
                            .b(Color.parseColor("#4CAF50"))
                            .d(android.R.interpolator.accelerate_decelerate)
                            .a(titleTypeface)
                            .a(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent share = new Intent();
                                    share.setAction(Intent.ACTION_SEND);
                                    share.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.share_just) +
                                            " \"" + viewTitle.getText().toString().trim() + "\"" +
                                            "\n\n" + getActivity().getResources().getString(R.string.share_check_play) +
                                            " https://play.google.com/store/apps/details?id=com.nortenor");
                                    share.setType("text/plain");
                                    if (share.resolveActivity(getActivity().getPackageManager()) != null) {
                                        startActivity(share);
                                    }
                                }
                            }
                            )
                            .b("\uf1e0")
                            .b(fontAwesome)
                            .f(R.style.FontAwesomeAlwaysWhiteTextAppearance)
                            .a(Color.parseColor("#FFFFFF"))
                            .a(2000L)
                            .a();
                    // A one-off alarm's request code is the local id, so cancelling by that id
                    // finds it.
                    cancelAlarmForTask((int) (long) container.getTag());
                } else {
                    Log.wtf(title, "wtf UNchecked");
                    viewTitle.setPaintFlags(viewTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    View taskLayout = (View) v.getParent();
                    if (isDarkTheme) {
                        taskLayout.findViewById(R.id.task_color_strip).setBackgroundColor(strongColor);
                        ((TextView) taskLayout.findViewById(R.id.viewtaskbig_starttime_tv)).setTextColor(Color.WHITE);
                        ((TextView) taskLayout.findViewById(R.id.viewtaskbig_finishtime_tv)).setTextColor(Color.WHITE);
                        ColorDrawable drawable = (ColorDrawable) taskLayout.getBackground();
                        taskLayout.setBackgroundColor(pastelColor(drawable.getColor()));
                        viewTitle.setTextColor(Color.WHITE);
                        taskSeekBar.getProgressDrawable().setColorFilter(strongColor,
                                PorterDuff.Mode.MULTIPLY);
                        taskSeekBar.getThumb().setColorFilter(
                                shadeColor(strongColor, thumbDarkenFactor),
                                PorterDuff.Mode.MULTIPLY);
                    } else {
                        taskLayout.setBackgroundColor(strongColor);
                        taskSeekBar.getProgressDrawable().setColorFilter(strongColor,
                                PorterDuff.Mode.MULTIPLY);
                        taskSeekBar.getThumb().setColorFilter(
                                shadeColor(strongColor, thumbDarkenFactor),
                                PorterDuff.Mode.MULTIPLY);
                    }
                    updateEventColor(strongColor, (long) container.getTag(),
                            (long) container.getTag(R.string.tag_id_from_sync));
                    Time alertTime = new Time();
                    try {
                        alertTime.set(dateTimeFormat.parse(stringStartTime + " " + dateList.get(dayIndex - 1)).getTime() -
                                alertMinutes * 60 * 1000);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    scheduleAlarm(title, alertMinutes, alertTime, (long) container.getTag());
                }
            }
        });
        Log.v(title, Color.alpha(eventColor) + "");
        // Restores the done state on load. setChecked is posted to run after this setup, and the
        // done colors are applied here directly because setChecked does not invoke the click
        // listener.
        if (Color.alpha(eventColor) != 255) {
            viewCheckBox.post(new Runnable() {
                @Override
                public void run() {
                    Log.wtf(title, "THIS IS FUCKING UNCHECKED NOW");
                    viewCheckBox.setChecked(true);

                }
            });
            ((TextView) (((View) viewCheckBox.getParent())
                    .findViewById(R.id.viewtaskbig_title_tv))).setPaintFlags(viewTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if (isDarkTheme) {
                View taskLayout = (View) viewCheckBox.getParent();
                taskLayout.findViewById(R.id.task_color_strip).setBackgroundColor(shadeColor(pastelColor(strongColor), 2f));
                ((TextView) taskLayout.findViewById(R.id.viewtaskbig_starttime_tv)).setTextColor(Color.parseColor(greyColorHex));
                ((TextView) taskLayout.findViewById(R.id.viewtaskbig_finishtime_tv)).setTextColor(Color.parseColor(greyColorHex));
                ColorDrawable drawable = (ColorDrawable) taskLayout.getBackground();
                taskLayout.setBackgroundColor(deepColor(drawable.getColor()));
                ((TextView) taskLayout.findViewById(R.id.viewtaskbig_title_tv)).setTextColor(Color.parseColor(greyColorHex));
                viewSeekBar.getProgressDrawable().setColorFilter(shadeColor(pastelColor(strongColor), 2f),
                        PorterDuff.Mode.MULTIPLY);
                viewSeekBar.getThumb().setColorFilter(shadeColor(pastelColor(strongColor), 2f),
                        PorterDuff.Mode.MULTIPLY);
            } else {
                View taskLayout = (View) viewCheckBox.getParent();
                ColorDrawable drawable = (ColorDrawable) taskLayout.getBackground();
                taskLayout.setBackgroundColor(muteColor(strongColor));
                viewSeekBar.getProgressDrawable().setColorFilter(
                        muteColor(strongColor),
                        PorterDuff.Mode.MULTIPLY);
                viewSeekBar.getThumb().setColorFilter(
                        shadeColor(muteColor(strongColor), thumbDarkenFactor),
                        PorterDuff.Mode.MULTIPLY);
            }
        } else {
            viewCheckBox.post(new Runnable() {
                @Override
                public void run() {
                    viewCheckBox.setChecked(false);
                }
            });
            if (isDarkTheme) {
                viewLayout.findViewById(R.id.task_color_strip).setBackgroundColor(strongColor);
            } else {
                viewLayout.setBackgroundColor(strongColor);
            }
        }
        // The view is added only after every tag and listener is in place.
        taskContainer.addView(parent);
        // Onboarding: the seventh bubble is shown once, on the task view added after the sixth was
        // queued.
        if (bubble7Pending && isDragTipShown && isSeekTouched && !bubble7Shown) {
            bubble7Pending = false;
            ((MainActivity) getActivity()).mainTooltipLayout.setVisibility(View.VISIBLE);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.dateTip = MainActivity.showTooltip(((MainActivity) getActivity()).fakeHamburger,
                            ((MainActivity) getActivity()).mainTooltipLayout,
                            getActivity().getResources().getString(R.string.bubble_7),
                            (int) (((MainActivity) getActivity()).fakeHamburger.getTop() - (dpToPx(10))));
                }
            });
            bubble7Shown = true;
        }
        // The sixth bubble appears above this task view when queued, or on the first boot while
        // either earlier tip has not been completed; it then queues the seventh if both earlier
        // steps are done.
        if ((bubble6Pending) || ((!isDragTipShown && (MainActivity.bootCount == 0)) || ((!isSeekTouched && (MainActivity.bootCount == 0))))) {
            bubble6Pending = false;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    viewTaskTip = showTooltip(viewLayout, (ToolTipRelativeLayout) (container.findViewById(R.id.viewtask_tooltip_layout)), getActivity().getResources().getString(R.string.bubble_6),
                            (int) (viewLayout.getTop() - (dpToPx(42))));
                }
            });
            if (isDragTipShown && isSeekTouched) {
                bubble7Pending = true;
            }
        }
    }


    /**
     * Cancels a repeating task's weekly alarms. Each weekday digit gives request code taskId +
     * '0000' + digit, the same codes scheduleRepeatAlarms uses; an intent without extras is enough
     * because extras play no part in matching a PendingIntent.
     */
    public void cancelAlarm(String repeatDays, int taskId) {
        Intent intentAlarm = new Intent(getActivity(), AlarmService.class);
        int code;
        for (int i = 0; i <= repeatDays.length() - 1; i++) {
            // Task 12 on Monday (2) gives 1200002. Ids of up to four digits always fit in an int;
            // from 21475 on the number exceeds int range and parseInt throws
            // NumberFormatException.
            code = Integer.parseInt(taskId + "0000" + repeatDays.charAt(i));
            PendingIntent sender = PendingIntent.getService(getActivity(), code, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
        }
    }

    /**
     * Sets one wake-up alarm for AlarmService at alertTime, but only when that is still in the
     * future. The request code is the local id cast to int, so scheduling the same task again
     * replaces the earlier alarm through FLAG_UPDATE_CURRENT.
     */
    public void scheduleAlarm(String taskTitle, int alertMinutes, Time alertTime, long taskId) {
        long alertTimeInMillis = alertTime.toMillis(false);
        Time nowTime = new Time();
        nowTime.setToNow();
        if (alertTimeInMillis - nowTime.toMillis(false) > 0) {
            Intent intent = new Intent(getActivity(), AlarmService.class);
            intent.putExtra("TASK_TITLE", taskTitle);
            intent.putExtra("IN_HOW_MANY", alertMinutes);
            intent.putExtra("ID", (int) taskId);
            AlarmManager alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            alarmMgr.set(AlarmManager.RTC_WAKEUP, alertTimeInMillis, PendingIntent.getService(getActivity(), (int) taskId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Sets one weekly repeating alarm per weekday digit, first firing at nextWeekdayMillis for
     * that day and then every 604,800,000 ms (7 days); nothing is scheduled when repeatDays
     * contains '-'. The Intent is reused, but each PendingIntent has its own request code and
     * keeps the ID extra set just before it was created.
     */
    public void scheduleRepeatAlarms(String taskTitle, int alertMinutes, Time alertTime, long taskId, String repeatDays) {
        long alertTimeInMillis = alertTime.toMillis(false);
        Time nowTime = new Time();
        nowTime.setToNow();
        Log.v("I hate eclipse", repeatDays + " " + (alertTimeInMillis - nowTime.toMillis(false)));
        if (!repeatDays.contains("-")) {
            Intent intent = new Intent(getActivity(), AlarmService.class);
            intent.putExtra("TASK_TITLE", taskTitle);
            intent.putExtra("IN_HOW_MANY", alertMinutes);
            AlarmManager alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            String code;
            for (int i = 0; i <= repeatDays.length() - 1; i++) {
                code = taskId + "0000" + repeatDays.charAt(i);
                Log.wtf(repeatDays, code);
                intent.putExtra("ID", Integer.parseInt(code));
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                        nextWeekdayMillis(Integer.parseInt(repeatDays.charAt(i) + ""), alertTime),
                        (1000 * 60 * 60 * 24 * 7),
                        PendingIntent.getService(getActivity(),
                                Integer.parseInt(code), intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The bar is drawn rotated, so the touch is mapped into the thumb's unrotated bounds by
     * swapping axes: x becomes height − y and y becomes x.
     */
    public boolean isThumbTouched(MotionEvent event) {
        return editSeekBar.getThumb().getBounds().contains(
                Math.round(editSeekBar.getHeight() - event.getY()), Math.round(event.getX()));
    }

    /**
     * Places the new edit view centered on the finger. With needsAdding false, as the container
     * listener calls it, (touch y in dp − 24.75) / 1.65 gives the minute, which the int division
     * then rounds down to a multiple of 5. Top = (minute + shift) × 1.65 − duration/2 × 1.65 − 8 +
     * 24.75 dp and the bottom mirrors it, so a touch at 9:03 with 60 minutes gives 8:30–9:30 AM.
     */
    public boolean moveEditTask(MotionEvent motionEvent, boolean needsAdding,
                                int stableOffset, int duration) {
        // Within 120 dp of the screen top or 70 dp of the bottom, the grid scrolls 10 dp per event
        // so hidden hours can be reached.
        if (motionEvent.getRawY() < dpToPx(120)) {
            scrollUp();
        }
        if ((screenHeight - dpToPx(70)) < motionEvent.getRawY()) {
            scrollDown();
        }
        float taskLength;
        int newTopMargin, newBottomMargin;
        FrameLayout.LayoutParams layoutParams;
        layoutParams = (FrameLayout.LayoutParams) editLayout.getLayoutParams();
        int offset = (int) Math.ceil(25 * getActivity()
                .getResources().getDisplayMetrics().density);
        int topMarginMinutes;
        if (!needsAdding) {
            topMarginMinutes = Math.round((pxToDp(motionEvent.getY()) - topPaddingDp) / 1.65f);
        } else {
            topMarginMinutes = Math.round((pxToDp(motionEvent.getRawY() - offset - 60 + stableOffset) - topPaddingDp - 49.5f) / 1.65f);
        }

        Log.d(defaultColorHex, "" + topMarginMinutes);
        topMarginMinutes = Math.round(topMarginMinutes / 5) * 5;
        //Determine edit task length (in minutes)
        taskLength = duration;  //minutes
        Log.v(defaultColorHex, "" + taskLength);
        float plusABit = 0;
        // For durations ending in 5, half the length ends in .5; the 2.5-minute shift keeps both
        // ends on 5-minute marks, so 45 minutes around 540 gives 520–565.
        if (Integer.toString(duration).endsWith("5")) {
            plusABit = 2.5f;
        }
        float offsetInGridDp = dpToPx((topMarginMinutes + plusABit) * 1.65f);
        newTopMargin = Math.round(offsetInGridDp - dpToPx(taskLength / 2) * 1.65f - dpToPx(8) + dpToPx(topPaddingDp) + dpToPx(0));
        newBottomMargin = Math.round(dpToPx(gridHeight) - (dpToPx((plusABit + topMarginMinutes) * 1.65f) + dpToPx(topPaddingDp)) - dpToPx(8) - dpToPx(taskLength / 2) * 1.65f);

        layoutParams.topMargin = (int) (newTopMargin + dpToPx(0));
        layoutParams.bottomMargin = newBottomMargin;
        Log.v(gridHeight + "", "Mtop: " + layoutParams.topMargin + " Mbottom: " + layoutParams.bottomMargin
                + " length: " + (taskLength / 2));
        editLayout.setLayoutParams(layoutParams);
        setTimeLabels(startTimeView, finishTimeView, editLayout, true);
        updateSeekBarRange();
        return false;
    }

    /**
     * Puts a task view (needsAdding false) or the open edit view (true) into whole-task drag mode
     * by giving v a new touch listener. The task moves in 5-minute steps, is held at the grid
     * ends, shrinks when dragged into the top-left corner, and on release goes either to the
     * checklist or back into an edit view. Scrolling and paging stay off while the finger is down;
     * the method returns false in every case.
     */
    public boolean enterEditMode(final View v, final boolean needsAdding) {
        if (needsAdding) {
            titleEdit.clearFocus();
            inputManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        }
        final Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(30);
        if (dragHandleTip != null && dragHandleTip.isShown()) {
            dragHandleTip.setAlpha(0f);
        }
        v.setOnTouchListener(new View.OnTouchListener() {
            // One drag step: k = round((touch y − half the height) in dp / 41.25), and both
            // margins move by k × 8.25 dp (5 minutes) from their minute-snapped values, so the
            // length is kept. The −8 dp cancels the +8 dp marginsToTimeStrings assumes, so for the
            // edit view k = 0 leaves it where it was. A finger 50 dp below the center moves the
            // task 5 minutes later.
            private void moveEdge(View v, MotionEvent event, FrameLayout.LayoutParams layoutParams) {
                int newTopMargin, newBottomMargin;
                float droppedGridCellsCount = Math.round(pxToDp(event.getY() - v.getHeight() / 2) / (pixelsPerMinute * 5) / 5) * 5;
                Time newStart = new Time();
                Time newFinish = new Time();
                String[] editStartFinishTime = marginsToTimeStrings(layoutParams.topMargin, layoutParams.bottomMargin);
                try {
                    newStart.set(hour12Format.parse(editStartFinishTime[0]).getTime());
                    newFinish.set(hour12Format.parse(editStartFinishTime[1]).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                int[] margins = timeRangeToMargins(editStartFinishTime[0], editStartFinishTime[1]);
                if (needsAdding) {
                    newTopMargin = Math.round(
                            (margins[0] + dpToPx(0)) + droppedGridCellsCount * dpToPx(1.65f) - dpToPx(8)
                    );
                    newBottomMargin = Math.round(
                            (margins[1] - dpToPx(8)) - droppedGridCellsCount * dpToPx(1.65f) - dpToPx(-0.0f)
                    );
                    layoutParams.topMargin = newTopMargin;
                    layoutParams.bottomMargin = newBottomMargin;

                } else {
                    dragOffset = layoutParams.topMargin;
                    layoutParams.topMargin = Math.round(
                            (margins[0] + dpToPx(0)) + droppedGridCellsCount * dpToPx(1.65f) - dpToPx(8));
                    layoutParams.bottomMargin = (int) (margins[1] - dpToPx(8) - droppedGridCellsCount * dpToPx(1.65f) - dpToPx(0));
                    dragOffset -= layoutParams.topMargin;
                }
                if (needsAdding) {
                    updateSeekBarRange();
                    setTimeLabels(startTimeView, finishTimeView, editLayout, true);
                } else {
                    positionSeekBar((((VerticalSeekBar) ((FrameLayout) v.getParent()).findViewById(R.id.seekBar)).getProgress() * 5),
                            (FrameLayout.LayoutParams) v.getLayoutParams(),
                            (VerticalSeekBar) (
                                    (View) v.getParent()).findViewById(R.id.seekBar), false
                    );
                    setTimeLabels(
                            (TextView) v.findViewById(R.id.viewtaskbig_starttime_tv),
                            (TextView) v.findViewById(R.id.viewtaskbig_finishtime_tv),
                            (RelativeLayout) v, false);
                }
            }

            // Ends a task-view drag by reopening the task as an edit view at its new spot and
            // removing the task view. For a checked task, vividColor (after brightenColor × 1.5 in
            // the dark theme) turns the dimmed color back toward a strong one, which is what gets
            // saved if the task is unchecked later. The edit view gets margins 8 dp outside the
            // task, and first-boot tips follow.
            public void saveDraggedTask(String title, int duration,
                                        int color, FrameLayout.LayoutParams taskLayoutParams, View v) {
                MainActivity.dayPager.setPagingEnabled(true);
                int strongColor;
                if (((CheckBox) v.findViewById(R.id.viewtask_checkbox)).isChecked()) {
                    if (isDarkTheme) {
                        strongColor = vividColor(brightenColor(color, 1.5f));
                    } else {
                        strongColor = vividColor(color);
                    }
                } else {
                    strongColor = color;
                }
                long id = (long) ((FrameLayout) v.getParent()).getTag();
                //reopen the dragged task as an edit view
                createEditView(false, title,
                        (int) Math.round(taskLayoutParams.topMargin - dpToPx(8)),
                        (int) Math.round(taskLayoutParams.bottomMargin - dpToPx(8)),
                        strongColor, //set strong color for event to save if un-checked
                        duration,
                        id,
                        (long) ((FrameLayout) v.getParent()).getTag(R.string.tag_id_from_sync),
                        (String) ((View) v.getParent()).getTag(R.string.tag_repeat_days),
                        getActivity());
                // Spans under 33 dp (20 minutes) get the smaller time text.
                if (pxToDp(v.getHeight()) < 33) {
                    shrinkText();
                }
                taskContainer.removeView((FrameLayout) v.getParent());
                if (!isDragTipShown && (MainActivity.bootCount == 0)) {
                    showDragTooltip();
                }
                if (!isSeekTouched && (MainActivity.bootCount == 0)) {
                    showFakeThumbTooltip();
                }
            }

            // Each event first turns off scrolling and paging. MOVE steps or pins the task and
            // handles shrinking; UP decides between checklist and reopening; DOWN and the end of
            // UP re-apply the layout params. Returning true keeps the gesture with this view.
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                scrollView.setScrollingEnabled(false);
                MainActivity.dayPager.setPagingEnabled(false);
                FrameLayout parent = (FrameLayout) v.getParent();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        v.setFocusableInTouchMode(true);
                        v.requestFocus();
                        // Top edge above midnight: the task steps only while the finger is at or
                        // below its center; a pull upward pins the start to midnight (24.75 dp, 8
                        // dp less for the edit view) and keeps the height.
                        if (pxToDp(layoutParams.topMargin) < topPaddingDp) {
                            if ((v.getHeight() / 2 - motionEvent.getY()) <= 0) {
                                moveEdge(v, motionEvent, layoutParams);
                            } else {
                                vibrator.vibrate(30);
                                int duration = (int) pxToDp(v.getHeight());
                                if (needsAdding) {
                                    layoutParams.topMargin =
                                            Math.round(dpToPx((topPaddingDp) - 8 - 0));
                                    layoutParams.bottomMargin = Math.round(dpToPx(
                                            gridHeight - pxToDp(layoutParams.topMargin) - duration
                                    ));
                                } else {
                                    layoutParams.topMargin =
                                            Math.round(dpToPx((topPaddingDp)));
                                    layoutParams.bottomMargin = Math.round(
                                            dpToPx(gridHeight - pxToDp(layoutParams.topMargin) - duration)
                                    );
                                }
                            }
                        } else if (pxToDp(layoutParams.bottomMargin) < topPaddingDp) {
                            if ((v.getHeight() / 2 - motionEvent.getY() >= 0)) {
                                moveEdge(v, motionEvent, layoutParams);
                            } else {
                                vibrator.vibrate(30);
                                int duration = (int) pxToDp(v.getHeight());
                                if (needsAdding) {
                                    layoutParams.bottomMargin = Math.round(dpToPx((topPaddingDp) - 8 - 0)
                                    );
                                    layoutParams.topMargin = Math.round(dpToPx(
                                            gridHeight - pxToDp(layoutParams.bottomMargin) - duration
                                    ));
                                } else {
                                    layoutParams.bottomMargin = Math.round(dpToPx(topPaddingDp));
                                    layoutParams.topMargin = Math.round(dpToPx(gridHeight - pxToDp(layoutParams.bottomMargin) - duration));
                                }
                            }
                        } else {
                            Log.v(defaultColorHex, "" + Math.abs(v.getHeight() / 2 - motionEvent.getY()));
                            moveEdge(v, motionEvent, layoutParams);
                            dragStartY = (int) motionEvent.getY();
                            v.setLayoutParams(layoutParams);
                        }

                        // this is code for shrinking the edit task
                        if (motionEvent.getRawY() < dpToPx(120)) {
                            if ((motionEvent.getRawX() < dpToPx(100))
                                    && (motionEvent.getRawY() < dpToPx(100))) {
                                if (!isShrunk) {
                                    v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_task_anim));
                                    if (!needsAdding) {
                                        (parent.findViewById(R.id.seekBar)).startAnimation(notificationDarknessRev);
                                    }
                                    ((MainActivity) getActivity()).makeBadgeFat();
                                    isShrunk = true;
                                }
                            } else if (!isShrunk) {
                                scrollUp();
                            }
                        }

                        if (screenHeight - dpToPx(50) < motionEvent.getRawY()) {
                            scrollDown();
                        }
                        // Leaving the corner while shrunk plays the reverse animation and clears
                        // isShrunk.
                        if ((isShrunk == true)
                                && ((motionEvent.getRawX() > dpToPx(100))
                                || (motionEvent.getRawY() > dpToPx(100)))) {
                            if (!needsAdding) {
                                VerticalSeekBar seekBar = (VerticalSeekBar) parent.findViewById(R.id.seekBar);
                                seekBar.startAnimation(notificationDarkness);
                            }
                            v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rev_shrink_task_anim));
                            isShrunk = false;
                            ((MainActivity) getActivity()).makeBadgeSlim();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        scrollView.setScrollingEnabled(true);
                        MainActivity.dayPager.setPagingEnabled(true);
                        if (dragHandleTip != null) {
                            dragHandleTip.setVisibility(View.INVISIBLE);
                        }
                        if (needsAdding) {
                            v.setLayoutParams(layoutParams);
                            scrollView.setScrollingEnabled(true);
                        }
                        //dismiss shrinked edit task
                        if (isShrunk) {
                            Log.v("status", "task is shrinked to circle");
                            if (needsAdding) {
                                // Height over 1.65 gives minutes; the edit view is 16 dp taller
                                // than its task (8 dp each end), about 10 minutes, which is taken
                                // off.
                                int duration = Math.round(pxToDp(v.getHeight()) / 1.65f);
                                ((MainActivity) getActivity()).reverseHamburgerAnimation(isShrunk);
                                ColorDrawable drawable;
                                if (isDarkTheme) {
                                    drawable = (ColorDrawable) v.findViewById(R.id.task_color_strip).
                                            getBackground();
                                } else {
                                    drawable = (ColorDrawable) v.findViewById(R.id.edittaskbig_maincontent_layout).getBackground();
                                }
                                String title = ((TextView) (v.findViewById(R.id.edittaskbig_title_et))).getText().toString();
                                ((MainActivity) getActivity()).addChecklistItem(title, duration - 10, drawable.getColor());
                                Log.v("status", "task is saved to bin");
                                if (!(((String) v.getTag(R.string.tag_repeat_days)) == null)) {
                                    if (!((String) v.getTag(R.string.tag_repeat_days)).contains("-")) {
                                        Log.wtf("repeat delete id:", "" + (long) v.getTag());
                                        deleteTaskById((long) v.getTag(), v);
                                        String repeatDays = (String) v.getTag(R.string.tag_repeat_days);
                                        cancelAlarm(repeatDays, (int) (long) v.getTag());
                                    } else {
                                        Log.wtf("normal delete id:", "" + (long) v.getTag());
                                        deleteTaskView((long) v.getTag(), v, true);
                                        cancelAlarmForTask((int) (long) v.getTag());
                                    }
                                } else {
                                    Log.wtf("normal delete id:", "" + (long) v.getTag());
                                    deleteTaskView((long) v.getTag(), v, true);
                                    cancelAlarmForTask((int) (long) v.getTag());
                                }
                                scrollView.setScrollingEnabled(true);
                                taskContainer.removeView((FrameLayout) v.getParent());
                                Log.v("status", "it thinks that it is shrinked: " + isShrunk);
                                // skipActionFinish makes the coming onDestroyActionMode skip
                                // saveEdits, so the deleted task is not written back.
                                if (isShrunk) {
                                    skipActionFinish = true;
                                    dismissActionMode();
                                }
                                taskContainer.removeView((FrameLayout) v.getParent());
                                taskRemoved = true;
                                isShrunk = false;
                            } else {
                                // For a task view the whole height is the task, so nothing is
                                // taken off.
                                int duration = Math.round(pxToDp(v.getHeight()) / 1.65f);
                                ((MainActivity) getActivity()).reverseHamburgerAnimation(isShrunk);
                                ColorDrawable drawable;
                                if (isDarkTheme) {
                                    drawable = (ColorDrawable) v.findViewById(R.id.task_color_strip)
                                            .getBackground();
                                } else {
                                    drawable = ((ColorDrawable) v.getBackground());
                                }
                                ((MainActivity) getActivity()).addChecklistItem(
                                        ((TextView) (v.findViewById(R.id.viewtaskbig_title_tv)))
                                                .getText().toString(), duration, drawable.getColor());
                                if (!(((String) parent.getTag(R.string.tag_repeat_days)) == null)) {
                                    if (!((String) parent.getTag(R.string.tag_repeat_days)).contains("-")) {
                                        Log.wtf("repeat delete id:", "" + (long) parent.getTag());
                                        deleteTaskById((long) parent.getTag(), parent);
                                        String repeatDays = (String) parent.getTag(R.string.tag_repeat_days);
                                        cancelAlarm(repeatDays, (int) (long) parent.getTag());
                                    } else {
                                        Log.wtf("normal delete id:", "" + (long) parent.getTag());
                                        deleteTaskView((long) parent.getTag(), parent, true);
                                        cancelAlarmForTask((int) (long) parent.getTag());
                                    }
                                } else {
                                    Log.wtf("normal delete id:", "" + (long) parent.getTag());
                                    deleteTaskView((long) parent.getTag(), parent, true);
                                    cancelAlarmForTask((int) (long) parent.getTag());
                                }
                                scrollView.setScrollingEnabled(true);
                                taskContainer.removeView((FrameLayout) v.getParent());
                                taskRemoved = true;
                                isShrunk = false;
                            }
                        } else {
                            ((MainActivity) getActivity()).reverseHamburgerAnimation(isShrunk);
                            // An ordinary release: for a task view, saveDraggedTask reopens the
                            // task as an edit view at its new position.
                            taskRemoved = true;
                            if (!needsAdding) {
                                if (!isShrunk) {
                                    RelativeLayout mainLayout = (RelativeLayout) v.findViewById(R.id.viewtaskbig_main_layout);
                                    FrameLayout.LayoutParams taskLayoutParams = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
                                    int color;
                                    if (isDarkTheme) {
                                        color = ((ColorDrawable) mainLayout.findViewById(R.id.task_color_strip)
                                                .getBackground()).getColor();
                                    } else {
                                        color = ((ColorDrawable) mainLayout.getBackground()).getColor();
                                    }
                                    TextView viewTitle = (TextView) (v.findViewById(R.id.viewtaskbig_title_tv));
                                    VerticalSeekBar taskSeekBar = (VerticalSeekBar) ((FrameLayout) v.getParent()).
                                            findViewById(R.id.seekBar);
                                    saveDraggedTask(viewTitle.getText().toString(),
                                            taskSeekBar.getProgress() * 5,
                                            color,
                                            taskLayoutParams,
                                            v
                                    );
                                }
                            }
                        }
                        scrollView.setScrollingEnabled(true);
                        MainActivity.dayPager.setPagingEnabled(true);
                        // The edit view's drag listener is removed, so another drag needs another
                        // long press.
                        if (needsAdding) {
                            v.setOnTouchListener(null);
                        }
                        // falls through
                    case MotionEvent.ACTION_DOWN:
                        if (needsAdding) {
                            dragStartHeight = editLayout.getHeight();
                        }
                        v.setLayoutParams(layoutParams);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        return false;
    }

    /**
     * Applies the picked color to the open edit view, strip or body by theme, where saveEdits and
     * the paint action read it. The progress is noted before the filters change and set again
     * afterwards.
     */
    @Override
    public void onColorSelected(String result) {
        updateSeekBarRange();
        int currentProgress = editSeekBar.getProgress();
        if (isDarkTheme) {
            colorStrip.setBackgroundColor(Color.parseColor(result));
        } else {
            editContentLayout.setBackgroundColor(
                    Color.parseColor(result));
        }
        editSeekBar.getThumb().setColorFilter(
                Color.parseColor(result),
                PorterDuff.Mode.MULTIPLY);
        editSeekBar.getProgressDrawable().setColorFilter(
                shadeColor(Color.parseColor(result), thumbDarkenFactor),
                PorterDuff.Mode.MULTIPLY);
        editSeekBar.setProgress(currentProgress);
        Log.wtf("", " " + currentProgress);
        editSeekBar.requestLayout();
        editSeekBar.invalidate();
    }

    /**
     * Scrolls 10 dp up per call; drag code calls it on every move event near the top.
     */
    public void scrollUp() {
        scrollView.scrollBy(0, (int) dpToPx(-10));
    }

    /**
     * Smaller time text for edit views shorter than 33 dp; onTouch calls growText once the body is
     * 33 dp or taller.
     */
    public void shrinkText() {
        startTimeView.setTextSize(10.5f);
        finishTimeView.setTextSize(10.5f);
        isSmallText = true;
    }

    public void growText() {
        startTimeView.setTextSize(14);
        finishTimeView.setTextSize(14);
        isSmallText = false;

    }
    /**
     * Fits the edit view's alert bar to the task's start: max = (top dp − 24.75 + 8) / 1.65 / 5,
     * the start minute in 5-minute steps, so an alert cannot reach before midnight; an edit top of
     * 907.75 dp gives 108. The +8 undoes the edit view's offset.
     */
    public void updateSeekBarRange()
    {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) editSeekBar.getLayoutParams();
        layoutParams.bottomMargin = (int) (dpToPx(gridHeight) - (editLayoutParams.topMargin) - dpToPx(24) - dpToPx(1));
        editSeekBar.setMax(Math.round((pxToDp(editLayoutParams.topMargin) - topPaddingDp + 8 - 0) / 1.65f / 5));
    }

    /**
     * Adds the calendar provider's instances overlapping this page's day as FROM_SYNC views. The
     * last reminder sets the alert, a color of 0 becomes the default accent, all-day events are
     * skipped, and only calendars in the saved 'CalFromIds' set appear, or all of them when the
     * set is empty. Recurring instances link to local repeating rows and get weekday digits from
     * their rule; others link to one-off rows with '-'.
     */
    public void loadCalendarEvents() {
        // The loop reads columns by index, 0 title through 10 rule, so this order has to stay in
        // step with it.
        String[] projection = new String[]{
                Instances.TITLE,
                Instances.DTSTART,
                Instances.DTEND,
                Instances.EVENT_ID,
                Instances.ALL_DAY,
                Instances.EVENT_COLOR,
                Instances.CALENDAR_ID,
                Instances.RRULE,
                Instances.BEGIN,
                Instances.END,
                Instances.RRULE
        };
        String[] remProjection = new String[]{
                CalendarContract.Reminders.MINUTES
        };
        ContentResolver cr = getActivity().getContentResolver();
        // build the time range for the day we are interested in
        Time dayStart = new Time();
        Date startDate = new Date();
        Date endDate = new Date();

        try {
            dayStart.set(dateFormat.parse(dateList.get(dayIndex - 1)).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dayStart.hour = 0;
        dayStart.minute = 0;
        Log.e("object", dayStart.toMillis(false) + " | " + dayStart.toMillis(false));

        // now, start the query to that day
        Cursor cursor = null;
        Cursor reminderCursor = null;
        // Instances.query expands recurring events into the single instances inside [midnight,
        // midnight + 24 h).
        cursor = CalendarContract.Instances.query(cr, projection, dayStart.toMillis(false),
                dayStart.toMillis(false) + DateUtils.DAY_IN_MILLIS);
        HashSet<String> calendarIds = new HashSet<String>();
        // The empty set passed as default means no calendar filter when nothing was saved.
        Set<String> pref = getActivity().getSharedPreferences(calendarPrefsName, Context.MODE_PRIVATE).getStringSet("CalFromIds", calendarIds);

        while (cursor.moveToNext()) {
            String title = cursor.getString(0);
            long begin = cursor.getLong(1);
            long end = cursor.getLong(2);
            long eventId = cursor.getLong(3);
            int eventColor = cursor.getInt(5);
            boolean allDay = (cursor.getInt(4) > 0);
            long calendarId = cursor.getLong(6);
            int alertMinutes = 0;
            boolean hasRecur = !(cursor.getString(7) == null);
            long recurBegin = cursor.getLong(8);
            long recurEnd = cursor.getLong(9);
            String rrule = cursor.getString(10);
            // For recurring instances the instance's own BEGIN and END are used rather than the
            // series' start and end.
            if (hasRecur) {
                startDate.setTime(recurBegin);
                endDate.setTime(recurEnd);
            } else {
                startDate.setTime(begin);
                endDate.setTime(end);
            }
            // With several reminders, the last row returned wins.
            reminderCursor = CalendarContract.Reminders.query(getActivity().getContentResolver()
                    , eventId, remProjection);
            if (reminderCursor.getCount() > 0) {
                reminderCursor.moveToLast();
                alertMinutes = reminderCursor.getInt(0);
            }
            reminderCursor.close();
            if (eventColor == 0)
                eventColor = Color.parseColor(getActivity().getSharedPreferences(colorPrefsName, Context.MODE_PRIVATE)
                        .getString("whichIsDefault", defaultColorHex));
            if ((dateFormat.format(startDate).equals(dateFormat.format(endDate))) || (endDate.getHours()) != 0 || (endDate.getMinutes() != 0)) {
            }
            // Reminders of a day (1440 minutes) or more are set to 0.
            if (alertMinutes >= 1440) {
                alertMinutes = 0;
            }
            if (allDay == false) {
                if (pref.contains(Long.toString(calendarId)) || pref.isEmpty()) {
                    // Only hh:mm a is kept, so instances are placed by time of day; one ending at
                    // 12:00 AM reaches the grid bottom through timeRangeToMargins' midnight rule.
                    int[] margins = timeRangeToMargins(hour12Format.format(startDate), hour12Format.format(endDate));
                    if (!hasRecur) {
                        addTaskView(TaskAction.FROM_SYNC, margins[0], margins[1], title, hour12Format
                                        .format(startDate), hour12Format.format(endDate), alertMinutes,
                                eventColor, findTaskIdForDay((int) eventId), eventId, "-");
                    } else {
                        addTaskView(TaskAction.FROM_SYNC, margins[0], margins[1], title, hour12Format
                                        .format(startDate), hour12Format.format(endDate), alertMinutes,
                                eventColor, findRepeatIdForDay((int) eventId), eventId, convertRRuleDays(rrule));
                    }
                }
            }
        }
        cursor.close();
    }

    /**
     * Shows the third bubble 52 dp above the edit view's top handle once 300 ms have passed.
     */
    public void showDragTooltip() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragHandleTip = showTooltip(editLayout.findViewById(R.id.edittaskbig_draguphandle_rl),
                        (ToolTipRelativeLayout) editView.findViewById(R.id.edittask_tooltip_layout),
                        getActivity().getResources().getString(R.string.bubble_3),
                        (int) (editLayout.getTop() - dpToPx(52)));
            }
        }, 300);
    }

    /**
     * Acts only when the drag tip exists, was shown, and the thumb was never touched: it removes
     * the drag tip, spotlights the fake thumb area with a ShowcaseView, and when that view has
     * hidden, shows the fourth bubble above the edit view.
     */
    public void showFakeThumbTooltip() {
        if (!(dragHandleTip == null)) {
            if ((!isSeekTouched) && (isDragTipShown)) {
                dragHandleTip.remove();
                showcaseView =
                        new com.github.amlcurran.showcaseview.ShowcaseView.Builder(getActivity())
                                .setTarget(new com.github.amlcurran.showcaseview.targets.ViewTarget(editLayout.findViewById(R.id.edittask_fake_thumb_scv_fl)))
                                .setContentTitle(getActivity().getResources().getString(R.string.all_screen_title))
                                .setContentText(getActivity().getResources().getString(R.string.all_screen_subtitle))
                                .setStyle(R.style.SampleTheme2)
                                .setShowcaseEventListener(new com.github.amlcurran.showcaseview.OnShowcaseEventListener() {
                                    @Override
                                    public void onShowcaseViewHide(com.github.amlcurran.showcaseview.ShowcaseView showcaseView) {

                                    }

                                    @Override
                                    public void onShowcaseViewDidHide(com.github.amlcurran.showcaseview.ShowcaseView showcaseView) {
                                        fakeThumbTip = showTooltip(editLayout.findViewById(R.id.edittask_fake_thumb_scv_fl),
                                                (ToolTipRelativeLayout) (editView.findViewById(R.id.edittask_tooltip_layout)),
                                                (getActivity().getResources().getString(R.string.bubble_4)),
                                                (int) (editLayout.getTop() - (dpToPx(52 + 10))));
                                    }

                                    @Override
                                    public void onShowcaseViewShow(com.github.amlcurran.showcaseview.ShowcaseView showcaseView) {

                                    }
                                })
                                .build();
                FrameLayout.LayoutParams showcaseParams = (FrameLayout.LayoutParams) showcaseView.getLayoutParams();
                showcaseParams.bottomMargin = (int) (dpToPx(47.5f));
                showcaseParams.topMargin = (int) (dpToPx(85));
                showcaseView.setLayoutParams(showcaseParams);
            }
        }
    }

    /**
     * Inserts a repeating task row keyed by weekday digits instead of a date and returns its id;
     * like createTask, a failure leaves lastSavedId at its earlier value.
     */
    public long createRepeatTask(String title, String startTime, String endTime, int alertMinutes, int eventColor,
                                 String repeatDays, int syncId) {
        boolean success = true;
        try {
            TaskDatabase taskDatabase = new TaskDatabase(getActivity());
            taskDatabase.open();
            lastSavedId = taskDatabase.insertRepeatTask(title, repeatDays, startTime, endTime, alertMinutes, eventColor,
                    syncId);
            taskDatabase.close();
        } catch (Exception e) {
            success = false;
            String errorMsg = e.toString();
            Log.e(getTag(), errorMsg);
            new com.c.a.c.a(getActivity())
                    .a("Wow! didn't excpect that error...")
                    .b(Color.parseColor(getActivity().getSharedPreferences(colorPrefsName, Context.MODE_PRIVATE)
                            .getString("whichIsDefault", defaultColorHex)))
                    .a(titleTypeface)
                    .d(android.R.interpolator.accelerate_decelerate)
                    .a(1100L)
                    .a();
        } finally {
            if (success == true) {
                new com.c.a.c.a(getActivity())
                        .a("Repeating task saved")
                        .b(Color.parseColor(getActivity().getSharedPreferences(colorPrefsName, Context.MODE_PRIVATE)
                                .getString("whichIsDefault", defaultColorHex)))
                        .a(titleTypeface)
                        .d(android.R.interpolator.accelerate_decelerate)
                        .a(1100L)
                        .a();
            }
        }
        return lastSavedId;
    }

    /**
     * Scrolls 10 dp down per call.
     */
    public void scrollDown() {
        scrollView.scrollBy(0, (int) dpToPx(10));
    }

    void handleNfcIntent(Intent nfcIntent) {
    }

    /**
     * Starts the contextual action bar with actionModeCallback, stores the mode statically and
     * marks the view selected.
     */
    public void startActionMode(View v) {
        actionMode = ((android.support.v7.app.AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        v.setSelected(true);
    }

    /**
     * Sets the grey elapsed-time overlay and hour highlight by whether this page is today, past or
     * future. On today's page the overlay grows to now × 1.65 + 24.75 + 7 dp, so 2:00 PM gives 840
     * × 1.65 + 31.75 = 1417.75 dp, and the current hour turns accent-colored. A past page is
     * covered at 2431 dp, just over the 2425.5 dp grid, without the marker; a future page has no
     * overlay.
     */
    public void updateTimeMarker(ViewGroup rootView) {
        greynessLayout = (RelativeLayout) rootView.findViewById(R.id.pagerfragment_greyness_layout);
        if (dayIndex == currentPage) {
            currentTime = new Time();
            currentTime.setToNow();
            int greynessHeight = (int) (dpToPx(minutesSinceMidnight(currentTime) * 1.65f) + dpToPx(topPaddingDp) + dpToPx(7));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(greynessLayout.getLayoutParams().width,
                    greynessHeight);
            greynessLayout.setLayoutParams(params);
            currentTime.setToNow();
            resetHourColors();
            switch (currentTime.hour) {
                case 0:
                    highlightHour(hourRow0, hourText0, hourLabel0);
                    break;
                case 1:
                    highlightHour(hourRow1, hourText1, hourLabel1);
                    break;
                case 2:
                    highlightHour(hourRow2, hourText2, hourLabel2);
                    break;
                case 3:
                    highlightHour(hourRow3, hourText3, hourLabel3);
                    break;
                case 4:
                    highlightHour(hourRow4, hourText4, hourLabel4);
                    break;
                case 5:
                    highlightHour(hourRow5, hourText5, hourLabel5);
                    break;
                case 6:
                    highlightHour(hourRow6, hourText6, hourLabel6);
                    break;
                case 7:
                    highlightHour(hourRow7, hourText7, hourLabel7);
                    break;
                case 8:
                    highlightHour(hourRow8, hourText8, hourLabel8);
                    break;
                case 9:
                    highlightHour(hourRow9, hourText9, hourLabel9);
                    break;
                case 10:
                    highlightHour(hourRow10, hourText10, hourLabel10);
                    break;
                case 11:
                    highlightHour(hourRow11, hourText11, hourLabel11);
                    break;
                case 12:
                    highlightHour(hourRow12, hourText12, hourLabel12);
                    break;
                case 13:
                    highlightHour(hourRow13, hourText13, hourLabel13);
                    break;
                case 14:
                    highlightHour(hourRow14, hourText14, hourLabel14);
                    break;
                case 15:
                    highlightHour(hourRow15, hourText15, hourLabel15);
                    break;
                case 16:
                    highlightHour(hourRow16, hourText16, hourLabel16);
                    break;
                case 17:
                    highlightHour(hourRow17, hourText17, hourLabel17);
                    break;
                case 18:
                    highlightHour(hourRow18, hourText18, hourLabel18);
                    break;
                case 19:
                    highlightHour(hourRow19, hourText19, hourLabel19);
                    break;
                case 20:
                    highlightHour(hourRow20, hourText20, hourLabel20);
                    break;
                case 21:
                    highlightHour(hourRow21, hourText21, hourLabel21);
                    break;
                case 22:
                    highlightHour(hourRow22, hourText22, hourLabel22);
                    break;
                case 23:
                    highlightHour(hourRow23, hourText23, hourLabel23);
                    break;
                default:
                    break;
            }
        } else if (dayIndex < currentPage) {
            resetHourColors();
            ((ImageView) greynessLayout.findViewById(R.id.pagerfragment_timemarker_iv)).setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) greynessLayout.getLayoutParams();
            layoutParams.bottomMargin = (int) -dpToPx(10);
            layoutParams.height = (int) dpToPx(2431);
            greynessLayout.setLayoutParams(layoutParams);
        } else if (dayIndex > currentPage) {
            resetHourColors();
            greynessLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lifecycle of an open edit: the menu offers paint, repeat and delete, and any way of closing
     * the mode lands in onDestroyActionMode, which saves unless a flag says the task was already
     * deleted.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.main_context, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            switch (item.getItemId()) {
                case R.id.action_paint:
                    int eventColor;
                    if (isDarkTheme) {
                        eventColor = ((ColorDrawable) colorStrip.getBackground()).getColor();
                    } else {
                        eventColor = ((ColorDrawable) editContentLayout.getBackground()).getColor();
                    }
                    showColorPicker(eventColor);
                    return true;
                case R.id.action_repeat:
                    showRepeatDialog((String) editLayout.getTag(R.string.tag_repeat_days));
                    return true;
                // Deletes by kind: repeating tasks lose their row and every weekday alarm; one-off
                // tasks are deleted only when already stored (id_of_tag false), since a new task
                // has no row. The closing animations then run, and the view is removed 50 ms after
                // eventDeleteAnim ends.
                case R.id.action_delete:
                    MainActivity.dayPager.setPagingEnabled(true);
                    if ((editLayout.getTag(R.string.tag_repeat_days) != null)) { //repeat case
                        if (!((String) editLayout.getTag(R.string.tag_repeat_days)).contains("-")) {
                            Log.wtf("repeat delete id:", "" + (long) editLayout.getTag());
                            deleteTaskById((long) editLayout.getTag(), editLayout);
                            String repeatDays = (String) editLayout.getTag(R.string.tag_repeat_days);
                            cancelAlarm(repeatDays, (int) (long) editLayout.getTag());
                        } else { //normal delete, aka normal tasks
                            if (!(boolean) editLayout.getTag(R.string.id_of_tag)) {
                                Log.wtf("normal delete id:", "" + (long) editLayout.getTag());
                                deleteTaskView((long) editLayout.getTag(), editLayout, false);
                                cancelAlarmForTask((int) (long) editLayout.getTag());
                            }
                        }
                    } else {
                        if (!(boolean) editLayout.getTag(R.string.id_of_tag)) {
                            Log.wtf("normal delete id:", "" + (long) editLayout.getTag());
                            deleteTaskView((long) editLayout.getTag(), editLayout, false);
                            cancelAlarmForTask((int) (long) editLayout.getTag());
                        }
                    }
                    editLayout.startAnimation(eventDeleteAnim);
                    editDragUpHandle.startAnimation(topDragCircleRevAnim);
                    editSeekBar.startAnimation(notificationDarknessRev);
                    editDragDownHandle.startAnimation(bottomDragCircleRevAnim);
                    darknessLayout1 = (FrameLayout) editView.findViewById(R.id.darkness_fl1);
                    darknessLayout2 = (FrameLayout) editView.findViewById(R.id.darkness_fl2);
                    darknessLayout3 = (FrameLayout) editView.findViewById(R.id.darkness_fl3);
                    darknessLayout1.startAnimation(notificationDarknessRev);
                    darknessLayout2.startAnimation(notificationDarknessRev);
                    darknessLayout3.startAnimation(notificationDarknessRev);
                    eventDeleteAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            editSeekBar.setVisibility(View.INVISIBLE);
                            editLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    removeTaskView(editView);
                                }
                            }, 50);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // skipDismiss keeps the onDestroyActionMode that mode.finish() triggers from
                    // saving the deleted task.
                    skipDismiss = true;
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Without the 'isRepeatOn' preference the repeat item is removed each time the menu is
            // prepared.
            if (!getActivity().getSharedPreferences(repeatPrefsName, Context.MODE_PRIVATE)
                    .getBoolean("isRepeatOn", false)) {
                menu.removeItem(R.id.action_repeat);
            }
            return false;
        }

        // Called from onDestroyActionMode. It fades out the edit view, removes it after the
        // closing animation, and writes the edit as a task view: a one-off row turned repeating is
        // deleted first, an existing task is updated (also in the calendar when it has an event
        // id), and a new one is created. Margins get 8 dp back to go from edit view to task view,
        // and repeating paths end by recreating the activity.
        private void saveEdits() {
            MainActivity.dayPager.setPagingEnabled(true);
            darknessLayout1 = (FrameLayout) editView.findViewById(R.id.darkness_fl1);
            darknessLayout2 = (FrameLayout) editView.findViewById(R.id.darkness_fl2);
            darknessLayout3 = (FrameLayout) editView.findViewById(R.id.darkness_fl3);
            darknessLayout1.startAnimation(notificationDarknessRev);
            darknessLayout2.startAnimation(notificationDarknessRev);
            darknessLayout3.startAnimation(notificationDarknessRev);
            editLayout.startAnimation(notificationDarknessRev);
            editLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editLayout.setAlpha(0f);
                }
            }, 300);
            titleEdit.startAnimation(notificationDarknessRev);
            editDragUpHandle.startAnimation(topDragCircleRevAnim);
            editDragDownHandle.startAnimation(bottomDragCircleRevAnim);
            notificationDarknessRev.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (editView != null) {
                        editLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                removeTaskView(editView);
                            }
                        }, 50);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            Time startTime = new Time();
            try {
                startTime.set(dateTimeFormat.parse(((String) startTimeView.getTag()).toString() +
                        " " + dateList.get(dayIndex - 1)).getTime() -
                        editSeekBar.getProgress() * 5 * 1000 * 60);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            boolean forGoodErase = false;
            // onDaysSelected sets this tag; 'TRUE' means the task had no weekdays before and now
            // has some.
            if ((editLayout.getTag(R.string.tag_is_regular_task_to_be_deleted) != null)) {
                forGoodErase = Boolean.parseBoolean(
                        ((String) editLayout.getTag(R.string.tag_is_regular_task_to_be_deleted))
                                .toLowerCase(Locale.US));
            }
            if (!(editLayout.getTag(R.string.tag_is_regular_task_to_be_deleted) == null) &&
                    ((String) editLayout.getTag(R.string.tag_is_regular_task_to_be_deleted))
                            .equals("TRUE")) {
                deleteTaskView((long) editLayout.getTag(),
                        editLayout, false);
            }
            // id_of_tag false means an existing task being edited; true means a task from a long
            // press that has not been stored yet.
            if (!(boolean) editLayout.getTag(R.string.id_of_tag) &&
                    !forGoodErase) {
                //if it's been synced previously
                if (((long) editLayout.getTag(R.string.tag_id_from_sync)) != -1) {
                    int eventColor;
                    if (isDarkTheme) {
                        eventColor = ((ColorDrawable) colorStrip.getBackground()).getColor();
                    } else {
                        eventColor = ((ColorDrawable) editContentLayout.getBackground()).getColor();
                    }
                    Date startDate = new Date();
                    Date endDate = new Date();
                    try {
                        startDate = dateTimeFormat.parse(((String) startTimeView.getTag()).toString() +
                                " " + dateList.get(dayIndex - 1));
                        endDate = dateTimeFormat.parse(((String) finishTimeView.getTag()).toString() +
                                " " + dateList.get(dayIndex - 1));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long start = startDate.getTime();
                    long end = endDate.getTime();
                    //if it wants to be repeated
                    if (!(((String) editLayout.getTag(R.string.tag_repeat_days)) == null) &&
                            !((String) editLayout.getTag(R.string.tag_repeat_days)).contains("-")) {
                        // A repeat tag without '-' means weekdays were chosen, so the calendar
                        // event is rewritten as a recurring one.
                        addTaskView(TaskAction.REPEAT_UPDATE, Math.round(editLayoutParams.topMargin + dpToPx(8)),
                                Math.round(editLayoutParams.bottomMargin + dpToPx(8)),
                                titleEdit.getText().toString(),
                                ((String) startTimeView.getTag()).toString(), ((String) finishTimeView.getTag()).toString(),
                                editSeekBar.getProgress() * 5,
                                eventColor,
                                (long) editLayout.getTag(), (long) editLayout.getTag(R.string.tag_id_from_sync),
                                (String) editLayout.getTag(R.string.tag_repeat_days));


                        String repeatDays = (String) editLayout.getTag(R.string.tag_repeat_days);
                        int calId = getActivity().getSharedPreferences(
                                calendarPrefsName, Context.MODE_PRIVATE).getInt("CalId", -1);
                        // Recurring events get DURATION and RRULE in place of DTEND; a 30-minute
                        // task gives 'P1800S'.
                        ContentValues eventValues = new ContentValues();
                        eventValues.put(CalendarContract.Events.CALENDAR_ID, calId);
                        eventValues.put(CalendarContract.Events.TITLE, titleEdit.getText().toString());
                        eventValues.put(CalendarContract.Events.DTSTART, start);
                        eventValues.put(CalendarContract.Events.DURATION, "P" + Long.toString((end - start) / 1000) + "S");
                        eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                        eventValues.put(CalendarContract.Events.EVENT_COLOR, eventColor);
                        String rrule = buildRRule(repeatDays);
                        eventValues.put(CalendarContract.Events.RRULE, rrule);
                        eventValues.put(CalendarContract.Events.HAS_ALARM, 1);

                        Uri eventUri;
                        eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, (long) editLayout.getTag(R.string.tag_id_from_sync));
                        int eventRows = getActivity().getContentResolver().update(eventUri, eventValues, null, null);
                        // recreate rebuilds the activity and its pages, which load their repeating
                        // tasks again in onViewCreated.
                        MainActivity.refreshDays();
                        getActivity().recreate();
                    } else {
                        addTaskView(TaskAction.UPDATE, Math.round(editLayoutParams.topMargin + dpToPx(8)),
                                Math.round(editLayoutParams.bottomMargin + dpToPx(8)),
                                titleEdit.getText().toString(), ((String) startTimeView.getTag()).toString(), ((String) finishTimeView.getTag()).toString(),
                                editSeekBar.getProgress() * 5,
                                eventColor,
                                (long) editLayout.getTag(), (long) editLayout.getTag(R.string.tag_id_from_sync),
                                "-");
                        //normal update
                        ContentValues eventValues = new ContentValues();
                        eventValues.put(CalendarContract.Events.TITLE, titleEdit.getText().toString());
                        eventValues.put(CalendarContract.Events.DTSTART, start);
                        eventValues.put(CalendarContract.Events.DTEND, end);
                        eventValues.put(CalendarContract.Events.EVENT_COLOR, eventColor);
                        Uri eventUri;
                        eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, (long) editLayout.getTag(R.string.tag_id_from_sync));
                        int eventRows = getActivity().getContentResolver().update(eventUri, eventValues, null, null);
                        Log.i("SYNC UPDATE:", "Rows updated: " + eventRows + " ; " + (long) editLayout.getTag(R.string.tag_id_from_sync) + "color: " + eventColor);
                    }
                    // The reminder follows the seek bar (progress × 5 minutes) and is matched by
                    // the event id.
                    ContentValues remValues = new ContentValues();
                    remValues.put(CalendarContract.Reminders.MINUTES, editSeekBar.getProgress() * 5);
                    remValues.put(CalendarContract.Reminders.EVENT_ID, (long) editLayout.getTag(R.string.tag_id_from_sync));
                    remValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_SMS);
                    Uri updateUri;
                    updateUri = CalendarContract.Reminders.CONTENT_URI;
                    int reminderRows = getActivity().getContentResolver().update(updateUri, remValues, "EVENT_ID="
                            + (long) (editLayout.getTag(R.string.tag_id_from_sync)), null);
                    Log.i("SYNC UPDATE REMINDERS:", "Rows updated: " + reminderRows + " ; " + (long) editLayout.getTag(R.string.tag_id_from_sync));
                } else // if it has not been synced Previously
                {
                    int eventColor;
                    if (isDarkTheme) {
                        eventColor = ((ColorDrawable) colorStrip.getBackground()).getColor();
                    } else {
                        eventColor = ((ColorDrawable) editContentLayout.getBackground()).getColor();
                    }
                    //maybe it wants to be repeated
                    if (!(((String) editLayout.getTag(R.string.tag_repeat_days)) == null) &&
                            !((String) editLayout.getTag(R.string.tag_repeat_days)).contains("-")) {
                        addTaskView(TaskAction.REPEAT_UPDATE, Math.round(editLayoutParams.topMargin + dpToPx(8)),
                                Math.round(editLayoutParams.bottomMargin + dpToPx(8)),
                                titleEdit.getText().toString(), ((String) startTimeView.getTag()).toString(), ((String) finishTimeView.getTag()).toString(),
                                editSeekBar.getProgress() * 5,
                                eventColor,
                                (long) editLayout.getTag(), (long) editLayout.getTag(R.string.tag_id_from_sync),
                                (String) editLayout.getTag(R.string.tag_repeat_days));
                        MainActivity.refreshDays();
                        getActivity().recreate();
                    } else {
                        //else it just updates normally
                        addTaskView(TaskAction.UPDATE, Math.round(editLayoutParams.topMargin + dpToPx(8)),
                                Math.round(editLayoutParams.bottomMargin + dpToPx(8)),
                                titleEdit.getText().toString(), ((String) startTimeView.getTag()).toString(), ((String) finishTimeView.getTag()).toString(),
                                editSeekBar.getProgress() * 5,
                                eventColor,
                                (long) editLayout.getTag(), (long) editLayout.getTag(R.string.tag_id_from_sync),
                                "-");
                    }
                }
            } else {
                // New task, or a one-off turned repeating (forGoodErase): the repeat tag picks
                // REPEAT_CREATE or CREATE, with local and sync ids starting at −1.
                if (!((String) editLayout.getTag(R.string.tag_repeat_days)).contains("-")) {
                    int color;
                    if (isDarkTheme) {
                        color = ((ColorDrawable) colorStrip.getBackground()).getColor();
                    } else {
                        color = ((ColorDrawable) editContentLayout.getBackground()).getColor();
                    }
                    addTaskView(TaskAction.REPEAT_CREATE, Math.round(editLayoutParams.topMargin + dpToPx(8)),
                            Math.round(editLayoutParams.bottomMargin + dpToPx(8)),
                            titleEdit.getText().toString(), ((String) startTimeView.getTag()).toString(), ((String) finishTimeView.getTag()).toString(),
                            editSeekBar.getProgress() * 5,
                            color,
                            -1, -1, (String) editLayout.getTag(R.string.tag_repeat_days));
                    MainActivity.refreshDays();
                    getActivity().recreate();
                } else {
                    //it's created
                    int color;
                    if (isDarkTheme) {
                        color = ((ColorDrawable) colorStrip.getBackground()).getColor();
                    } else {
                        color = ((ColorDrawable) editContentLayout.getBackground()).getColor();
                    }
                    addTaskView(TaskAction.CREATE, Math.round(editLayoutParams.topMargin + dpToPx(8)),
                            Math.round(editLayoutParams.bottomMargin + dpToPx(8)),
                            titleEdit.getText().toString(), ((String) startTimeView.getTag()).toString(),
                            ((String) finishTimeView.getTag()).toString(), editSeekBar.getProgress() * 5, color,
                            -1, -1, "-");
                }
            }
            // The edit view is brought to the front so its closing animation shows above the task
            // view just added.
            if (editView != null) {
                editView.bringToFront();

            }
        }

        // The keyboard is hidden and actionMode cleared before anything else. Then exactly one of
        // three things happens: skipActionFinish (task sent to the checklist) or skipDismiss (task
        // deleted) is consumed and reset, or saveEdits runs.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            titleEdit.clearFocus();
            inputManager
                    .hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
            actionMode = null;
            if (!skipActionFinish) {
                if (!skipDismiss) {
                    saveEdits();
                } else {
                    skipDismiss = false;
                }
            } else {
                skipActionFinish = false;
            }
        }

    };

    /**
     * Opens the weekday picker with the current repeat tag and today's weekday (0 = Sunday); its
     * result comes back to onDaysSelected through the target fragment. Back and outside taps
     * cannot dismiss it.
     */
    public void showRepeatDialog(String repeatDays) {
        DialogFragment repeatDialog = new RepeatDialog();
        Bundle args = new Bundle();
        Log.w("", "" + repeatDays);
        args.putString("days", repeatDays);
        args.putInt("today_is", selectedDate.getDay());
        repeatDialog.setArguments(args);
        repeatDialog.setTargetFragment(DayFragment.this, 0);
        repeatDialog.setCancelable(false);
        repeatDialog.show(getActivity().getSupportFragmentManager(), "repeat");
    }

    /**
     * Alpha 254 looks almost opaque yet differs from 255, and addTaskView reads that difference as
     * the done marker.
     */
    public int forceAlpha(int color) {
        return Color.argb(254, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Removes a view, such as the edit view, from the grid container.
     */
    public void removeTaskView(View v) {
        taskContainer.removeView(v);
    }

    /**
     * Stores the chosen days on the edit view. When the task had '-' before, a one-off task,
     * 'TRUE' tells saveEdits to delete the one-off row and create a repeating task; for a task
     * that already repeated it is 'FALSE'.
     */
    @Override
    public void onDaysSelected(String daysString) {
        if (!((String) editLayout.getTag(R.string.tag_repeat_days)).contains("-")) {
            editLayout.setTag(R.string.tag_is_regular_task_to_be_deleted, "FALSE");
        } else {
            editLayout.setTag(R.string.tag_is_regular_task_to_be_deleted, "TRUE");
        }
        editLayout.setTag(R.string.tag_repeat_days, daysString);
    }

    /**
     * Alpha 255 is the not-done state of a stored color.
     */
    public int opaqueColor(int color) {
        return Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Inverse of convertRRuleDays: "246" becomes "FREQ=DAILY;WKST=SU;BYDAY=MO,WE,FR". Days are
     * written in fixed Sunday-first order. isFirstDay stays true until the first day is written, so
     * commas go only between days.
     */
    public String buildRRule(String daysString) {
        // Each digit check runs once in fixed order, so duplicate digits in daysString add their
        // day only once.
        boolean isFirstDay = true;
        String rrule;
        String day = "";
        Log.v("HALELUYA 1.2", daysString);
        rrule = "FREQ=DAILY;WKST=SU;BYDAY=";
        if (daysString.contains("1")) {
            day = "SU";
            rrule += day;
            isFirstDay = false;
        }
        if (daysString.contains("2")) {
            if (!isFirstDay) {
                rrule += ",";
            }
            day = "MO";
            rrule += day;
            isFirstDay = false;
        }
        if (daysString.contains("3")) {
            if (!isFirstDay) {
                rrule += ",";
            }
            day = "TU";
            rrule += day;
            isFirstDay = false;

        }
        if (daysString.contains("4")) {
            if (!isFirstDay) {
                rrule += ",";
            }
            day = "WE";
            rrule += day;
            isFirstDay = false;

        }
        if (daysString.contains("5")) {
            if (!isFirstDay) {
                rrule += ",";
            }
            day = "TH";
            rrule += day;
            isFirstDay = false;

        }
        if (daysString.contains("6")) {
            if (!isFirstDay) {
                rrule += ",";
            }
            day = "FR";
            rrule += day;
            isFirstDay = false;

        }
        if (daysString.contains("7")) {
            if (!isFirstDay) {
                rrule += ",";
            }
            day = "SA";
            rrule += day;
            isFirstDay = false;
        }
        // With no digits the empty BYDAY part is removed, leaving 'FREQ=DAILY;WKST=SU', an
        // every-day rule that convertRRuleDays reads back as '1234567'.
        if (isFirstDay) {
            rrule = rrule.replace(";BYDAY=", "");
        }
        return rrule;
    }

    /**
     * Done look in the light theme: saturation × 0.15, value × 0.9; vividColor multiplies by the
     * reciprocals (about 6.67 and 1.11) to go back.
     */
    public int muteColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] * dimFactor;
        hsv[2] = hsv[2] * 0.9f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Opens the color picker with the current color and 'isForDrawer' false; the choice comes back
     * through onColorSelected of the target fragment set here.
     */
    public void showColorPicker(int initColor) {
        Log.i("object", "" + initColor);
        DialogFragment colorDialog = new ColorSelectionDialogFragment();
        Bundle args = new Bundle();
        args.putInt("color", initColor);
        args.putBoolean("isForDrawer", false);
        colorDialog.setArguments(args);
        colorDialog.setTargetFragment(DayFragment.this, 0);
        colorDialog.show(getActivity().getSupportFragmentManager(), "colors");
    }

    /**
     * Reverses muteColor: saturation × 6.67 (1/0.15) and value × 1.11 (1/0.9).
     */
    public int vividColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] * 6.666666666666667f;
        hsv[2] = hsv[2] * 1.111111111111111f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Cancels a one-off task's alarm by request code = local id; extras take no part in matching,
     * so a bare intent finds it.
     */
    public void cancelAlarmForTask(int taskId) {
        Intent intentAlarm = new Intent(getActivity(), AlarmService.class);
        PendingIntent sender = PendingIntent.getService(getActivity(), taskId, intentAlarm,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    public void loadRepeatTasks(int day) {
        // Date.getDay gives 0 for Sunday to 6 for Saturday; adding 1 gives the weekday digits,
        // 1 = Sunday ... 7 = Saturday. Column 2 of the cursor holds the repeat days.
        day = day + 1;
        TaskDatabase taskDatabase = new TaskDatabase(getActivity());
        taskDatabase.open();
        Cursor cursor = taskDatabase.queryRepeatTasksForDay(day,
                (getActivity().getSharedPreferences(syncPrefsName, Context.MODE_PRIVATE).getInt("isSynced", 0) > 0));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int[] margins = timeRangeToMargins(cursor.getString(3), cursor.getString(4));
            // REPEAT_SETUP views get sync id −1, and the weekday string from column 2 keeps the
            // done checkbox hidden.
            addTaskView(TaskAction.REPEAT_SETUP,
                    margins[0], margins[1], cursor.getString(1),
                    cursor.getString(3), cursor.getString(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                    cursor.getInt(0), -1, cursor.getString(2));
            cursor.moveToNext();
        }
        cursor.close();
        taskDatabase.close();
    }

    /**
     * Dark-theme done look: saturation × 0.15, value × 1.55; deepColor divides by the same two
     * factors.
     */
    public int pastelColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] * dimFactor;
        hsv[2] = hsv[2] * 1.55f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Reverses pastelColor: saturation divided by 0.15 and value by 1.55; the checkbox handler
     * uses it on a task's dark-theme background.
     */
    public int deepColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] * (1 / dimFactor);
        hsv[2] = hsv[2] * (1 / 1.55f);
        return Color.HSVToColor(hsv);
    }

    /**
     * Creates a new, unsaved task centered on the long-press point with the same arithmetic as
     * moveEditTask and defaultDuration; the y comes from the container's touch listener. The edit
     * view gets isRepeatTask true, id −1, sync −1 and days '-', and scrolling stays locked while
     * isCreatingTask lets the finger keep moving it.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.pagerfragment_main_layout:
                int touchHour = (int) (pxToDp(touchY - dpToPx(topPaddingDp)) / hourHeightDp);
                MainActivity.dayPager.setPagingEnabled(false);
                // If the day bubble is showing, the long press removes it and shows a first-run
                // message.
                if (!(MainActivity.dayBubbleTip == null)) {
                    if (MainActivity.dayBubbleTip.isShown()) {
                        MainActivity.dayBubbleTip.remove();
                        new com.c.a.c.a(getActivity())
                                .a(getActivity().getResources().getString(R.string.snackbar_you_are_ready))
                                .b(Color.parseColor("#4CAF50"))
                                .d(android.R.interpolator.accelerate_decelerate)
                                .a(6500L)
                                .a();
                    }
                }
                int startMins = Math.round((pxToDp(touchY) - topPaddingDp) / 1.65f);
                startMins = Math.round(startMins / 5) * 5;

                int newTopMargin, newBottomMargin;
                //Determine edit task length (in minutes)
                float taskLength = defaultDuration;  //minutes
                Log.v(defaultColorHex, "" + taskLength);
                float plusABit = 0;
                if (Integer.toString(defaultDuration).endsWith("5")) {
                    plusABit = 2.5f;
                }
                float offsetInGridDp = dpToPx((startMins + plusABit) * 1.65f);
                newTopMargin = Math.round(offsetInGridDp - dpToPx(taskLength / 2) * 1.65f - dpToPx(8) + dpToPx(topPaddingDp) + dpToPx(0));
                newBottomMargin = Math.round(dpToPx(gridHeight) - (dpToPx((plusABit + startMins) * 1.65f) + dpToPx(topPaddingDp)) - dpToPx(8) - dpToPx(taskLength / 2) * 1.65f);

                View view = createEditView(true, "", newTopMargin, newBottomMargin, accentColor,
                        0, -1, -1, "-", getActivity());
                scrollView.setScrollingEnabled(false);
                isCreatingTask = true;
                view.startAnimation(eventCreateAnim);
        }
        return true;
    }


    /**
     * Handles the edit view's two drag handles, whose tag is the edit layout. First the time text
     * changes size when the body crosses 33 dp. Each handle moves only its own edge in 5-minute
     * steps, pins it at midnight or the grid end when pulled past, and collapses the task to its
     * minimum when pushed into the other edge.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        float textHeightPx = editContentLayout.getHeight();
        float textHeightDp = pxToDp(textHeightPx);
        if (isSmallText) {
            if (textHeightDp >= 33) {
                growText();
            }
        } else {
            if (textHeightDp < 33) {
                shrinkText();
            }
        }
        switch (v.getId()) {
            case R.id.edittaskbig_draguphandle_rl:
                titleEdit.clearFocus();
                inputManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                scrollView.setScrollingEnabled(false);
                Log.w("object", "" + (v.getHeight() / 2 - motionEvent.getY()));
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((View) v.getTag()).getLayoutParams();

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (dragHandleTip != null) {
                            if (dragHandleTip.isShown()) {
                                dragHandleTip.setAlpha(0f);
                            }
                        }
                        scrollView.setScrollingEnabled(false);
                        ((View) v.getTag()).setLayoutParams(layoutParams);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The +8 undoes the edit offset; true while the start is after midnight.
                        if (pxToDp(layoutParams.topMargin) + 8 - 0 > topPaddingDp) {
                            isDragCollapsed = false;
                            // Moving down on a body 36.75 dp tall or less (99/4 + 12) sets the
                            // edit view to padding + 16 dp: a 24.75 dp span, or 15 minutes, the
                            // shortest task.
                            if (motionEvent.getY() > 0 &&
                                    textHeightDp <= hourHeightDp / 4 + 12) {
                                layoutParams.topMargin = Math.round(
                                        dpToPx(gridHeight) -
                                                (layoutParams.bottomMargin) - dpToPx(topPaddingDp) - dpToPx(8 + 8));
                                ((View) v.getTag()).setLayoutParams(layoutParams);
                                setTimeLabels(startTimeView, finishTimeView, editLayout, true);
                            } else {
                                dragTopEdge(v, motionEvent, layoutParams);
                                setTimeLabels(startTimeView, finishTimeView, editLayout, true);
                                if (motionEvent.getRawY() < dpToPx(120)) {
                                    scrollUp();
                                }

                                if (screenHeight - dpToPx(60) < motionEvent.getRawY()) {
                                    scrollDown();
                                }
                            }
                        } else {

                            // At midnight, an upward pull pins the start to the padding minus the
                            // 8 dp edit offset, which reads as 12:00 AM.
                            if (motionEvent.getY() >= 0) {
                                isDragCollapsed = false;
                                dragTopEdge(v, motionEvent, layoutParams);
                                setTimeLabels(startTimeView, finishTimeView, editLayout, true);
                            } else {
                                isDragCollapsed = true;
                                layoutParams.topMargin = Math.round(
                                        dpToPx((topPaddingDp) - 8));
                                ((View) v.getTag()).setLayoutParams(layoutParams);
                                setTimeLabels(startTimeView, finishTimeView, editLayout, true);
                            }
                        }
                        updateSeekBarRange();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isDragCollapsed) {

                        }
                        // Releasing a handle after the drag tip was shown marks that tip done and
                        // moves on to the fake thumb showcase.
                        if (dragHandleTip != null) {
                            if (dragHandleTip.isShown()) {
                                isDragTipShown = true;
                                dragHandleTip.setVisibility(View.INVISIBLE);
                                showFakeThumbTooltip();
                            }
                        }
                        scrollView.setScrollingEnabled(true);
                        break;
                    default:
                        return false;
                }
                return true;
            case R.id.edittaskbig_dragdownhandle_rl:
                titleEdit.clearFocus();
                inputManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                scrollView.setScrollingEnabled(false);
                FrameLayout.LayoutParams elayoutParams = (FrameLayout.LayoutParams) ((RelativeLayout) v.getTag()).getLayoutParams();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scrollView.setScrollingEnabled(false);
                        ((RelativeLayout) v.getTag()).setLayoutParams(elayoutParams);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Mirrors the top handle: true while the end is before the grid end, and a
                        // short body pulled up collapses to the 15-minute minimum.
                        if (pxToDp(elayoutParams.bottomMargin) + 8 - 0 > topPaddingDp) {
                            isDragCollapsed = false;
                            if (motionEvent.getY() < 0 &&
                                    textHeightDp <= hourHeightDp / 4 + 12) {
                                elayoutParams.bottomMargin = Math.round(
                                        dpToPx(gridHeight) -
                                                (elayoutParams.topMargin) - dpToPx(topPaddingDp) - dpToPx(8 + 8));
                                ((RelativeLayout) v.getTag()).setLayoutParams(elayoutParams);
                                setTimeLabels(startTimeView, finishTimeView, editLayout, true);
                            } else {
                                dragBottomEdge(v, motionEvent, elayoutParams);
                                setTimeLabels(startTimeView, finishTimeView, editLayout, true);
                                if (motionEvent.getRawY() < dpToPx(100)) {
                                    scrollUp();
                                }
                                if (screenHeight - dpToPx(50) < motionEvent.getRawY()) {
                                    scrollDown();
                                }
                            }
                        } else {
                            // At the grid end, a downward pull pins the finish to the padding
                            // minus the 8 dp edit offset, which reads as 12:00 AM at the bottom.
                            if (motionEvent.getY() <= 0) {
                                isDragCollapsed = false;
                                dragBottomEdge(v, motionEvent, elayoutParams);
                                setTimeLabels(startTimeView, finishTimeView, editLayout, true);
                            } else {
                                isDragCollapsed = true;
                                elayoutParams.bottomMargin = Math.round(dpToPx(topPaddingDp) -
                                        dpToPx(8));
                                ((RelativeLayout) v.getTag()).setLayoutParams(elayoutParams);
                                setTimeLabels(startTimeView, finishTimeView, editLayout, true);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isDragCollapsed) {

                        }
                        scrollView.setScrollingEnabled(true);
                        break;
                    default:
                        return false;
                }
                return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Stops the minute updates of this page's time marker.
        timeMarkerHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Updates the marker on every resume so a page shown again reflects the current time at once.
     */
    @Override
    public void onResume() {
        updateTimeMarker(rootView);
        super.onResume();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getActivity().getIntent().getAction())) {
            handleNfcIntent(getActivity().getIntent());
        }
    }

    /**
     * Chooses what addTaskView does after inflating a view: CREATE and REPEAT_CREATE store a new
     * task and schedule alarms, UPDATE and REPEAT_UPDATE rewrite one, SETUP and REPEAT_SETUP show
     * a stored one, and FROM_SYNC shows a calendar instance. REPEAT_FROM_SYNC only tags the view
     * and hides its checkbox.
     */
    public enum TaskAction {
        CREATE,
        UPDATE,
        SETUP,
        FROM_SYNC,
        REPEAT_CREATE,
        REPEAT_UPDATE,
        REPEAT_SETUP,
        REPEAT_FROM_SYNC,
    }

    /**
     * Pinch handling, fed by both the task container and the scroll view.
     */
    public class DayScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();

            Log.d("", "" + scaleFactor);
            if (scaleFactor <= 0.96f) {
                AnimationUtils.loadAnimation(getActivity(), R.anim.day_scaleout_to_week)
                        .setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                taskContainer.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                ((ViewGroup) (taskContainer.getParent())).setClipChildren(false);
                taskContainer.setClipChildren(false);
            }
            return true;
        }

        /**
         * Scrolling is locked for the length of a pinch and restored in onScaleEnd.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scrollView.setScrollingEnabled(false);
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            scrollView.setScrollingEnabled(true);
            super.onScaleEnd(detector);
        }
    }
}
