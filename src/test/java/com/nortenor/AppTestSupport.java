/*
 * Static helpers that drive the paused main looper by hand. idle and frames run queued work,
 * finger and slide send touches through an activity's window, and launchMain builds MainActivity
 * with the stored boot count that skips the tutorial. launchMain registers no provider, so tests
 * can insert calendars first; startMain does both.
 */
package com.nortenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.nortenor.stubs.CalendarProviderStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.concurrent.TimeUnit;

/** Shared steps of the tests: the calendar stand-in, the main screen as on a later launch. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the calendar provider stand-in, as the start does. */
    static CalendarProviderStub calendarProvider() {
        // com.android.calendar is the CalendarContract authority, so queries on its URIs reach
        // CalendarProviderStub.
        return Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar");
    }

    /** Runs what is queued on the main looper, delayed tasks included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /** A finger at the window point (x, y), pressed at down. */
    static void finger(Activity a, int action, long down, float x, float y) {
        // Every event shares the down time, so the views see one gesture; frames(20) then runs two
        // 16 ms steps.
        a.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        frames(20);
    }

    /** Moves the pressed finger from y to end, 4dp a frame. */
    static void slide(Activity a, long down, float x, float y, float end) {
        // Example: with 4dp as 8 pixels, a slide from y 100 to 130 sends moves at 108, 116 and
        // 124, then a last one at exactly 130.
        for (float step = y + MainActivity.dpToPx(4); step < end; step += MainActivity.dpToPx(4)) {
            finger(a, MotionEvent.ACTION_MOVE, down, x, step);
        }
        finger(a, MotionEvent.ACTION_MOVE, down, x, end);
    }

    /** Lets ms pass a frame at a time, running what is due once (the list's animators post themselves anew). */
    static void frames(int ms) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (int t = 0; t < ms; t += 16) {
            ShadowSystemClock.advanceBy(16, TimeUnit.MILLISECONDS);
            // The 50-task cap ends each step even when the looper never turns idle.
            for (int i = 0; i < 50 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
    }

    /** MainActivity as on its second launch (stored numOfBoot 1: no tutorial). */
    static MainActivity startMain() {
        calendarProvider();
        return launchMain();
    }

    /** MainActivity as on its second launch, with the calendar provider as registered now. */
    static MainActivity launchMain() {
        // commit writes before it returns, so MainActivity's onCreate already reads numOfBoot 1.
        app().getSharedPreferences("numOfBootFile", 0).edit().putInt("numOfBoot", 1).commit();
        // setup runs create, start, post-create, resume and visible, in that order.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
