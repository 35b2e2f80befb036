/*
 * Supplies a ViewPager with one FragmentSocialMedia page per Social entry, and uses each entry's
 * label as its tab title.
 */
package com.welranor.mydyned.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welranor.mydyned.component.PagerSlidingTabStripNew;
import com.welranor.mydyned.fragment.FragmentSocialMedia;
import com.welranor.mydyned.model.Social;

import java.util.List;

public class AdapterPagerSocMed extends FragmentStatePagerAdapter implements PagerSlidingTabStripNew.TextTabProvider{

	
	private List<Social> mList;
	
	public AdapterPagerSocMed(FragmentManager fm, List<Social> aList){
		super(fm);
		mList = aList;
	}
	
	@Override
	public CharSequence getPageTitle(int pos) {
		return mList.get(pos).getLabel();
	}
	
	@Override
	public Fragment getItem(int pos) {
		// Pages are created on demand from the entry at the same index.
		return FragmentSocialMedia.newInstance(mList.get(pos));
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * The tab type is 0 for every position.
	 */
	@Override
	public byte getTabType(int position) {
		return 0;
	}

}
