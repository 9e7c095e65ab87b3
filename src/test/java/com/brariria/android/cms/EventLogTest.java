/*
 * Robolectric test that installing an APK through UIUtils.installApk starts the package-archive
 * VIEW intent and records events, and that saveAppCloseLog writes them to the log file. The file
 * is read as UTF-8 and searched for tab-separated records: install with the package and false,
 * install_screen with package, version code, URL and resource type, and app_close.
 */
package com.brariria.android.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.log.api.CacheDataManage;
import com.brariria.android.model.AppDownloader;
import com.brariria.android.utils.MarketLogUtil;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class EventLogTest extends MarketTestCase {

	@Test
	public void installAndCloseAreSavedToTheLogFile() throws Exception {
		AppDownloader downloader = new AppDownloader();
		downloader.packageName = "com.demo.weather";
		downloader.versionCode = 11;
		// The path only names a file; nothing is written there, as only the started intent and the
		// log are checked.
		downloader.filePath = new File(app.getFilesDir(), "w.apk").getPath();
		downloader.packageUrl = "http://127.0.0.1/w.apk";
		downloader.resType = "007001";
		UIUtils.installApk(app, downloader);
		Intent install = next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());

		MarketLogUtil.saveAppCloseLog(app);
		// The file is read after saveAppCloseLog, whose saveLog call writes the records.
		String log = new String(Files.readAllBytes(new File(app.getFilesDir(),
				CacheDataManage.LOG_FILE).toPath()), StandardCharsets.UTF_8);
		// Each match begins at a tab, so whatever precedes the event name on a line is not
		// checked; passing log as the message prints the whole file on failure.
		assertTrue(log, log.contains("\tinstall\tcom.demo.weather\tfalse"));
		assertTrue(log, log.contains("\tinstall_screen\tcom.demo.weather\t11\thttp://127.0.0.1/w.apk\t007001"));
		assertTrue(log, log.contains("\tapp_close"));
	}
}
