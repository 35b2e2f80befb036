/*
 * Feeds a ViewPager one FragmentActiveBanner page per Banner in the list. Pages are built through
 * getItem when the pager needs them, and getCount follows the list's current size.
 */
package com.welranor.mydyned.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welranor.mydyned.fragment.FragmentActiveBanner;
import com.welranor.mydyned.model.Banner;

import java.util.List;

public class AdapterPagerBanner extends FragmentStatePagerAdapter{

	
	private List<Banner> mList;
	
	public AdapterPagerBanner(FragmentManager fm, List<Banner> aList){
		super(fm);
		mList = aList;
	}
	
	@Override
	public Fragment getItem(int pos) {
		return FragmentActiveBanner.newInstance(mList.get(pos));
	}

	@Override
	public int getCount() {
		return mList.size();
	}

}
