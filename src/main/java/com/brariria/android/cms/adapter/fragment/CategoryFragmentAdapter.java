/*
 * Supplies one category-list page per title. Each page is built by
 * CategoryListFragment.newInstance from a type code picked by position and the module code given
 * to the constructor.
 */
package com.brariria.android.cms.adapter.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import com.brariria.android.cms.fragment.CategoryListFragment;

/** 分类页：应用、游戏 */
public class CategoryFragmentAdapter extends FragmentPagerAdapter {
	/**
	 * Indexed by page position, so the titles array must have no more entries than this one or
	 * getItem goes past its end.
	 */
	private static final String[] TYPES = { "007001", "007002" };
	private final String[] mTitles;
	private final String mModuleCode;

	public CategoryFragmentAdapter(FragmentActivity activity, String[] titles, String moduleCode) {
		super(activity.getSupportFragmentManager());
		mTitles = titles;
		mModuleCode = moduleCode;
	}

	@Override
	public Fragment getItem(int position) {
		// For example, position 1 gives a fragment for type "007002".
		return CategoryListFragment.newInstance(TYPES[position], mModuleCode);
	}

	@Override
	public int getCount() {
		return mTitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}
}
