/*
 * Supplies the pages of a ViewPager straight from a caller-built list of fragments.
 */
package com.rentador.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 个人中心 ViewPager 的页面，按列表顺序
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * The caller's list itself, not a copy. Pages are indexed by list position, and the page count
	 * is the list size.
	 */
	private ArrayList<Fragment> fragments;

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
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
