/*
 * Tests TopicDetailActivity against MarketServer topics. t1 has twelve apps over two pages and a
 * description long enough to fold, t2 has four apps, and the server does not know t9. resourceRows
 * removes the list's header and footer views from the adapter count, so only app rows are
 * compared. The tests cover paging as rows near the end are bound, opening a row's detail, folding
 * the description, the no-network error view with retry, and the no-content view.
 */
package com.brariria.android.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brariria.android.cms.activity.ResourceDetailActivity;
import com.brariria.android.cms.activity.TopicDetailActivity;
import com.brariria.android.model.market.Resource;
import com.brariria104768.android.cms.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicDetailActivityTest extends MarketTestCase {

	private TopicDetailActivity open(String topicId) {
		Intent intent = new Intent(app, TopicDetailActivity.class).putExtra("module_extra", topicId);
		return start(TopicDetailActivity.class, intent);
	}

	private static int resourceRows(ListView list) {
		// A ListView with headers or footers wraps its adapter, so the raw count includes them.
		// For example, 10 apps with one header and one loading footer count 12, which this turns
		// back into 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void showsTopicPagesRowsAndOpensDetail() {
		TopicDetailActivity activity = open("t1");
		final ListView list = (ListView) activity.findViewById(R.id.topic_list_id);
		// Page 1 holds MarketServer's PAGE_SIZE of 10 apps.
		waitFor(() -> resourceRows(list) == 10);
		assertEquals("效率工具", ((TextView) activity.findViewById(R.id.common_header_title_tv)).getText().toString());
		TextView desc = (TextView) activity.findViewById(R.id.topic_detail_des_text_id);
		assertTrue(desc.getText().toString().startsWith("让生活更有条理"));

		// binding the rows near the end asks for page 2, the last one
		layout(list);
		waitFor(() -> resourceRows(list) == 12);
		// The second layout and idle check that nothing more is fetched: t1 has two pages in
		// total, so the count must stay at 12.
		layout(list);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(12, resourceRows(list));

		// a row tap opens the resource detail module with that row's id
		Resource third = (Resource) list.getAdapter().getItem(list.getHeaderViewsCount() + 2);
		list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
		Intent intent = next();
		assertEquals(ResourceDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(third.resId, intent.getStringExtra("module_extra"));
		assertEquals("09100", intent.getStringExtra("module_code"));
	}

	@Test
	public void longDescriptionFoldsAndExpands() {
		TopicDetailActivity activity = open("t1");
		final Button more = (Button) activity.findViewById(R.id.topic_detail_more_btn_id);
		final TextView desc = (TextView) activity.findViewById(R.id.topic_detail_des_text_id);
		waitFor(() -> more.getVisibility() == View.VISIBLE);
		// Folded, the description is capped at 3 lines. The more button raises the cap to 1000,
		// and a second click brings it back to 3.
		assertEquals(3, desc.getMaxLines());
		more.performClick();
		assertEquals(1000, desc.getMaxLines());
		more.performClick();
		assertEquals(3, desc.getMaxLines());

		// t2's description does not need folding, so once its 4 rows have loaded the more button
		// stays GONE.
		TopicDetailActivity shortTopic = open("t2");
		Button shortMore = (Button) shortTopic.findViewById(R.id.topic_detail_more_btn_id);
		ListView list = (ListView) shortTopic.findViewById(R.id.topic_list_id);
		waitFor(() -> resourceRows(list) == 4);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, shortMore.getVisibility());
	}

	@Test
	public void noNetworkShowsErrorViewAndRetryLoads() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the activity shows the check-networking error and the settings
		// button instead of loading. The saved network info is restored before retry.
		shadowOf(cm).setActiveNetworkInfo(null);
		TopicDetailActivity activity = open("t1");
		ViewGroup root = (ViewGroup) activity.findViewById(R.id.root_layout);
		TextView error = (TextView) root.findViewById(R.id.error_status_text_tv);
		assertNotNull(error);
		assertEquals(app.getString(R.string.check_networking), error.getText().toString());
		assertEquals(View.VISIBLE, root.findViewById(R.id.btn_set_network).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(network);
		root.findViewById(R.id.btn_retry).performClick();
		final ListView list = (ListView) activity.findViewById(R.id.topic_list_id);
		// while the page loads the list has its loading footer once
		assertEquals(1, list.getFooterViewsCount());
		waitFor(() -> resourceRows(list) == 10);
	}

	@Test
	public void unknownTopicShowsNoContentView() {
		TopicDetailActivity activity = open("t9");
		ViewGroup root = (ViewGroup) activity.findViewById(R.id.root_layout);
		// MarketServer answers 404 for t9. The error view only appears in root_layout after that
		// answer arrives, hence the wait for findViewById to return it.
		waitFor(() -> root.findViewById(R.id.error_status_text_tv) != null);
		TextView error = (TextView) root.findViewById(R.id.error_status_text_tv);
		assertEquals(app.getString(R.string.no_data_back), error.getText().toString());
		// Unlike the no-network case, the no-content view shows no network settings button.
		assertEquals(View.GONE, root.findViewById(R.id.btn_set_network).getVisibility());
	}
}
