/*
 * Supplies the pages of the activity screen. Position 0 is the activity list and every other
 * position is the joined-activities page. The page count and titles come from the titles array, so
 * its length decides how many pages exist.
 */
package com.brariria.android.cms.adapter.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import com.brariria.android.cms.fragment.ActivityListFragment;
import com.brariria.android.cms.fragment.JoinedActivityFragment;

/** 活动页：活动列表、我的活动 */
public class ActivityFragmentAdapter extends FragmentPagerAdapter {
	private final String[] mTitles;

	public ActivityFragmentAdapter(FragmentActivity activity, String[] titles) {
		super(activity.getSupportFragmentManager());
		mTitles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0, not just 1, gets a new JoinedActivityFragment.
		return position == 0 ? new ActivityListFragment() : new JoinedActivityFragment();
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
