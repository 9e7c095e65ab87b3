/*
 * Two static helpers for app setup: one reads a boolean meta-data entry from the application
 * element of the manifest, the other broadcasts a launcher request to place a home-screen shortcut
 * that starts a given activity.
 */
package com.brariria.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppUtilities {

	/** 读取manifest中application的meta-data布尔值，缺省为false */
	public static boolean getBooleanFromManifest(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// A missing meta-data Bundle and a missing key both give false, as does a failed
			// package lookup below.
			return meta != null && meta.getBoolean(key, false);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 在桌面创建快捷方式 */
	public static void createShortcut(Context context, Class<?> cls, String name, int iconRes) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		// The component is set explicitly, so the shortcut opens cls in this package and no other
		// launcher activity.
		launch.setClassName(context, cls.getName());
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// False asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, iconRes));
		// The request goes out as a broadcast, so nothing is returned and no error reaches the
		// caller.
		context.sendBroadcast(shortcut);
	}
}
