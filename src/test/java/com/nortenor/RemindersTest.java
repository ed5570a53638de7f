/*
 * Exercises the reminder path and the midnight move without a device. fire builds AlarmService
 * with the intent a task alarm carries. The tests then read the posted notification through its
 * shadow, open the reminder screen the service started, and tap sends a notification action's
 * PendingIntent. The midnight tests store four tasks, set the move preference, run
 * MoveToDrawerService and read the database back. The boot test checks that the receiver schedules
 * that service for the next midnight. The app, notification and alarm handles are shared fields,
 * so what one step posts or schedules is visible to the next step in the same test.
 */
package com.nortenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.text.format.Time;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Reminders (AlarmService, its reminder screen, Snooze, On it!) and the midnight move to the drawer. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private final Context app = AppTestSupport.app();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * The real AlarmManager; its shadow lists what the code under test scheduled.
     */
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /** A task's alarm going off: the intent DayFragment.scheduleAlarm puts in its PendingIntent. */
    private void fire(int id, String title, int inHowMany) {
        // The task id is also the notification id the tests look up. IN_HOW_MANY is the minutes
        // until the task: positive means ahead, 0 means now, negative means past.
        fire(new Intent(app, AlarmService.class).putExtra("TASK_TITLE", title)
                .putExtra("IN_HOW_MANY", inHowMany).putExtra("ID", id));
    }

    private void fire(Intent intent) {
        // Calls create and then startCommand with flags 0 and start id 1, the order the system
        // uses to start a service.
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
    }

    /** The reminder screen the service started, as the system would create it. */
    private TaskNotificationActivity openScreen() {
        // Takes the app's next started activity, which must be the reminder screen.
        Intent started = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals(TaskNotificationActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(TaskNotificationActivity.class, started).setup().get();
    }

    private static String text(TaskNotificationActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String contentText(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The user taps the notification's action (0 Snooze, 1 On it!); its broadcast is delivered. */
    private void tap(int id, int action) throws Exception {
        // Sends the action's PendingIntent as the notification button would, then idles so the
        // broadcast is handled.
        notifications.getNotification(id).actions[action].actionIntent.send();
        AppTestSupport.idle();
    }

    @Test
    public void alarmShowsNotificationWithActionsAndReminderScreen() {
        fire(7, "Write report", 10);

        Notification n = notifications.getNotification(7);
        assertEquals("Write report", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification text starts with a space; the screen's text does not.
        assertEquals(" in 10 minutes", contentText(n));
        assertEquals("Snooze", n.actions[0].title.toString());
        assertEquals("On it!", n.actions[1].title.toString());
        TaskNotificationActivity screen = openScreen();
        assertEquals("Write report", text(screen, R.id.task_notification_title_tv));
        assertEquals("in 10 minutes", text(screen, R.id.task_notification_when_tv));
    }

    @Test
    public void wordingForTaskTimeReachedAndPassed() {
        fire(7, "Write report", 0);
        // At 0 minutes both the notification and the screen read Go for it!
        assertEquals("Go for it!", contentText(notifications.getNotification(7)));
        assertEquals("Go for it!", text(openScreen(), R.id.task_notification_when_tv));

        fire(8, "Call back", -3);
        // At -3 minutes both read 3 minutes ago.
        assertEquals("3 minutes ago", contentText(notifications.getNotification(8)));
        assertEquals("3 minutes ago", text(openScreen(), R.id.task_notification_when_tv));
    }

    @Test
    public void snoozeSetsSameReminderFiveMinutesOnAndCloses() throws Exception {
        fire(7, "Write report", 2);
        TaskNotificationActivity screen = openScreen();
        // Read before the tap, so the 1000 ms tolerance covers the time between reading and
        // scheduling.
        Time now = new Time(); // the clock the app reads
        now.setToNow();

        tap(7, 0);

        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(now.toMillis(false) + 5 * 60 * 1000, alarm.triggerAtTime, 1000);
        // The request code and the ID extra both carry task id 7.
        assertEquals(7, shadowOf(alarm.operation).getRequestCode());
        Intent snoozed = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(7, snoozed.getIntExtra("ID", 0));
        assertNull(notifications.getNotification(7));
        assertTrue(screen.isFinishing());
        // The snoozed alarm going off shows the same reminder, now past its time.
        fire(snoozed);
        // The task was 2 minutes ahead and is snoozed 5, so it is 3 minutes past when the alarm
        // fires again.
        assertEquals("3 minutes ago", contentText(notifications.getNotification(7)));
    }

    @Test
    public void onItClosesThatReminderOnly() throws Exception {
        fire(7, "Write report", 10);
        fire(8, "Call back", 10);
        TaskNotificationActivity screen = openScreen();

        tap(7, 1);

        assertNull(notifications.getNotification(7));
        assertNotNull(notifications.getNotification(8));
        assertTrue(screen.isFinishing());
        // On it! schedules nothing.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        // The same d.M.yyyy form the tasks are stored under.
        return new SimpleDateFormat("d.M.yyyy", Locale.US).format(c.getTime());
    }

    /** Runs MoveToDrawerService as the midnight alarm starts it; returns the database it changed. */
    private TaskDatabase midnight(boolean moveToDrawerOn, TaskDatabase db) {
        // The preference file and key the service reads; commit completes the write before the
        // service starts.
        app.getSharedPreferences("isMoveToOnAccomplish", 0).edit()
                .putBoolean("isMoveToDrawerOn", moveToDrawerOn).commit();
        Robolectric.buildService(MoveToDrawerService.class, new Intent(app, MoveToDrawerService.class))
                .create().startCommand(0, 1);
        // Idling every looper runs the work the service hands to its worker thread, so the
        // database has changed before it is read.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle(); // the service's worker thread
        }
        // Reopens the database that tasks() closed, for the assertions.
        return db.open();
    }

    /** Four tasks; "past undone" with its alarm set as DayFragment.scheduleAlarm sets it. */
    private TaskDatabase tasks() {
        TaskDatabase db = new TaskDatabase(app).open();
        int undone = Color.argb(255, 200, 50, 10);
        // The insert returns the row id, which becomes the request code and ID extra, so the alarm
        // is keyed to this task like a task alarm.
        int id = (int) db.insertTask("past undone", day(-1), "09:00 AM", "10:30 AM", 0, undone, -1);
        alarms.set(AlarmManager.RTC_WAKEUP, 1000, PendingIntent.getService(app, id,
                new Intent(app, AlarmService.class).putExtra("ID", id), PendingIntent.FLAG_UPDATE_CURRENT));
        // Runs from 11:00 PM to 12:00 AM, two days ago.
        db.insertTask("late undone", day(-2), "11:00 PM", "12:00 AM", 0, undone, -1);
        // Differs from the undone colour only in alpha, 254 instead of 255, and this task is
        // expected to stay on its day.
        db.insertTask("past done", day(-1), "09:00 AM", "10:00 AM", 0, Color.argb(254, 200, 50, 10), -1);
        db.insertTask("today undone", day(0), "09:00 AM", "10:00 AM", 0, undone, -1);
        db.close();
        // Returned closed; midnight reopens it.
        return db;
    }

    /** The given columns of each row, "/" between columns, ";" after each row. */
    private static String rows(Cursor c, int... columns) {
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < columns.length; i++) {
                s.append(i > 0 ? "/" : "").append(c.getString(columns[i]));
            }
            s.append(';');
        }
        c.close();
        return s.toString();
    }

    @Test
    public void midnightMovesPastUnfinishedTasksToDrawer() {
        TaskDatabase db = midnight(true, tasks());

        // Column 3 reads 90 and 60, the tasks' lengths in minutes: 09:00 to 10:30 AM, and 11:00 PM
        // to 12:00 AM. The moved task's alarm is gone as well.
        assertEquals("past undone/90;late undone/60;", rows(db.queryDrawerTasks(), 1, 3));
        // Today's undone task and the past done task remain as tasks.
        assertEquals("today undone;past done;", rows(db.queryAllTasks(), 1));
        assertEquals("past done;", rows(db.queryTasksForDate(day(-1), false), 1));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void midnightWithSettingOffChangesNothing() {
        TaskDatabase db = midnight(false, tasks());

        assertEquals("", rows(db.queryDrawerTasks(), 1, 3));
        // Nothing moved: all four tasks are listed, in reverse order of insertion, and the past
        // task's alarm is still scheduled.
        assertEquals("today undone;past done;late undone;past undone;", rows(db.queryAllTasks(), 1));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void bootRearmsMidnightMove() {
        // A boot broadcast on its own must schedule exactly one alarm.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // The next local midnight is tomorrow at 00:00:00. Milliseconds are not cleared, hence the
        // 1000 ms tolerance.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(midnight.getTimeInMillis(), alarm.triggerAtTime, 1000);
        assertEquals(MoveToDrawerService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
