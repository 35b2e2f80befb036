/*
 * Supplies a ViewPager with one FragmentMediaList page per MediaMenu entry, using each entry's
 * category as the tab title shown by the tab strip.
 */
package com.welranor.mydyned.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welranor.mydyned.component.PagerSlidingTabStripNew;
import com.welranor.mydyned.fragment.FragmentMediaList;
import com.welranor.mydyned.model.MediaMenu;

import java.util.List;

public class AdapterPagerMedia extends FragmentStatePagerAdapter implements PagerSlidingTabStripNew.TextTabProvider{

	
	private List<MediaMenu> mList;
	
	public AdapterPagerMedia(FragmentManager fm, List<MediaMenu> aList){
		super(fm);
		mList = aList;
	}
	
	@Override
	public CharSequence getPageTitle(int pos) {
		return mList.get(pos).getCategory();
	}
	
	@Override
	public Fragment getItem(int pos) {
		// A new fragment is created from the list entry whenever the pager asks for this position.
		return FragmentMediaList.newInstance(mList.get(pos));
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Every position returns 0, which gives all tabs the same type.
	 */
	@Override
	public byte getTabType(int position) {
		return 0;
	}

}
