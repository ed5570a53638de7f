/*
 * Posts reminder notifications and reschedules them on snooze. onStartCommand reads ID, TASK_TITLE
 * and IN_HOW_MANY from the start intent, posts a notification with Snooze and On it actions, and
 * opens TaskNotificationActivity with the same extras. Both actions are broadcasts handled by one
 * receiver that showNotification registers. Snooze sets an AlarmManager alarm that starts this
 * service again five minutes later with the minute count lowered by five. Both actions cancel the
 * notification and finish any open reminder screen.
 */
package com.nortenor;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

public class AlarmService extends Service {

    /**
     * Holds the single registered action receiver; each showNotification call replaces it, and
     * onDestroy unregisters it.
     */
    BroadcastReceiver snoozeReceiver;
    static String defaultColorHex="#F76C41";
    private String preferencesName = "colorDefaultAccomplishWow";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Target time is now plus minToSnooze × 60000 ms, so 5 gives 300000 ms ahead. Minutes left
     * drop by the same amount: 10 becomes 5 and shows "in 5 minutes", while 2 becomes -3 and shows
     * "3 minutes ago" when the alarm fires.
     */
    private void snooze(int minToSnooze,Intent intent) {
        Time now = new Time();
        Time snoozeTime = new Time();
        now.setToNow();
        snoozeTime.set(now.toMillis(false) + 1000 * 60 * minToSnooze);

        scheduleAlarm(
                intent.getExtras().getString("TASK_TITLE").toString(),
                intent.getExtras().getInt("IN_HOW_MANY") - minToSnooze,
                snoozeTime,
                intent);
        Toast.makeText(AlarmService.this, "Reminder snoozed for " + minToSnooze + " minutes", Toast.LENGTH_SHORT).show();
        // The current notification is cancelled only after the replacement alarm is set.
        dismissNotification(intent);
    }

    //show the phone notification
    private void showNotification(int reminderId, String taskTitle, int minuteLeft) {

        // The request code reminderId keeps each reminder's PendingIntents apart. Snooze and
        // "on it" share reminderId but differ by action, so they stay distinct.
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with the same id.
        Intent snoozeIntent = new Intent("action_snooze");
        snoozeIntent.putExtra("ID", reminderId);
        snoozeIntent.putExtra("TASK_TITLE", taskTitle);
        snoozeIntent.putExtra("IN_HOW_MANY", minuteLeft);
        PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(this, reminderId, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent onItIntent = new Intent("action_on_it");//sending a "on it" signal to see which alarm to turned off
        onItIntent.putExtra("ID", reminderId);
        PendingIntent onItPendingIntent = PendingIntent.getBroadcast(this, reminderId, onItIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.white_icon_small) // notification icon
                .setAutoCancel(true)
                .setVibrate(new long[]{40,40})
                .setContentTitle(taskTitle) // title for notification
                .setColor(Color.parseColor(getSharedPreferences(preferencesName,Context.MODE_PRIVATE).getString("whichIsDefault",defaultColorHex)))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setLights(Color.parseColor("#24D6AC"),800,3000)
                .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.reminder_sound))
                .setContentText(" in " + minuteLeft +" minutes");
        // Later setContentText calls overwrite the default: a negative count such as -3 becomes "3
        // minutes ago", zero becomes "Go for it!", and positive counts keep "in N minutes".
        if (minuteLeft < 0){
            builder.setContentText((minuteLeft * (-1)) + " minutes ago");
        }
        if (minuteLeft == 0){
            builder.setContentText("Go for it!");
        }
        builder.addAction(R.drawable.ic_snooze_grey600_24dp, "Snooze", snoozePendingIntent)
                .addAction(R.drawable.ic_done_grey600_24dp, "On it!", onItPendingIntent);

        // Tapping the notification body opens MainActivity with its parent stack; request code 0
        // with FLAG_UPDATE_CURRENT means every reminder shares this one content PendingIntent.
        Intent resultIntent = new Intent(this, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );


        IntentFilter filter = new IntentFilter();
        filter.addAction("action_snooze");
        filter.addAction("action_on_it");
        // a single receiver handles the actions of every reminder
        if (snoozeReceiver != null) {
            unregisterReceiver(snoozeReceiver);
        }
        snoozeReceiver= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("action_snooze")) {
                    Log.i("", "SNOOOOOOOOOOOOOOOOOOOOOZE!!!");
                    // Snooze length is fixed at five minutes.
                    snooze(5, intent);
                } else if(intent.getAction().equals("action_on_it")) {
                    Log.i("", "DONNNNNNNNNNNNNNNNNNNNNNE!!!");
                    dismissNotification(intent);
                }
            }
        };
        registerReceiver(snoozeReceiver, filter);

        builder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(reminderId, builder.build());
    }

    //cancel the notification with the intent's ID and close the reminder screen
    public void dismissNotification(Intent intent){
        NotificationManager notificationManager =  (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The ID extra selects which notification to cancel, matching the id passed to notify.
        notificationManager.cancel(intent.getExtras().getInt("ID"));
        // TaskNotificationActivity keeps a static reference while it is open, so the reminder
        // screen is closed together with its notification.
        if (TaskNotificationActivity.instance !=null){
            TaskNotificationActivity.instance.finish();
        }
    }

    //schedule this service to fire again at the given time
    public void scheduleAlarm(String taskTitle,int minutesLeft,Time time,Intent intent) {

        // A non-positive millisecond value is skipped, so no alarm is set for it.
        long timeInMillis = time.toMillis(false);

        if (timeInMillis > 0) {
            Intent alarmIntent = new Intent(getApplicationContext(), AlarmService.class);
            alarmIntent.putExtra("TASK_TITLE", taskTitle);
            alarmIntent.putExtra("IN_HOW_MANY", minutesLeft);
            // Request code is the reminder ID with FLAG_UPDATE_CURRENT, so rescheduling the same
            // reminder replaces its pending alarm instead of adding a second one.
            alarmIntent.putExtra("ID", intent.getExtras().getInt("ID"));
            AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
            // RTC_WAKEUP fires at wall-clock time and wakes the device to start this service
            // again.
            alarmManager.set(
                    AlarmManager.RTC_WAKEUP,
                    timeInMillis,
                    PendingIntent.getService(getApplicationContext(), intent.getExtras().getInt("ID"), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(snoozeReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start intent must carry extras, since getExtras is dereferenced directly.
        int reminderId = intent.getExtras().getInt("ID");
        String taskTitle = intent.getExtras().getString("TASK_TITLE");
        int minuteLeft = intent.getExtras().getInt("IN_HOW_MANY");

        showNotification(reminderId, taskTitle, minuteLeft);

        // All extras are copied so the reminder screen sees the same ID, title and minutes;
        // NEW_TASK is required when starting an activity from a service context.
        Intent screenIntent = new Intent(getBaseContext(), TaskNotificationActivity.class);
        screenIntent.putExtras(intent.getExtras());
        screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        screenIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        this.getApplication().startActivity(screenIntent);

        // If the process is killed, the service is not restarted until a new intent arrives.
        return START_NOT_STICKY;
    }
}
