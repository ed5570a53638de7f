/*
 * Supplies a ViewPager with one DayFragment for each entry in dates. Each fragment receives the
 * whole list, its own 1-based position, and the page and date the pager was started on.
 * instantiateItem and destroyItem keep the live fragments in a SparseArray keyed by position.
 * getFragment can therefore reach a page while it exists and returns null after it has been
 * destroyed.
 */
package com.nortenor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

public class DatesPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter{
	ArrayList<String> dates;
	SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	/**
	 * 1-based: getItem reads dates.get(curPage-1), so curPage 1 means the first date and curPage 0
	 * would throw IndexOutOfBoundsException.
	 */
	int curPage=0;
	
	public DatesPagerAdapter(FragmentManager fm, ArrayList<String> datesArray, int currentPage){
		super(fm);
		dates=datesArray;
		curPage=currentPage;
	}

	
	@Override
	public Fragment getItem(int position){		
		Fragment fragment=new DayFragment();
		Bundle args=new Bundle();
		args.putStringArrayList("DATES_LIST", dates);
		// Converts the 0-based pager position to 1-based; position 0 is passed as object 1.
		args.putInt("object", position+1); //keep track of which date we're on
		args.putInt("curPage", curPage);
		args.putString("curPageDate", dates.get(curPage-1));
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a fragment restored from saved state without calling
        // getItem, so recording here captures both new and restored pages.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }
    
	@Override
    public float getPageWidth(int position) {
        // 1f makes every page fill the whole width of the pager.
        return 1f;
    }

	@Override
	public int getCount(){
		return dates.size();
	}
	
	public Fragment getFragment(int key) {
        return fragments.get(key);
    }
}
