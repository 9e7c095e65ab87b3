/*
 * Mutable record of one download, stored as a row of NewDbHelper's download table.
 */
package com.brariria.android.model;

public class AppDownloader {
	public String packageKey;
	public String packageName;
	public int versionCode;
	public String appName;
	public String packageUrl;
	public String filePath;
	public String resType;
	/**
	 * Percent as text, starting at "0".
	 */
	public String progress = "0";
	/**
	 * Holds one of ApplicationDownloadTask's STATE_ values; it is 0 until a task sets it.
	 */
	public int state;
	public String fromModule;
}
