/*
 * Each run opens TaskDatabase and walks the rows of queryAllTasks in one pass. For every row that
 * qualifies it calls insertDrawerTask, deleteTask and cancelAlarmForTask in that order before
 * moving on, and at the end it closes the cursor and then the database. IntentService runs
 * onHandleIntent off the main thread, one intent at a time.
 */
package com.nortenor;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Started by the midnight alarm that MainActivity and BootReceiver set. When the move-to-drawer
 * setting is on, every unfinished one-off task dated before today goes into the drawer with its
 * length and color, and its row and alarm are removed.
 */
public class MoveToDrawerService extends IntentService {

    private String moveToPrefsName = "isMoveToOnAccomplish";

    public MoveToDrawerService() {
        super("MoveToDrawerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With nothing stored, the switch counts as off, so nothing is moved until the setting has
        // been turned on.
        if (!getSharedPreferences(moveToPrefsName, Context.MODE_PRIVATE).getBoolean("isMoveToDrawerOn", false)) {
            return;
        }

        // Locale.US keeps the digits and the AM/PM marker in the form the rows are parsed in,
        // whatever the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d.M.yyyy", Locale.US);
        SimpleDateFormat hour12Format = new SimpleDateFormat("hh:mm a", Locale.US);

        // Today's midnight: rows dated earlier belong to past days.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        TaskDatabase taskDatabase = new TaskDatabase(this);
        taskDatabase.open();
        // Cursor columns: 0 id, 1 title, 2 date ("d.M.yyyy"), 3 start and 4 end ("hh:mm a"), 6 color.
        Cursor cursor = taskDatabase.queryAllTasks();
        // On an empty table isAfterLast is already true after moveToFirst, so the loop body never
        // runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long taskId = cursor.getLong(0);
            int color = cursor.getInt(6);
            Date taskDate;
            try {
                taskDate = dateFormat.parse(cursor.getString(2));
            } catch (ParseException e) {
                e.printStackTrace();
                // The cursor must move before continue, or the loop would parse the same bad row
                // forever; that row stays in the table.
                cursor.moveToNext();
                continue;
            }
            // A done task keeps alpha 254, an unfinished one alpha 255.
            if (taskDate.getTime() < today.getTimeInMillis() && Color.alpha(color) == 255) {
                // The drawer copy is written before the row is deleted, and the alarm is cancelled
                // with the same id, so the moved task no longer fires.
                taskDatabase.insertDrawerTask(cursor.getString(1),
                        lengthInMinutes(hour12Format, cursor.getString(3), cursor.getString(4)), color);
                taskDatabase.deleteTask(taskId);
                cancelAlarmForTask((int) taskId);
                Log.v("MoveToDrawer", "moved task " + taskId);
            }
            cursor.moveToNext();
        }
        cursor.close();
        taskDatabase.close();
    }

    /**
     * Minutes from start to end. An end of 12:00 AM is the end of the day (1440 minutes), as in
     * DayFragment.timeRangeToMargins.
     */
    private int lengthInMinutes(SimpleDateFormat hour12Format, String startTime, String endTime) {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        try {
            start.setTime(hour12Format.parse(startTime));
            end.setTime(hour12Format.parse(endTime));
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparsable time gives a length of 0 instead of stopping the move.
            return 0;
        }
        // Example: 09:30 AM to 11:00 AM gives 570 and 660, so 90 minutes; 10:00 PM to 12:00 AM
        // gives 1320 and, after the next step, 1440, so 120.
        int startMinutes = start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE);
        int endMinutes = end.get(Calendar.HOUR_OF_DAY) * 60 + end.get(Calendar.MINUTE);
        if (endMinutes == 0) {
            endMinutes = 24 * 60;
        }
        return endMinutes - startMinutes;
    }

    /**
     * Same request code (the task id) and target service as DayFragment.scheduleAlarm, so this
     * finds the task's alarm; extras play no part in matching.
     */
    private void cancelAlarmForTask(int taskId) {
        Intent intentAlarm = new Intent(this, AlarmService.class);
        PendingIntent sender = PendingIntent.getService(this, taskId, intentAlarm,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
}
