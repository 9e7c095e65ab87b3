/*
 * Builds an AppDownloader from a ResourceDetail, copying identity, name, URL and category and
 * tagging the record with the module it came from.
 */
package com.brariria.android.manager;

import android.content.Context;

import com.brariria.android.model.AppDownloader;
import com.brariria.android.model.market.ResourceDetail;

public class AppDownloadConvert {

	public static AppDownloader convertResourceDetail2Downloader(Context context,
			ResourceDetail detail, String fromModule) {
		AppDownloader d = new AppDownloader();
		// The key is the package name followed directly by the version code, e.g. "com.x" and 12
		// give "com.x12", which matches the key DownloadManager.deleteTask builds.
		d.packageKey = detail.packageName + detail.versionCode;
		d.packageName = detail.packageName;
		d.versionCode = detail.versionCode;
		d.appName = detail.appName;
		d.packageUrl = detail.packageUrl;
		// categoryType is stored as resType.
		d.resType = detail.categoryType;
		d.fromModule = fromModule;
		return d;
	}
}
