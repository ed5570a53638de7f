/*
 * Supplies the six tutorial pages to a pager. Each position from 0 to 5 maps to a fragment class,
 * positions 1 and 2 share one class, and every fragment receives its position under the key
 * pageNum. FragmentStatePagerAdapter calls getItem whenever a page needs a new fragment, so each
 * call builds a fresh instance.
 */
package com.nortenor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class TutorialPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        // A position outside 0 to 5 returns null. getCount keeps the pager within that range.
        switch (position) {
            case 0:
                fragment = new TutorialPageOneFragment();
                Bundle args1 = new Bundle();
                // Of the pages built here, only TutorialPageTwoAndThreeFragment reads pageNum.
                args1.putInt("pageNum", position);
                fragment.setArguments(args1);
                break;

            case 1:
                fragment = new TutorialPageTwoAndThreeFragment();
                Bundle args2 = new Bundle();
                args2.putInt("pageNum", position);
                fragment.setArguments(args2);
                break;

            case 2:
                fragment = new TutorialPageTwoAndThreeFragment();
                Bundle args3 = new Bundle();
                args3.putInt("pageNum", position);
                fragment.setArguments(args3);
                break;

            case 3:
                fragment = new TutorialPageFourFragment();
                Bundle args4 = new Bundle();
                args4.putInt("pageNum", position);
                fragment.setArguments(args4);
                break;

            case 4:
                fragment = new TutorialPageFiveFragment();
                Bundle args5 = new Bundle();
                args5.putInt("pageNum", position);
                fragment.setArguments(args5);
                break;

            case 5:
                fragment = new TutorialPageSixFragment();
                Bundle args6 = new Bundle();
                args6.putInt("pageNum", position);
                fragment.setArguments(args6);
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // This must equal the number of cases in getItem, or the pager would ask for a position
        // that returns null.
        return 6;
    }
}
