/*
 * A FragmentPagerAdapter that serves the fragments of a list supplied by the caller, one page per
 * position.
 */
package com.evvivio.bus.bus;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the list, in list order.
 */
public class LinePageAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public LinePageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// Keeps the caller's list itself, so later changes to that list change the pages once the
		// adapter is notified.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
