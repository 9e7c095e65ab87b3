/*
 * Adds two kinds of records through CacheDataManage: the time spent in a module, and an app_close
 * record followed at once by saving the log.
 */
package com.brariria.android.utils;

import android.content.Context;

import com.brariria.android.log.api.CacheDataManage;

public class MarketLogUtil {

	/** 记录在模块中停留的时间 */
	public static void userEvent(Context context, String module, long start, long end) {
		// The stored value is end minus start, in the callers' unit; start 1000 and end 4500 give
		// 3500.
		CacheDataManage.getInstance(context).addRecord("user_event", module, end - start);
	}

	public static void saveAppCloseLog(Context context) {
		CacheDataManage manage = CacheDataManage.getInstance(context);
		manage.addRecord("app_close");
		// Saving after adding puts the close record in what gets written.
		manage.saveLog();
	}
}
