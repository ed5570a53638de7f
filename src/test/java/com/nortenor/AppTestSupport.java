package com.nortenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.nortenor.stubs.CalendarProviderStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the tests: the calendar stand-in, the main screen as on a later launch. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the calendar provider stand-in, as the start does. */
    static CalendarProviderStub calendarProvider() {
        return Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar");
    }

    /** Runs what is queued on the main looper, delayed tasks included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /** MainActivity as on its second launch (stored numOfBoot 1: no tutorial). */
    static MainActivity startMain() {
        calendarProvider();
        return launchMain();
    }

    /** MainActivity as on its second launch, with the calendar provider as registered now. */
    static MainActivity launchMain() {
        app().getSharedPreferences("numOfBootFile", 0).edit().putInt("numOfBoot", 1).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
