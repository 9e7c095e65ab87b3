/*
 * Shows category tabs in a ViewPager with a PageIndicator. Tab titles come from a string array and
 * are passed with the module code to CategoryFragmentAdapter. Once the indicator is bound to the
 * pager, the inherited page-change handling and starting-page selection run.
 */
package com.brariria.android.cms.activity.nav;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.brariria.android.cms.activity.BaseFragmentActivity;
import com.brariria.android.cms.adapter.fragment.CategoryFragmentAdapter;
import com.brariria.android.common.ui.PageIndicator;
import com.brariria104768.android.cms.R;

public class CategoryActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.mModuleCode = "05100";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_viewpager_layout);
		
		
		String[] title = getResources().getStringArray(
				R.array.category_tab_text);
		// The module code is passed through to the adapter, so it must be assigned before this
		// point.
		mAdapter = new CategoryFragmentAdapter(this, title,
				mModuleCode);
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (PageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		initPageChange();
		changePageByPosition();
	}

	

	@Override
	public void dispose() {
	}
	
	
}
