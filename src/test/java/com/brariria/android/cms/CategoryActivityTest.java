/*
 * Robolectric test of the category screen's two pager tabs, apps and games. It waits for both
 * lists to fill, checks that the first row shows only its top layout while a row of three apps
 * shows the third icon and hides the fourth and fifth, and that tapping the second icon opens a
 * detail screen carrying module codes.
 */
package com.brariria.android.cms;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.brariria.android.cms.activity.nav.CategoryActivity;
import com.brariria104768.android.cms.R;

import org.junit.Test;

public class CategoryActivityTest extends MarketTestCase {

	/**
	 * Both tabs are looked up right after start, so both page fragments must already be added
	 * under their FragmentPagerAdapter tags.
	 */
	private static ListView tab(CategoryActivity activity, int position) {
		ListFragment page = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager + ":" + position);
		return page.getListView();
	}

	@Test
	public void tabsListCategoriesWithBannerAndIcons() {
		CategoryActivity activity = start(CategoryActivity.class, new Intent(app, CategoryActivity.class));
		ListView apps = tab(activity, 0);
		ListView games = tab(activity, 1);
		// Rows for both tabs load asynchronously; the test waits for 3 app rows and 2 game rows
		// together.
		waitFor(() -> apps.getCount() == 3 && games.getCount() == 2);
		layout(apps);
		View first = apps.getChildAt(0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.category_top_layout).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.category_con_layout).getVisibility());

		View threeApps = apps.getChildAt(1);
		assertEquals(View.VISIBLE, threeApps.findViewById(R.id.adapter_category_con_thr_iv).getVisibility());
		// INVISIBLE rather than GONE keeps the empty slots' space, so the three shown icons keep
		// their positions.
		assertEquals(View.INVISIBLE, threeApps.findViewById(R.id.adapter_category_con_for_iv).getVisibility());
		assertEquals(View.INVISIBLE, threeApps.findViewById(R.id.adapter_category_con_fiv_iv).getVisibility());

		threeApps.findViewById(R.id.adapter_category_con_sec_iv).performClick();
		// The started intent carries the detail module 09100, the resource r6 and the origin
		// module 05100.
		Intent detail = next();
		assertEquals("09100", detail.getStringExtra("module_code"));
		assertEquals("r6", detail.getStringExtra("module_extra"));
		assertEquals("05100", detail.getStringExtra("from_module"));
	}
}
