/*
 * Builds one equally wide text tab per pager page, titled from the pager's adapter, and registers
 * itself as the pager's page-change listener. A tab click sets the pager's current item.
 * onPageSelected restyles the tabs through select, and all three page events are forwarded to the
 * listener given to setOnPageChangeListener.
 */
package com.brariria.android.common.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brariria104768.android.cms.R;

/**
 * 每页一个标签的指示器，点击标签选中该页
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator,
		ViewPager.OnPageChangeListener {
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mListener;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// This takes the pager's single listener slot, so other code must register through
		// setOnPageChangeListener here to still receive page events.
		pager.setOnPageChangeListener(this);
		// Clearing old tabs first makes a repeat call rebuild the tabs instead of adding
		// duplicates.
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// The pager must already have an adapter, since the tab count and titles come from it.
		for (int i = 0; i < adapter.getCount(); i++) {
			final int page = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 20, 0, 20);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(page);
				}
			});
			// Zero width with weight 1 gives every tab an equal share of the row.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Styles the page that is already current, because no page-selected event fires for it.
		select(pager.getCurrentItem());
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private void select(int page) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setSelected(i == page);
			// The selected tab gets the header background and light text; the other tabs get the
			// dot_normal background and dark text.
			tab.setBackgroundResource(i == page ? R.color.header_bg : R.color.dot_normal);
			tab.setTextColor(getResources().getColor(i == page ? R.color.text_light : R.color.text_dark));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		select(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
