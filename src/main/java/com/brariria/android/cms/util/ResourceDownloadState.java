/*
 * Computes one state code for a package and version. It checks the installed package first, then
 * the download record in the database keyed by package name plus version code.
 */
package com.brariria.android.cms.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brariria.android.database.NewDbHelper;
import com.brariria.android.model.AppDownloader;
import com.brariria.android.task.ApplicationDownloadTask;

import java.io.File;

/**
 * 资源的下载状态：5 已安装（同版本或更新），8 已安装旧版本且未下载新版本，4 下载中，3 暂停，
 * 1 已下载，6 以上都不是。7 安装中只用于显示。
 */
public class ResourceDownloadState {

	public static int getState(Context context, String packageName, int versionCode) {
		PackageInfo installed = null;
		try {
			installed = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// An installed version equal to or newer than the requested one gives 5, whatever the
		// download record says.
		if (installed != null && installed.versionCode >= versionCode) {
			return 5;
		}
		int state = 6;
		// The key is a plain concatenation; for example, package "pkg" with version 12 gives
		// "pkg12".
		AppDownloader d = NewDbHelper.getInstance(context).getDownloader(packageName + versionCode);
		if (d != null) {
			if (d.state == ApplicationDownloadTask.STATE_DOWNLOADING) {
				state = 4;
			} else if (d.state == ApplicationDownloadTask.STATE_PAUSED) {
				state = 3;
			} else if (d.state == ApplicationDownloadTask.STATE_DOWNLOADED && d.filePath != null
					&& new File(d.filePath).exists()) {
				state = 1;
			}
		}
		// With no usable download but an older version installed, the result is 8. For example,
		// installed version 3 and requested 5 with no record gives 8.
		return state == 6 && installed != null ? 8 : state;
	}
}
