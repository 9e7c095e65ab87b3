/*
 * Contract for a view that follows a ViewPager and forwards page-change events to a listener of
 * its own.
 */
package com.brariria.android.common.ui;

import android.support.v4.view.ViewPager;

/** ViewPager的页面指示器 */
public interface PageIndicator {
	void setViewPager(ViewPager pager);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
