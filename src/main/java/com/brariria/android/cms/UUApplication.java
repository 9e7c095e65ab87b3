/*
 * Application class that keeps a static list of open activities. The base activities add and
 * remove themselves, so closeAllActivity can finish every one of them.
 */
package com.brariria.android.cms;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 市场的Application：记录打开的界面，退出时全部关闭
 */
public class UUApplication extends Application {
	private static final List<Activity> ACTIVITIES = new ArrayList<Activity>();

	public static synchronized void addActivity(Activity activity) {
		ACTIVITIES.add(activity);
	}

	public static synchronized void removeActivity(Activity activity) {
		ACTIVITIES.remove(activity);
	}

	/** 可在任意线程调用，界面在主线程关闭 */
	public static void closeAllActivity() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<Activity> open;
				synchronized (UUApplication.class) {
					// The copy is taken under the same class lock that the static synchronized
					// methods use. The loop therefore never walks the live list, which
					// removeActivity changes as finished activities are destroyed.
					open = new ArrayList<Activity>(ACTIVITIES);
				}
				for (Activity activity : open) {
					activity.finish();
				}
			}
		});
	}
}
