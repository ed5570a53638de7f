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

/**
 * Started once per reminder. Shows the notification and opens TaskNotificationActivity. The Snooze
 * and "On it!" actions come back as broadcasts to a single receiver registered at runtime.
 */
public class AlarmService extends Service {

    BroadcastReceiver snoozeReceiver;
    static String defaultColorHex="#F76C41";
    private String preferencesName = "colorDefaultAccomplishWow";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Reschedules the same reminder minToSnooze minutes from now and subtracts the snooze from the
     * minutes left, so the text stays relative to the task time. IN_HOW_MANY 2 with a 5-minute
     * snooze gives -3, shown later as "3 minutes ago".
     */
    private void snooze(int minToSnooze,Intent intent13) {
        Time now = new Time();
        Time snoozeTime = new Time();
        now.setToNow();
        // The product is int arithmetic. 5 minutes is 300000 ms, and int range holds up to 35791
        // minutes.
        snoozeTime.set(now.toMillis(false) + 1000 * 60 * minToSnooze);

        scheduleAlarm(
                intent13.getExtras().getString("TASK_TITLE").toString(),
                intent13.getExtras().getInt("IN_HOW_MANY") - minToSnooze,
                snoozeTime,
                intent13);
        Toast.makeText(AlarmService.this, "Reminder snoozed for " + minToSnooze + " minutes", Toast.LENGTH_SHORT).show();
        dismissNotification(intent13);
    }

    //show the phone notification
    private void showNotification(int idK, String taskTitle, int minuteLeft) {

        // The request code idK keeps each reminder's PendingIntents apart. Snooze and "on it"
        // share idK but differ by action, so they stay distinct. FLAG_UPDATE_CURRENT replaces the
        // extras of an earlier intent with the same id.
        Intent snoozeIntent = new Intent("action_snooze");
        snoozeIntent.putExtra("ID", idK);
        snoozeIntent.putExtra("TASK_TITLE", taskTitle);
        snoozeIntent.putExtra("IN_HOW_MANY", minuteLeft);
        PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(this, idK, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent onItIntent = new Intent("action_on_it");//sending a "on it" signal to see which alarm to turned off
        onItIntent.putExtra("ID", idK);
        PendingIntent onItPendingIntent = PendingIntent.getBroadcast(this, idK, onItIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.white_icon_small) // notification icon
                .setAutoCancel(true)
                .setVibrate(new long[]{40,40})
                .setContentTitle(taskTitle) // title for notification
                .setColor(Color.parseColor(getSharedPreferences(preferencesName,Context.MODE_PRIVATE).getString("whichIsDefault",defaultColorHex)))
                .setPriority(0)
                .setLights(Color.parseColor("#24D6AC"),800,3000)
                .setSound(Uri.parse("android.resource://" + getPackageName() + "/2131623955"))
                .setContentText(" in " + minuteLeft +" minutes");
        // Positive minutes give " in N minutes", negative give "N minutes ago" (-3 gives "3
        // minutes ago"), and zero gives "Go for it!".
        if (minuteLeft < 0){
            mBuilder.setContentText((minuteLeft * (-1)) + " minutes ago");
        }
        if (minuteLeft == 0){
            mBuilder.setContentText("Go for it!");
        }
        mBuilder.addAction(R.drawable.ic_snooze_grey600_24dp, "Snooze", snoozePendingIntent)
                .addAction(R.drawable.ic_done_grey600_24dp, "On it!", onItPendingIntent);

        Intent resultIntent = new Intent(this, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );


        IntentFilter intF = new IntentFilter();
        intF.addAction("action_snooze");
        intF.addAction("action_on_it");
        // a single receiver handles the actions of every reminder
        if (snoozeReceiver != null) {
            unregisterReceiver(snoozeReceiver);
        }
        snoozeReceiver= new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent3) {
                if (intent3.getAction().equals("action_snooze")) {
                    Log.i("", "SNOOOOOOOOOOOOOOOOOOOOOZE!!!");
                    snooze(5, intent3);
                } else if(intent3.getAction().equals("action_on_it")) {
                    Log.i("", "DONNNNNNNNNNNNNNNNNNNNNNE!!!");
                    dismissNotification(intent3);
                }
            }
        };
        registerReceiver(snoozeReceiver, intF);

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the reminder ID, and dismissNotification cancels by the same "ID"
        // extra.
        mNotificationManager.notify(idK, mBuilder.build());
    }

    //cancel the notification with the intent's ID and close the reminder screen
    public void dismissNotification(Intent si){
        NotificationManager notificationManager =  (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing "ID" extra reads as 0.
        notificationManager.cancel(si.getExtras().getInt("ID"));
        if (TaskNotificationActivity.instance !=null){
            TaskNotificationActivity.instance.finish();
        }
    }

    //schedule this service to fire again at the given time
    public void scheduleAlarm(String taskU,int minU,Time timeU,Intent intent) {

        Long timeInMillis = timeU.toMillis(false);

        // Time.toMillis returns -1 for a time it cannot represent, and nothing is scheduled in
        // that case.
        if (timeInMillis > 0) {
            Intent alarmIntent2 = new Intent(getApplicationContext(), AlarmService.class);
            alarmIntent2.putExtra("TASK_TITLE", taskU);
            alarmIntent2.putExtra("IN_HOW_MANY", minU);
            alarmIntent2.putExtra("ID", intent.getExtras().getInt("ID"));
            AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
            alarmManager.set(
                    AlarmManager.RTC_WAKEUP,
                    timeInMillis,
                    PendingIntent.getService(getApplicationContext(), intent.getExtras().getInt("ID"), alarmIntent2, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(snoozeReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int idK = intent.getExtras().getInt("ID");
        String taskTitle = intent.getExtras().getString("TASK_TITLE");
        int minuteLeft = intent.getExtras().getInt("IN_HOW_MANY");

        showNotification(idK, taskTitle, minuteLeft);

        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
        Intent intentt = new Intent(getBaseContext(), TaskNotificationActivity.class);
        intentt.putExtras(intent.getExtras());
        intentt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentt.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        this.getApplication().startActivity(intentt);

        // Not sticky, so the system never restarts the service with a null intent. A null intent
        // would break the extras reads above.
        return START_NOT_STICKY;
    }
}
