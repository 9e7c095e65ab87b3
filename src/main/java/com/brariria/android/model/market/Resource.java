package com.brariria.android.model.market;

/**
 * List entry from the server. When the response has no packageKey, CollectResource.parse fills it
 * with packageName followed by versionCode, and DownloadManager.downloadResource copies it into an
 * AppDownloader.
 */
public class Resource {
	public String resId;
	public String packageName;
	public int versionCode;
	public String versionName;
	public String packageKey;
	public String appName;
	public String size;
	public String subTitle;
	public String iconUrl;
	public String categoryType;
	public String downloadNumber;
	public String recommendType;
	public String updateDate;
	public String packageUrl;
}
