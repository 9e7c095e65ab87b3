/*
 * Drives ResourceDetailActivity for resource r2 against MarketServer. open builds the activity
 * through a controller and keeps it in the detail field for text and click. It then waits until
 * the detail footer becomes visible, which the tests treat as the detail having loaded. One test
 * checks the name, the folding description, a screenshot loaded through ImageCache, the
 * full-screen dialog and the guess-like grid. The other walks the footer through share, download
 * with pause, resume and delete, install, open and rate, using the server's chunk delay to slow
 * the download enough to watch it.
 */
package com.brariria.android.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brariria.android.cache.image.ImageCache;
import com.brariria.android.cms.activity.RemarkActivity;
import com.brariria.android.cms.activity.ResourceDetailActivity;
import com.brariria.android.model.market.ResourceDetail;
import com.brariria104768.android.cms.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ResourceDetailActivityTest extends MarketTestCase {
	/**
	 * Set by open and read by text and click, so those helpers always act on the most recently
	 * opened activity.
	 */
	private ResourceDetailActivity detail;

	private ActivityController<ResourceDetailActivity> open(String resId) {
		ActivityController<ResourceDetailActivity> controller = Robolectric.buildActivity(
				ResourceDetailActivity.class,
				new Intent(app, ResourceDetailActivity.class).putExtra("module_extra", resId)).setup();
		detail = controller.get();
		waitFor(() -> detail.findViewById(R.id.detail_footer).getVisibility() == View.VISIBLE);
		// The controller is returned so a test can pause and resume the activity later.
		return controller;
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		detail.findViewById(id).performClick();
	}

	@Test
	public void showsInfoScreenshotsAndGuessLikes() {
		open("r2");
		assertEquals("天气通", text(R.id.txt_app_name));
		View descLayout = detail.findViewById(R.id.layout_app_desc);
		// The description starts folded, and each click on btn_expand toggles it.
		assertEquals(View.GONE, descLayout.getVisibility());
		click(R.id.btn_expand);
		assertEquals(View.VISIBLE, descLayout.getVisibility());
		click(R.id.btn_expand);
		assertEquals(View.GONE, descLayout.getVisibility());

		Gallery gallery = (Gallery) detail.findViewById(R.id.detail_screenshots);
		// position 4 of 3 screenshots is the second; it shows from memory once loaded
		String shotUrl = server.url() + "image/shot_r2_2.png";
		// The first getView call only sets off the image load. The view is built again once the
		// bitmap is in memory, and it must then use that same bitmap.
		gallery.getAdapter().getView(4, null, gallery);
		waitFor(() -> ImageCache.getInstance(app).getBitmapFromMemory(shotUrl) != null);
		ImageView shot = (ImageView) gallery.getAdapter().getView(4, null, gallery);
		assertSame(ImageCache.getInstance(app).getBitmapFromMemory(shotUrl),
				((BitmapDrawable) shot.getDrawable()).getBitmap());
		gallery.performItemClick(shot, 0, 0);
		Dialog full = ShadowDialog.getLatestDialog();
		assertTrue(full.isShowing());

		GridView grid = (GridView) detail.findViewById(R.id.detail_guess_like);
		// MarketServer lists at most 4 guess-like apps of r2's category type and leaves r2 itself
		// out.
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		// The first guess-like entry is r3, so tapping position 0 starts a detail intent for r3.
		assertEquals("r3", next().getStringExtra("module_extra"));
	}

	@Test
	public void footerDownloadsPausesContinuesDeletesInstallsOpensAndRates() {
		ActivityController<ResourceDetailActivity> controller = open("r2");
		// Before any download, the left footer reads 分享 (share) and starts a chooser intent.
		assertEquals("分享", text(R.id.txt_resouce_detail_footer_1));
		click(R.id.resource_detail_footer_left_layout);
		assertEquals(Intent.ACTION_CHOOSER, next().getAction());

		// MarketServer sends a package in 20 chunks and sleeps this long after each one. At 150 ms
		// the download takes about 3 seconds, long enough to pause it midway.
		server.packageChunkDelayMillis = 150;
		assertEquals("下载", text(R.id.txt_resouce_detail_footer_2));
		click(R.id.resource_detail_footer_middle_layout);
		// The pattern accepts 1% and above but not 0%, so the wait ends only once bytes have
		// arrived.
		waitFor(() -> text(R.id.txt_resouce_detail_footer_2).matches("[1-9][0-9]*%"));
		assertEquals("暂停", text(R.id.txt_resouce_detail_footer_1));
		click(R.id.resource_detail_footer_left_layout);
		// After a pause the left button reads 继续 (continue), and after resuming it reads 暂停
		// (pause) again.
		assertEquals("继续", text(R.id.txt_resouce_detail_footer_1));
		click(R.id.resource_detail_footer_left_layout);
		assertEquals("暂停", text(R.id.txt_resouce_detail_footer_1));
		String percent = text(R.id.txt_resouce_detail_footer_2);
		// During a download the right footer asks for confirmation, quoting the percentage already
		// downloaded. Confirming resets the middle label to 下载 (download).
		click(R.id.resource_detail_footer_right_layout);
		Dialog confirm = ShadowDialog.getLatestDialog();
		String prompt = ((TextView) confirm.findViewById(R.id.dialog_txt_content)).getText().toString();
		assertTrue(prompt, prompt.startsWith("已下载") && prompt.contains("%"));
		confirm.findViewById(R.id.dialog_btn_positive).performClick();
		assertEquals("下载", text(R.id.txt_resouce_detail_footer_2));
		assertNotNull(percent);

		// With no delay the restarted download finishes and the middle label becomes 安装 (install).
		// Clicking it then starts an intent with the package-archive MIME type.
		server.packageChunkDelayMillis = 0;
		click(R.id.resource_detail_footer_middle_layout);
		waitFor(() -> "安装".equals(text(R.id.txt_resouce_detail_footer_2)));
		click(R.id.resource_detail_footer_middle_layout);
		assertEquals("application/vnd.android.package-archive", next().getType());

		PackageInfo info = new PackageInfo();
		info.packageName = "com.demo.weather";
		info.versionCode = 11;
		shadowOf(app.getPackageManager()).installPackage(info);
		// Besides installing the package, a MAIN/LAUNCHER activity is registered so the package
		// manager can resolve a launch intent for it.
		ComponentName main = new ComponentName("com.demo.weather", "com.demo.weather.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		// Pausing and resuming gives the activity an onResume pass, after which the footer must
		// show 打开 (open).
		controller.pause().resume();
		assertEquals("打开", text(R.id.txt_resouce_detail_footer_2));
		click(R.id.resource_detail_footer_middle_layout);
		assertEquals("com.demo.weather", next().getComponent().getPackageName());

		assertEquals("评价", text(R.id.txt_resouce_detail_footer_3));
		click(R.id.resource_detail_footer_right_layout);
		Intent remarks = next();
		assertEquals(RemarkActivity.class.getName(), remarks.getComponent().getClassName());
		// The rate button passes the whole ResourceDetail, serialized, to RemarkActivity.
		assertEquals("r2", ((ResourceDetail) remarks.getSerializableExtra("resource_detail")).resId);
	}
}
