/*
 * Launches MainActivity through the shared start helper and checks the two things a normal start
 * must show: the action-bar day title reads the today string, and both parts of the drawer badge
 * are visible.
 */
package com.nortenor;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: MainActivity is built as on a second launch and shows today's page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void secondLaunchShowsTodayTitleAndDrawerBadge() {
        MainActivity activity = AppTestSupport.startMain();

        TextView title = (TextView) activity.findViewById(R.id.actionbar_day_tv);
        assertEquals(activity.getString(R.string.main_title_today), title.getText().toString());
        // Both badge parts are expected visible together right after start; this test adds no
        // drawer item first.
        assertEquals(View.VISIBLE, activity.badgeCircle.getVisibility());
        assertEquals(View.VISIBLE, activity.badgeCheck.getVisibility());
    }
}
