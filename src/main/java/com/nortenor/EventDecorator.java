/*
 * The calendar asks shouldDecorate about each day and applies decorate's dot span to the days that
 * answer true; the days are fixed when the decorator is built.
 */
package com.nortenor;

import android.content.res.Resources;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.HashSet;

/**
 * Puts a dot in the given colour under each calendar date that has a task.
 */
public class EventDecorator implements DayViewDecorator {

    private static final float DOT_RADIUS_DP = 2.5f;

    private final int color;
    private final HashSet<CalendarDay> dates;

    public EventDecorator(int color, HashSet<CalendarDay> dates) {
        this.color = color;
        // Copied, so later changes to the caller's set leave the dotted days as they were.
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // The dp radius becomes pixels through the system display density; for example, density 2
        // gives a 5-pixel dot radius.
        float radius = DOT_RADIUS_DP * Resources.getSystem().getDisplayMetrics().density;
        view.addSpan(new DotSpan(radius, color));
    }
}
