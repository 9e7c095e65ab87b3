/*
 * Process-wide owner of running downloads. mTasks maps each packageKey to its live
 * ApplicationDownloadTask. Starting a download puts a task in the map and runs it on a new thread,
 * which removes its own entry when run returns. pause, deleteTask and removeAllTask take entries
 * out and stop their tasks. Every change to the map happens under the manager's lock, so a key has
 * at most one live task.
 */
package com.brariria.android.manager;

import android.content.Context;

import com.brariria.android.database.NewDbHelper;
import com.brariria.android.model.AppDownloader;
import com.brariria.android.model.market.Resource;
import com.brariria.android.task.ApplicationDownloadTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 管理下载任务：开始、暂停、删除，记录存于NewDbHelper
 */
public class DownloadManager {
	private static DownloadManager instance;
	private final Context mContext;
	private final NewDbHelper mDb;
	/**
	 * Guarded by this; an entry means its thread is running or about to start.
	 */
	private final Map<String, ApplicationDownloadTask> mTasks = new HashMap<String, ApplicationDownloadTask>();

	private DownloadManager(Context context) {
		mContext = context.getApplicationContext();
		mDb = NewDbHelper.getInstance(mContext);
	}

	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}
		return instance;
	}

	public void downloadResource(Resource resource, String fromModule) {
		AppDownloader d = new AppDownloader();
		// packageKey is copied as is; CollectResource.parse fills it as packageName plus
		// versionCode when the server omits it.
		d.packageKey = resource.packageKey;
		d.packageName = resource.packageName;
		d.versionCode = resource.versionCode;
		d.appName = resource.appName;
		d.packageUrl = resource.packageUrl;
		d.resType = resource.categoryType;
		d.fromModule = fromModule;
		addDownloadTask(d);
	}

	/** 开始下载；同一包已在下载时不重复开始，暂停后再调用即继续 */
	public synchronized void addDownloadTask(AppDownloader downloader) {
		// A key already in the map means a task is running, so a second call is ignored. After
		// pause the entry is gone, so calling again starts a new task that requests the whole file
		// and overwrites it.
		if (downloader == null || mTasks.containsKey(downloader.packageKey)) {
			return;
		}
		// The path comes only from the key, e.g. files/download/com.x12.apk, so old and new tasks
		// for one key share a file; ApplicationDownloadTask.open refuses to open it once its task
		// is stopped.
		downloader.filePath = new File(mContext.getFilesDir(), "download/"
				+ downloader.packageKey + ".apk").getAbsolutePath();
		final String key = downloader.packageKey;
		// Constructing the task already saves the record as downloading.
		final ApplicationDownloadTask task = new ApplicationDownloadTask(mContext, downloader);
		mTasks.put(key, task);
		new Thread() {
			public void run() {
				task.run();
				synchronized (DownloadManager.this) {
					// Removes the entry only if it still holds this task; after a pause and
					// restart the key may hold a newer task, which must stay.
					if (mTasks.get(key) == task) {
						mTasks.remove(key);
					}
				}
			}
		}.start();
	}

	public synchronized void pause(String packageKey) {
		// Removing first frees the key, so addDownloadTask can start a fresh task right away.
		ApplicationDownloadTask task = mTasks.remove(packageKey);
		if (task != null) {
			task.stop(false);
			return;
		}
		// 进程重启后留下的下载中记录没有任务，直接记为暂停
		AppDownloader d = mDb.getDownloader(packageKey);
		// Only rows still marked downloading become paused; downloaded or already paused rows are
		// left as they are.
		if (d != null && d.state == ApplicationDownloadTask.STATE_DOWNLOADING) {
			d.state = ApplicationDownloadTask.STATE_PAUSED;
			mDb.saveDownloader(d);
		}
	}

	public AppDownloader getAppDownloaderInDb(String packageKey) {
		return mDb.getDownloader(packageKey);
	}

	/** 停止下载，删除记录与文件 */
	public synchronized void deleteTask(String packageName, int versionCode) {
		// Rebuilds the key as packageName + versionCode, so it finds only records keyed that way.
		String key = packageName + versionCode;
		ApplicationDownloadTask task = mTasks.remove(key);
		if (task != null) {
			// stop(true) skips saving, so the stopped task cannot write the record back after it
			// is deleted below.
			task.stop(true);
		}
		AppDownloader d = mDb.getDownloader(key);
		if (d != null && d.filePath != null) {
			new File(d.filePath).delete();
		}
		mDb.deleteDownloader(key);
	}

	/** 停止所有正在进行的下载 */
	public synchronized void removeAllTask() {
		// Each stopped task saves its record as paused; clearing the map lets a later
		// addDownloadTask start them again.
		for (ApplicationDownloadTask task : mTasks.values()) {
			task.stop(false);
		}
		mTasks.clear();
	}
}
