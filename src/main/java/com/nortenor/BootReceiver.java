/*
 * Sets a single wake-up alarm for the next local midnight that starts MoveToDrawerService, and
 * only in response to the boot-completed broadcast.
 */
package com.nortenor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Alarms do not survive a reboot. On BOOT_COMPLETED this sets again the midnight alarm that
 * MainActivity sets at start, with the same intent, request code and flags, so a later start of
 * MainActivity replaces it instead of adding another.
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * Placeholder; SettingsActivity reads it. It holds no working key.
     */
    public static String xorKey = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action reaching this receiver is ignored and sets no alarm.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }

        // Next local midnight, as in MainActivity.
        Calendar c = Calendar.getInstance();
        // Adding a day before zeroing the fields gives the coming midnight: at 23:30 on the 4th it
        // becomes 23:30 on the 5th, then 00:00:00 on the 5th. Milliseconds keep their current
        // value.
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        Intent serviceIntent = new Intent(context, MoveToDrawerService.class);

        AlarmManager manager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent for this
        // service instead of creating a second one.
        PendingIntent sender = PendingIntent.getService(context.getApplicationContext(),
                0, serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP counts wall-clock time and wakes the device; set() fires once.
        manager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
    }
}
