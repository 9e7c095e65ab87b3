/*
 * Static helpers that each add one record to the CacheDataManage buffer; nothing reaches the log
 * file until saveLog is called. The records start with the event names "install", "install_screen"
 * and "show_banner".
 */
package com.brariria.android.log.api;

import android.content.Context;

import com.brariria.android.log.db.ResAdModel;

/** 用户行为事件，每次调用记一条 */
public class MobEvent {

	public static void storeInstallInfo(Context context, String packageName, boolean auto) {
		CacheDataManage.getInstance(context).addRecord("install", packageName, auto);
	}

	public static void popInstallScreenByUser(Context context, String packageName,
			int versionCode, String url, String resType) {
		CacheDataManage.getInstance(context).addRecord("install_screen", packageName,
				versionCode, url, resType);
	}

	public static void showBanner(Context context, ResAdModel ad) {
		// Fields are written in this order, and a null field appears as "null".
		CacheDataManage.getInstance(context).addRecord("show_banner", ad.packageUrl, ad.sid,
				ad.cid, ad.fromModule);
	}
}
