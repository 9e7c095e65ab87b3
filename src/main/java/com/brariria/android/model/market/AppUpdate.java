package com.brariria.android.model.market;

/**
 * One update entry from checkUpdate, where it is keyed by packageName.
 */
public class AppUpdate {
	public String name;
	public String packageName;
	public int versionCode;
}
