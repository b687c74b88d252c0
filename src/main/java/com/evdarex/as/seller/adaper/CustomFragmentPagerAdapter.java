/*
 * Feeds a ViewPager from a fixed list of fragments by returning the fragment at each position.
 * FragmentPagerAdapter keeps created fragments in the manager and calls getItem only for positions
 * it has not created yet.
 */
package com.evdarex.as.seller.adaper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 以Fragment为页的ViewPager适配器
 */
public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public CustomFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
