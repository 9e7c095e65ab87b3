/*
 * Tests the update notice. Installed package versions are faked in the package manager, and
 * UpdateMarketService is started to check them with MarketServer, which lists a package only when
 * its catalog versionCode is higher than the installed one. AppUpdateNotification then posts,
 * holds back or cancels one summary notification. checkUpdates waits until DataCache holds the 4
 * expected updates before it returns the notification manager.
 */
package com.brariria.android.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.brariria.android.cache.DataCache;
import com.brariria.android.cms.util.AppUpdateNotification;
import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.manager.SharedStoreManager;
import com.brariria.android.sharedstore.SharedStore;
import com.brariria.android.update.service.UpdateMarketService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UpdateNoticeTest extends MarketTestCase {

	private void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private NotificationManager checkUpdates() {
		Robolectric.buildService(UpdateMarketService.class).create().startCommand(0, 1);
		waitFor(() -> DataCache.getAllAppUpdate().size() == 4);
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void olderInstalledPackagesGiveOneNoticeThatCancels() {
		install("com.demo.weather", 1);
		install("com.demo.music", 2);
		install("com.demo.chess", 3);
		install("com.demo.maps", 4);
		// Calendar, installed at version 99, is not counted among the updates; only the four older
		// packages are.
		install("com.demo.calendar", 99);
		UIUtils.initSetting(app);
		NotificationManager nm = checkUpdates();
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification notice = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("4个应用可以更新", notice.extras.getString(Notification.EXTRA_TITLE));
		String text = notice.extras.getString(Notification.EXTRA_TEXT);
		assertTrue(text, text.endsWith("等4个应用有新版本"));
		// Splitting the text on commas gives 3 parts even though 4 apps have updates, so the text
		// names only some of them before the total.
		assertEquals(text, 3, text.split(",").length);

		// dismissed: not posted again within a day, posted once a day has passed (the platform's
		// Notification takes Robolectric's clock, the app the real one: set the time it was made)
		nm.cancel(AppUpdateNotification.APPUPDATE_NOTIFICATION);
		// showNotify checks this time: a notice made just now blocks a repost, and moving it back
		// 25 hours (90,000,000 ms), more than a day, lets it post again.
		notice.when = System.currentTimeMillis();
		AppUpdateNotification.showNotify(app);
		assertEquals(0, shadowOf(nm).size());
		notice.when -= 1000L * 60 * 60 * 25;
		AppUpdateNotification.showNotify(app);
		assertEquals(1, shadowOf(nm).size());
		AppUpdateNotification.cancelNotify(app);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void remindOffPostsNoNotice() {
		install("com.demo.weather", 1);
		install("com.demo.music", 2);
		install("com.demo.chess", 3);
		install("com.demo.maps", 4);
		UIUtils.initSetting(app);
		SharedStore store = SharedStoreManager.getSettingSharedStore(app);
		// With remind_update_key false, the service still fetches the updates but no notice is
		// posted. The looper idle lets anything the service queued run before the notifications
		// are counted.
		store.putBoolean("remind_update_key", false);
		store.commit();
		NotificationManager nm = checkUpdates();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).size());
	}
}
