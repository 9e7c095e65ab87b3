package com.brariria.android.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import com.brariria.android.cache.DataCache;
import com.brariria.android.cms.activity.ManageActivity;
import com.brariria.android.cms.adapter.ManageSDCardAdapter;
import com.brariria.android.cms.util.AppUpdateNotification;
import com.brariria.android.model.market.AppUpdate;
import com.brariria104768.android.cms.R;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ManageActivityTest extends MarketTestCase {

	/**
	 * Registers a package with a label and version 2.0, flagged as installed on external storage
	 * when external is true.
	 */
	private void install(String packageName, String label, boolean external) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "2.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = external ? ApplicationInfo.FLAG_EXTERNAL_STORAGE : 0;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void listsExternalAppsTogglesAndSelectsAllAndCancelsTheNotice() {
		Map<String, AppUpdate> updates = new HashMap<String, AppUpdate>();
		updates.put("com.demo.maps", new AppUpdate());
		// One pending update in DataCache gives showNotify something to report, so one
		// notification is posted.
		DataCache.setAllAppUpdate(updates);
		AppUpdateNotification.showNotify(app);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());

		install("com.demo.sdgame", "SD游戏", true);
		install("com.demo.sdbook", "SD读书", true);
		install("com.demo.phone", "手机应用", false);
		ManageActivity activity = start(ManageActivity.class, new Intent(app, ManageActivity.class));
		// Opening the manage screen cancels the update notification.
		assertEquals(0, shadowOf(nm).size());
		ListView list = (ListView) activity.findViewById(R.id.common_list);
		// Three rows: the group header and the two external apps; the app not on external storage
		// is not listed.
		assertEquals(3, list.getCount());
		layout(list);
		assertEquals("已安装到SD卡的程序（2）",
				((TextView) list.getChildAt(0).findViewById(R.id.group_list_item_text)).getText().toString());

		// Tapping row 1 ticks only that app.
		list.performItemClick(null, 1, 0);
		layout(list);
		assertTrue(list.getChildAt(1).findViewById(R.id.item_check_app_checked).isSelected());
		assertFalse(list.getChildAt(2).findViewById(R.id.item_check_app_checked).isSelected());
		// Tapping the header at position 0 selects all: both app rows and the header's own tick.
		list.performItemClick(null, 0, 0);
		layout(list);
		assertTrue(list.getChildAt(2).findViewById(R.id.item_check_app_checked).isSelected());
		assertTrue(list.getChildAt(0).findViewById(R.id.tag_check_app_checked).isSelected());
		// row 1, ticked before 全选, unticks with one tap
		list.performItemClick(null, 1, 0);
		layout(list);
		assertFalse(list.getChildAt(1).findViewById(R.id.item_check_app_checked).isSelected());
		assertFalse(list.getChildAt(0).findViewById(R.id.tag_check_app_checked).isSelected());
		// After the untick above the header shows unselected, so the first tap selects all again
		// and the second clears all, leaving row 2 unticked.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 0, 0);
		layout(list);
		assertFalse(list.getChildAt(2).findViewById(R.id.item_check_app_checked).isSelected());

		// a tap on the header floating over the rows selects all, as on the header in place
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(60, MeasureSpec.EXACTLY));
		list.setSelection(1);
		list.layout(0, 0, 480, 60);
		list.draw(new Canvas(Bitmap.createBitmap(480, 60, Bitmap.Config.ARGB_8888)));
		touch(list, MotionEvent.ACTION_DOWN, 100, 5);
		touch(list, MotionEvent.ACTION_UP, 100, 5);
		// The result is read from the adapter's select-all flag.
		assertTrue(((ManageSDCardAdapter) list.getAdapter()).isSelectAll());
	}

	@Test
	public void moduleNoticeBroadcastOpensItsModule() throws Exception {
		AppUpdateNotification.showNotify(app, "01100");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The module notice is expected under notification id 0.
		PendingIntent tap = shadowOf(nm).getNotification(0).contentIntent;
		tap.send();
		// Idling the main looper lets the broadcast fired by the PendingIntent reach its receiver,
		// which starts the manage screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent opened = next();
		assertEquals(ManageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("01100", opened.getStringExtra("from_module"));
	}
}
