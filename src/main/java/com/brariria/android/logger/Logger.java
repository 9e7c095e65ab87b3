/*
 * Thin wrapper that passes warnings straight to android.util.Log.w.
 */
package com.brariria.android.logger;

import android.util.Log;

public class Logger {
	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
