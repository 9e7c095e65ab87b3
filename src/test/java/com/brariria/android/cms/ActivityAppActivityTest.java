/*
 * Robolectric test of the activity-app screen, whose pager holds a list of activities to join and
 * a list of joined ones. It joins two activities from the first page, then deletes both from the
 * second through a long press and a confirmation dialog, checking the database, DataCache and the
 * empty state whose retry button switches back to page 0. Inherited helpers start screens, wait on
 * conditions and lay out views.
 */
package com.brariria.android.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brariria.android.cache.DataCache;
import com.brariria.android.cms.activity.nav.ActivityAppActivity;
import com.brariria.android.database.NewDbHelper;
import com.brariria104768.android.cms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ActivityAppActivityTest extends MarketTestCase {

	/**
	 * FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so a page is
	 * found only after its fragment has been added.
	 */
	private static Fragment page(ActivityAppActivity activity, int position) {
		return activity.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager + ":" + position);
	}

	@Test
	public void joinListsTheActivityUntilItIsDeleted() {
		ActivityAppActivity activity = start(ActivityAppActivity.class, new Intent(app, ActivityAppActivity.class));
		ListView list = ((ListFragment) page(activity, 0)).getListView();
		// Rows arrive asynchronously, so the test polls until three are listed; layout then
		// creates child views so getChildAt returns rows.
		waitFor(() -> list.getCount() == 3);
		layout(list);
		TextView original = (TextView) list.getChildAt(0).findViewById(R.id.txt_activity_original_price);
		assertEquals("¥12", original.getText().toString());
		assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("¥6", ((TextView) list.getChildAt(0).findViewById(R.id.txt_activity_price)).getText().toString());
		// A row without a discount hides the original price as INVISIBLE, keeping its space, and
		// shows 免费下载 instead of a price.
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.txt_activity_original_price).getVisibility());
		assertEquals("免费下载", ((TextView) list.getChildAt(1).findViewById(R.id.txt_activity_price)).getText().toString());

		((Button) list.getChildAt(0).findViewById(R.id.btn_activity_join)).performClick();
		((Button) list.getChildAt(1).findViewById(R.id.btn_activity_join)).performClick();
		// Joining changes row state, so a fresh layout rebinds the rows before the button is read.
		layout(list);
		Button join = (Button) list.getChildAt(0).findViewById(R.id.btn_activity_join);
		assertEquals("已参加", join.getText().toString());
		assertFalse(join.isEnabled());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		View mine = page(activity, 1).getView();
		View first = mine;
		// The joined page may wrap its list in other groups; the loop follows first children down
		// until it reaches a ListView.
		while (!(first instanceof ListView)) {
			first = ((android.view.ViewGroup) first).getChildAt(0);
		}
		ListView joined = (ListView) first;
		layout(mine);
		// Both activities joined above are listed.
		assertEquals(2, joined.getCount());
		View row = joined.getChildAt(0);
		assertEquals("新年特惠", ((TextView) row.findViewById(R.id.txt_activity_name)).getText().toString());
		// A long press opens the row's delete area.
		row.performLongClick();
		View delete = row.findViewById(R.id.delete_layout);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// the open row, reused for the other activity, shows that one closed, and open again for its own
		joined.getAdapter().getView(1, row, joined);
		assertEquals(View.GONE, delete.getVisibility());
		// A scroll x of 0 means the item content slid back too, not only that the delete area is
		// hidden.
		assertEquals(0, row.findViewById(R.id.layout_joined_activity_item).getScrollX());
		joined.getAdapter().getView(0, row, joined);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// Deleting goes through a confirmation dialog; only its positive button removes the row,
		// dropping the count from 2 to 1.
		delete.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除该活动吗？",
				((TextView) confirm.findViewById(R.id.dialog_txt_content)).getText().toString());
		confirm.findViewById(R.id.dialog_btn_positive).performClick();
		assertEquals(1, joined.getCount());
		// The remaining row is laid out again and goes through the same long press and confirm.
		layout(mine);
		joined.getChildAt(0).performLongClick();
		joined.getChildAt(0).findViewById(R.id.delete_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		assertEquals(0, joined.getCount());
		// Deletion reaches both stores: the database of joined activities and the id a1 in
		// DataCache.
		assertTrue(NewDbHelper.getInstance(app).getJoinedActivities().isEmpty());
		assertFalse(DataCache.getInstance().hasJoinedActivity("a1"));

		// With no joined activities the list is hidden and the retry button, relabelled 去参加活动,
		// switches the pager back to page 0.
		assertEquals(View.GONE, joined.getVisibility());
		View retry = mine.findViewById(R.id.btn_retry);
		assertEquals("去参加活动", ((TextView) retry).getText().toString());
		retry.performClick();
		assertEquals(0, pager.getCurrentItem());
	}
}
