/*
 * Opens a screen when its broadcast arrives, using the intent's module_code and from_module extras
 * and no extra bundle. Because a receiver's context is not an Activity, PageAction adds
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.brariria.android.cms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brariria.android.cms.util.PageAction;

/** 通知栏消息的点击：打开intent中module_code的界面 */
public class AppUpdateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PageAction.goActivityByModuleCodeWithBundle(context, intent.getStringExtra("module_code"),
				intent.getStringExtra("from_module"), null);
	}
}
