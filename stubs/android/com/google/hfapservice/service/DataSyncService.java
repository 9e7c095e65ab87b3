/*
 * Stand-in for a third-party SDK's data sync service, which is not available here. The market
 * only stops this service on a full exit, so a plain Service that does nothing is enough.
 */
package com.google.hfapservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DataSyncService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
