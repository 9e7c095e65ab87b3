/*
 * Robolectric test of UIUtils.closeApplication called from a topic screen while a slowed download
 * runs and an activity id is cached. It waits until the screen finishes and the log file exists,
 * then checks the downloader's stored state, that the cached id is gone, that the log holds
 * app_close and that the last broadcast asks the launcher for a shortcut to the login-and-register
 * activity.
 */
package com.brariria.android.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brariria.android.cache.DataCache;
import com.brariria.android.cms.activity.MarketLoginAndRegisterActivity;
import com.brariria.android.cms.activity.TopicDetailActivity;
import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.log.api.CacheDataManage;
import com.brariria.android.manager.DownloadManager;
import com.brariria.android.model.market.Resource;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class CloseApplicationTest extends MarketTestCase {

	@Test
	public void closeStopsDownloadsClearsCacheFinishesScreensAndSavesLog() throws Exception {
		TopicDetailActivity screen = start(TopicDetailActivity.class,
				new Intent(app, TopicDetailActivity.class).putExtra("module_extra", "t2"));
		Resource resource = new Resource();
		resource.packageName = "com.demo.match";
		resource.versionCode = 16;
		resource.packageKey = "com.demo.match16";
		resource.packageUrl = server.url() + "package/com.demo.match16.apk";
		// The delay keeps the download running when the app is closed.
		server.packageChunkDelayMillis = 200;
		DownloadManager.getInstance(app).downloadResource(resource, "06110");
		DataCache.getInstance().addJoinedActivity("a1");

		UIUtils.closeApplication(screen);
		File log = new File(app.getFilesDir(), CacheDataManage.LOG_FILE);
		// Finishing the screen and writing the log are awaited together rather than asserted at
		// once.
		waitFor(() -> screen.isFinishing() && log.exists());
		// The download cut off by closing is left with state 3 in the database.
		assertEquals(3, DownloadManager.getInstance(app).getAppDownloaderInDb("com.demo.match16").state);
		assertTrue(!DataCache.getInstance().hasJoinedActivity("a1"));
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("app_close"));
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast is checked, since others may come before it.
		Intent shortcut = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		// The shortcut's launch intent names the activity the shortcut will open, as
		// AppUtilities.createShortcut builds it.
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MarketLoginAndRegisterActivity.class.getName(), launch.getComponent().getClassName());
	}
}
