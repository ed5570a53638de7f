/*
 * Built once with today's date and a colour. The calendar view asks shouldDecorate about each
 * shown day, and only the day equal to today gets the ring as its background and a bold span.
 */
package com.nortenor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.style.StyleSpan;
import android.util.TypedValue;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Marks today in the calendar with a ring in the given colour and a bold number. The number keeps
 * its own colour so that it stays readable when today is selected.
 */
public class TodayDecorator implements DayViewDecorator {

    private static final float RING_WIDTH_DP = 2f;

    private final CalendarDay today;
    /**
     * One drawable is made in the constructor and handed to every decorate call.
     */
    private final GradientDrawable ring;

    public TodayDecorator(int color, CalendarDay today, Context context) {
        this.today = today;
        // Example: at density 2.75 the 2 dp stroke is 5.5 pixels, which rounds to 6.
        int ringWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                RING_WIDTH_DP, context.getResources().getDisplayMetrics()));
        ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        // A transparent fill leaves only the stroke, so the number shows through the middle.
        ring.setColor(Color.TRANSPARENT);
        ring.setStroke(ringWidth, color);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return today.equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(ring);
        view.addSpan(new StyleSpan(Typeface.BOLD));
    }
}
