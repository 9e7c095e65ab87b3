/*
 * Tests the remark list and comment posting for resource r2. The first test opens RemarkActivity
 * with a detail fetched through CollectResource and checks that the row button asks for a download
 * first and queues one. It then installs the package and checks that the button now opens
 * PostCommentActivity with the resource id and version name. The second test posts a blank comment
 * and then a real one, and checks that only the real one reaches the list.
 */
package com.brariria.android.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brariria.android.cms.activity.PostCommentActivity;
import com.brariria.android.cms.activity.RemarkActivity;
import com.brariria.android.manager.DownloadManager;
import com.brariria.android.model.market.ResourceDetail;
import com.brariria.android.request.CollectResource;
import com.brariria104768.android.cms.R;

import org.junit.Test;

public class RemarkActivityTest extends MarketTestCase {

	private RemarkActivity open() throws Exception {
		ResourceDetail detail = new CollectResource(app).getResourceDetail("r2");
		return start(RemarkActivity.class, new Intent(app, RemarkActivity.class).putExtra("resource_detail", detail));
	}

	@Test
	public void remarksPageAndTheAddButtonDownloadsUntilInstalled() throws Exception {
		RemarkActivity remarks = open();
		ListView list = (ListView) remarks.findViewById(R.id.common_list);
		// The first wait sees 11 items: a page of 10 comments plus one extra item. Laying the list
		// out binds rows near its end, which loads page 2 and brings the count to 13 for r2's 12
		// comments.
		waitFor(() -> list.getCount() == 11);
		waitFor(() -> {
			layout(list);
			return list.getCount() == 13;
		});
		Button add = (Button) list.getChildAt(0).findViewById(R.id.btn_resource_remark);
		assertEquals("下载后评论", add.getText().toString());
		add.performClick();
		// The download record's key is the package name followed by the version code 11.
		assertNotNull(DownloadManager.getInstance(app).getAppDownloaderInDb("com.demo.weather11"));

		PackageInfo info = new PackageInfo();
		info.packageName = "com.demo.weather";
		info.versionCode = 11;
		// Once version 11 of the package is installed, the same row button offers posting a
		// comment instead.
		shadowOf(app.getPackageManager()).installPackage(info);
		RemarkActivity installed = open();
		ListView list2 = (ListView) installed.findViewById(R.id.common_list);
		waitFor(() -> list2.getCount() > 1);
		layout(list2);
		Button post = (Button) list2.getChildAt(0).findViewById(R.id.btn_resource_remark);
		assertEquals("发表评论", post.getText().toString());
		post.performClick();
		Intent intent = next();
		assertEquals(PostCommentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("r2", intent.getStringExtra("resource_id_intent"));
		// The version name comes from the ResourceDetail the activity was opened with.
		assertEquals("1.1", intent.getStringExtra("resource_version_name_intent"));
	}

	@Test
	public void postedCommentAppearsAndEmptyIsNotSent() throws Exception {
		Intent intent = new Intent(app, PostCommentActivity.class).putExtra("resource_id_intent", "r2")
				.putExtra("resource_version_name_intent", "1.1");
		PostCommentActivity post = start(PostCommentActivity.class, intent);
		EditText edit = (EditText) post.findViewById(R.id.comment_edit);
		// Whitespace only: the activity must stay open and nothing may be stored on the server.
		edit.setText("   ");
		post.findViewById(R.id.comment_send).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(post.isFinishing());
		// Page 2 of a 10-per-page list holds what is left after the first 10. So page 2's size
		// plus 10 is the total, and 12 shows the blank comment was not added.
		assertEquals(12, new CollectResource(app).getComments("r2", 2, null).size() + 10);

		edit.setText("真不错");
		post.findViewById(R.id.comment_send).performClick();
		waitFor(() -> post.isFinishing());
		RemarkActivity remarks = open();
		ListView list = (ListView) remarks.findViewById(R.id.common_list);
		waitFor(() -> list.getCount() > 1);
		layout(list);
		// Row 0 holds the remark button, and MarketServer inserts a new comment at the front of
		// its list, so the posted text appears in row 1.
		assertEquals("真不错", ((TextView) list.getChildAt(1).findViewById(R.id.txt_remark_content)).getText().toString());
	}
}
