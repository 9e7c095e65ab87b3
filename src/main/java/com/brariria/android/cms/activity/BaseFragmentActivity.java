/*
 * Base for tabbed screens built on a ViewPager with a PageIndicator. It does the same creation and
 * destruction bookkeeping as BaseActivity. initPageChange makes the page chosen in the indicator
 * reload itself. Subclasses must assign mPager and mIndicator before calling initPageChange.
 */
package com.brariria.android.cms.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.brariria.android.cms.UUApplication;
import com.brariria.android.common.ui.PageIndicator;
import com.brariria.android.listener.LoadResourceListener;

/**
 * 分页界面基类：ViewPager、指示器，选中页面时让该页重新加载
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	protected String mModuleCode;
	protected String mModuleExtra;
	protected long mStartTime;
	protected FragmentPagerAdapter mAdapter;
	protected ViewPager mPager;
	protected PageIndicator mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mModuleExtra = getIntent().getStringExtra("module_extra");
		mStartTime = System.currentTimeMillis();
		UUApplication.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		UUApplication.removeActivity(this);
		dispose();
		super.onDestroy();
	}

	public abstract void dispose();

	/** 选中的页面若是LoadResourceListener则重新加载 */
	protected void initPageChange() {
		mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// FragmentPagerAdapter tags its fragments with "android:switcher:" plus the pager
				// id and the item id, which equals the position by default. Pager id 100 and
				// position 2 give "android:switcher:100:2".
				Fragment page = getSupportFragmentManager().findFragmentByTag(
						"android:switcher:" + mPager.getId() + ":" + position);
				// A page that has not been created yet yields null and is skipped.
				if (page instanceof LoadResourceListener) {
					((LoadResourceListener) page).loadResource();
				}
			}
		});
	}

	/** 起始页取自intent的page_position，缺省第一页 */
	protected void changePageByPosition() {
		mPager.setCurrentItem(getIntent().getIntExtra("page_position", 0));
	}
}
