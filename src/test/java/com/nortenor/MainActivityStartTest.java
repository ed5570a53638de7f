package com.nortenor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nortenor.stubs.CalendarProviderStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: MainActivity is built as on a second launch and shows today's page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void secondLaunchShowsTodayTitleAndDrawerBadge() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar");
        app.getSharedPreferences("numOfBootFile", 0).edit().putInt("numOfBoot", 1).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = (TextView) activity.findViewById(R.id.actionbar_day_tv);
        assertEquals(app.getString(R.string.main_title_today), title.getText().toString());
        assertEquals(View.VISIBLE, activity.badgeCircle.getVisibility());
        assertEquals(View.VISIBLE, activity.badgeCheck.getVisibility());
    }
}
