/*
 * For each start command, a new thread sends the installed packages to the update check and stores
 * the resulting map in DataCache. It then posts to the main thread to show the update notification
 * and stop this start id. On AppException it stops without notifying.
 */
package com.brariria.android.update.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.brariria.android.cache.DataCache;
import com.brariria.android.cms.util.AppUpdateNotification;
import com.brariria.android.exception.AppException;
import com.brariria.android.request.CollectResource;

/**
 * 把已安装的包提交到更新检查，填入DataCache并提示更新，然后停止
 */
public class UpdateMarketService extends Service {
	/**
	 * Created as the service instance is built on the main thread, so posted runnables run there.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread() {
			public void run() {
				try {
					DataCache.setAllAppUpdate(new CollectResource(UpdateMarketService.this)
							.checkUpdate(getPackageManager().getInstalledPackages(0)));
					mHandler.post(new Runnable() {
						public void run() {
							AppUpdateNotification.showNotify(UpdateMarketService.this);
							// stopSelf(startId) stops the service only if no newer start command
							// has arrived since.
							stopSelf(startId);
						}
					});
				} catch (AppException e) {
					stopSelf(startId);
				}
			}
		}.start();
		// Not restarted if the process is killed while the check is running.
		return START_NOT_STICKY;
	}
}
