/*
 * Supplies a ViewPager with one FragmentFindSchool page per SchoolCountry, and gives the tab strip
 * each country's name as the page title.
 */
package com.welranor.mydyned.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welranor.mydyned.component.PagerSlidingTabStripNew;
import com.welranor.mydyned.fragment.FragmentFindSchool;
import com.welranor.mydyned.model.SchoolCountry;

import java.util.List;

public class AdapterPagerFindSchool extends FragmentStatePagerAdapter implements PagerSlidingTabStripNew.TextTabProvider{

	
	private List<SchoolCountry> mList;
	
	public AdapterPagerFindSchool(FragmentManager fm, List<SchoolCountry> aList){
		super(fm);
		mList = aList;
	}
	
	@Override
	public CharSequence getPageTitle(int pos) {
		return mList.get(pos).getCountry();
	}
	
	@Override
	public Fragment getItem(int pos) {
		// Builds a new fragment from the list entry each time the pager asks for this position.
		return FragmentFindSchool.newInstance(mList.get(pos));
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Returns 0 for every position, so every tab gets the same tab type from
	 * PagerSlidingTabStripNew.
	 */
	@Override
	public byte getTabType(int position) {
		return 0;
	}

}
