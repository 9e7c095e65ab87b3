package com.brariria.android.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brariria.android.cms.activity.TopicDetailActivity;
import com.brariria104768.android.cms.R;

import org.junit.Test;

public class TopicDetailActivityTest extends MarketTestCase {

	private TopicDetailActivity open(String topicId) {
		Intent intent = new Intent(app, TopicDetailActivity.class).putExtra("module_extra", topicId);
		return start(TopicDetailActivity.class, intent);
	}

	@Test
	public void showsTopicAndPagesItsResources() {
		TopicDetailActivity activity = open("t1");
		final ListView list = (ListView) activity.findViewById(R.id.topic_list_id);
		waitFor(() -> list.getAdapter().getCount() > 2);
		TextView title = (TextView) activity.findViewById(R.id.common_header_title_tv);
		assertEquals("效率工具", title.getText().toString());
		TextView desc = (TextView) activity.findViewById(R.id.topic_detail_des_text_id);
		assertTrue(desc.getText().toString().startsWith("让生活更有条理"));
		// header + first page of 10
		assertEquals(11, list.getAdapter().getCount() - list.getFooterViewsCount());
		layout(list);
		waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 13);
		layout(list);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(13, list.getAdapter().getCount() - list.getFooterViewsCount());
	}
}
