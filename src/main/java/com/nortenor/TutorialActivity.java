/*
 * onCreate only wires a ViewPager to a TutorialPagerAdapter on the support fragment manager. The
 * one piece of logic is in onDestroy, which depends on the launching intent and on MainActivity's
 * static activity field.
 */
package com.nortenor;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts the six tutorial pages. The launching intent carries the extra isFirstTime, which
 * TutorialPageSixFragment reads through getActivity().getIntent(). When a first-time tutorial
 * closes, the main screen's tips start with MainActivity.showFirstBubble().
 */
public class TutorialActivity extends AppCompatActivity {

    /**
     * Both fields are set in onCreate and not read again in this class.
     */
    ViewPager tutorialPager;
    TutorialPagerAdapter tutorialPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        tutorialPager = (ViewPager) findViewById(R.id.tutorial_pager);
        tutorialPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        // The pager asks the adapter for each page as it is needed.
        tutorialPager.setAdapter(tutorialPagerAdapter);
    }

    @Override
    protected void onDestroy() {
        // isFinishing is false when the activity is only being recreated, so the tips start once,
        // when the tutorial really closes. MainActivity.activity is null when MainActivity has not
        // been created in this process, and then there is no main screen to show tips on.
        if (isFinishing() && getIntent().getBooleanExtra("isFirstTime", false)
                && MainActivity.activity != null) {
            MainActivity.showFirstBubble();
        }
        super.onDestroy();
    }
}
