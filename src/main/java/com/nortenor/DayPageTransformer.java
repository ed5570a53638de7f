/*
 * The ViewPager calls transformPage for each visible page as it scrolls. The page's distance from
 * the centre, capped at one page width, scales it and fades it linearly down to MIN_SCALE and
 * MIN_ALPHA.
 */
package com.nortenor;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * While the day pages slide, the pages leaving and entering the screen shrink slightly and fade.
 * The centred page (position 0) keeps its normal size and opacity.
 */
public class DayPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // 0 for the centred page, 1 for a page one full width away (or further)
        float offset = Math.min(Math.abs(position), 1f);
        // Example: position -0.5 gives offset 0.5, scale 0.95 and alpha 0.75.
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
