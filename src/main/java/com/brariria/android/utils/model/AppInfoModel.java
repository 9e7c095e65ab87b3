/*
 * Plain holder for an app's name, version name, package size and icon, with public fields and no
 * behavior.
 */
package com.brariria.android.utils.model;

import android.graphics.drawable.Drawable;

public class AppInfoModel {
	public String appName;
	public String versionName;
	public long apkSize;
	public Drawable appIcon;
}
