/*
 * Robolectric tests of download gating and batch install. The first opens an activity's detail
 * screen and checks that tapping an app row only shows a toast until the activity is saved as
 * joined in the database; after a pause and resume the same tap creates a downloader. The second
 * starts a download and pauses it, then opens the must-install screen and follows the one-key
 * button's count as a row and select-all are ticked, and after a tap waits on all five downloads.
 */
package com.brariria.android.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brariria.android.cms.activity.ActivityDetailActivity;
import com.brariria.android.cms.activity.InstallMustActivity;
import com.brariria.android.database.NewDbHelper;
import com.brariria.android.manager.DownloadManager;
import com.brariria.android.model.market.ActivityInfo;
import com.brariria.android.model.market.Resource;
import com.brariria104768.android.cms.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ActivityDetailAndInstallMustTest extends MarketTestCase {

	@Test
	public void activityAppsDownloadOnlyAfterJoining() {
		ActivityInfo activity = new ActivityInfo();
		activity.id = "a1";
		activity.name = "新年特惠";
		activity.subtitle = "精品应用限时优惠";
		activity.activityTime = "2026-12-01至2026-12-31";
		ActivityController<ActivityDetailActivity> controller = Robolectric.buildActivity(
				ActivityDetailActivity.class,
				new Intent(app, ActivityDetailActivity.class).putExtra("activity_info", activity)).setup();
		ActivityDetailActivity screen = controller.get();
		assertEquals("精品应用限时优惠", ((TextView) screen.findViewById(R.id.txt_activity_subtitle)).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.common_list);
		waitFor(() -> list.getCount() == 2);
		layout(list);
		// Each row's state label is tagged stv plus the package key, and its parent is the
		// clickable download area.
		View state = list.findViewWithTag("stvcom.demo.account12");
		((View) state.getParent()).performClick();
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv_id);
		assertEquals("请先参加该活动", toast.getText().toString());
		// No downloader record for the package proves the refused tap started nothing.
		assertNull(DownloadManager.getInstance(app).getAppDownloaderInDb("com.demo.account12"));

		NewDbHelper.getInstance(app).insertActivity(activity);
		// The pause and resume cycle is how the test makes the screen pick up the joined activity
		// before the second tap.
		controller.pause().resume();
		layout(list);
		((View) list.findViewWithTag("stvcom.demo.account12").getParent()).performClick();
		assertNotNull(DownloadManager.getInstance(app).getAppDownloaderInDb("com.demo.account12"));
	}

	@Test
	public void mustInstallSelectsAndInstallsSelectedAndPaused() {
		Resource paused = new Resource();
		paused.packageName = "com.demo.match";
		paused.versionCode = 16;
		paused.packageKey = "com.demo.match16";
		paused.packageUrl = server.url() + "package/com.demo.match16.apk";
		// Slowing the served package keeps the download running until the pause call lands.
		server.packageChunkDelayMillis = 200;
		DownloadManager.getInstance(app).downloadResource(paused, "08100");
		DownloadManager.getInstance(app).pause(paused.packageKey);

		InstallMustActivity screen = start(InstallMustActivity.class, new Intent(app, InstallMustActivity.class));
		ListView list = (ListView) screen.findViewById(R.id.common_list);
		// Seven rows mix group headers with app rows; the headers sit at positions 0 and 4.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 7);
		layout(list);
		assertEquals("必备工具", ((TextView) list.getChildAt(0).findViewById(R.id.group_list_item_text)).getText().toString());
		assertEquals("热门游戏", ((TextView) list.getChildAt(4).findViewById(R.id.group_list_item_text)).getText().toString());
		Button oneKey = (Button) screen.findViewById(R.id.install_must_one_key);
		// Before any tick the count is 1; the five keys waited on later include the paused
		// match16.
		assertEquals("一键安装（1）", oneKey.getText().toString());

		list.getChildAt(1).findViewById(R.id.cb_resource_checked).performClick();
		assertEquals("一键安装（2）", oneKey.getText().toString());
		CheckBox selectAll = (CheckBox) screen.findViewById(R.id.install_must_select_all);
		// Select-all ticks every app row, taking the count from 2 to 5.
		selectAll.performClick();
		assertEquals("一键安装（5）", oneKey.getText().toString());
		assertTrue(selectAll.isChecked());

		// Downloads now run without delay so all five finish while the test waits.
		server.packageChunkDelayMillis = 0;
		oneKey.performClick();
		for (String key : new String[] { "com.demo.weather11", "com.demo.account12", "com.demo.maps15",
				"com.demo.racing17", "com.demo.match16" }) {
			// The for-each variable is effectively final, so each lambda captures its own key; the
			// loop waits on the keys one after another until each downloader's state is 1.
			waitFor(() -> DownloadManager.getInstance(app).getAppDownloaderInDb(key).state == 1);
		}
		// Once the batch is under way nothing stays selected, so the count reads 0.
		assertEquals("一键安装（0）", oneKey.getText().toString());
	}
}
