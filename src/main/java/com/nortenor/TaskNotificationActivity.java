/*
 * onCreate reads the extras once, fills the two text views and stores the screen in the static
 * instance. onNewIntent swaps in the newer intent and recreates, so the same screen runs onCreate
 * again with the new extras.
 */
package com.nortenor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The reminder screen AlarmService opens with its extras ID, TASK_TITLE and IN_HOW_MANY. instance
 * is the screen while it lives, so AlarmService can finish it when the reminder is dismissed.
 */
public class TaskNotificationActivity extends AppCompatActivity {

    static TaskNotificationActivity instance;

    TextView titleText;
    TextView whenText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every created screen overwrites this, so it holds the most recently created one.
        instance = this;
        setContentView(R.layout.activity_task_notification);

        titleText = (TextView) findViewById(R.id.task_notification_title_tv);
        whenText = (TextView) findViewById(R.id.task_notification_when_tv);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras; a missing IN_HOW_MANY reads as 0 and shows the "now" text.
        int minutesLeft = extras.getInt("IN_HOW_MANY");
        titleText.setText(extras.getString("TASK_TITLE"));

        // The same wording as AlarmService's notification: positive minutes give "in N minutes",
        // negative give "N minutes ago" (after a snooze), and zero gives "Go for it!".
        if (minutesLeft < 0) {
            // Example: IN_HOW_MANY of -5 formats the minutes-ago text with 5.
            whenText.setText(getString(R.string.task_notification_minutes_ago, minutesLeft * (-1)));
        } else if (minutesLeft == 0) {
            whenText.setText(R.string.task_notification_now);
        } else {
            whenText.setText(getString(R.string.task_notification_in_minutes, minutesLeft));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // AlarmService starts this screen single-top: a newer reminder is shown in its place.
        super.onNewIntent(intent);
        setIntent(intent);
        // recreate runs onCreate again, which reads getIntent; without setIntent the screen would
        // show the old reminder's extras.
        recreate();
    }

    @Override
    protected void onDestroy() {
        // A newer reminder screen may already have taken the field.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
