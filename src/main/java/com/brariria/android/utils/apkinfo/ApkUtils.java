/*
 * Starts other apps from a plain Context: one hands an APK file to the system installer through a
 * VIEW intent with the package-archive MIME type, the other launches an installed package through
 * its launcher intent.
 */
package com.brariria.android.utils.apkinfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ApkUtils {

	/** 弹出系统安装界面 */
	public static void installPackage(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		// NEW_TASK lets a non-activity context, such as the application, start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 打开已安装的应用 */
	public static void openInstalledPackage(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package that is not installed or has no launcher activity yields null, and the call
		// then does nothing.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
