/*
 * Shows a set of tabbed pages in a ViewPager with a PageIndicator. Tab titles come from a string
 * array and are given to ActivityFragmentAdapter. Once the adapter is set and the indicator is
 * bound to the pager, the inherited page-change handling is set up and a starting page is chosen.
 */
package com.brariria.android.cms.activity.nav;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.brariria.android.cms.activity.BaseFragmentActivity;
import com.brariria.android.cms.adapter.fragment.ActivityFragmentAdapter;
import com.brariria.android.common.ui.PageIndicator;
import com.brariria104768.android.cms.R;

public class ActivityAppActivity extends BaseFragmentActivity{
	
	
	@Override
	protected void onCreate(Bundle bundle) {
		// Assigned before super.onCreate so the base class already has the module code during its
		// own setup.
		this.mModuleCode = "07100";
		super.onCreate(bundle);
		setContentView(R.layout.common_viewpager_layout);

		String[] title = getResources().getStringArray(
				R.array.activity_tab_text);
		mAdapter = new ActivityFragmentAdapter(this, title);
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (PageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		initPageChange();
		changePageByPosition();
	}


	@Override
	protected void onResume() {
		super.onResume();
		getString(R.string.payment_appkey);
		getString(R.string.payment_channel);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void dispose() {
	}

}
