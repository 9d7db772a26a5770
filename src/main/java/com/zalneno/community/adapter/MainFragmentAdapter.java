/*
 * Feeds a ViewPager the caller's prebuilt fragments through FragmentPagerAdapter, which calls
 * getItem only when the FragmentManager does not already hold that page's fragment.
 */
package com.zalneno.community.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主页面的各个tab, in the order of the list.
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> moList;

	public MainFragmentAdapter(FragmentManager poManager, List<Fragment> poList) {
		super(poManager);
		moList = poList;
	}

	@Override
	public Fragment getItem(int piPosition) {
		return moList.get(piPosition);
	}

	@Override
	public int getCount() {
		return moList.size();
	}
}
