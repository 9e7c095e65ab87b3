/*
 * Downloads one package URL into the downloader's filePath on whichever thread calls run. As it
 * goes it saves state and percent to NewDbHelper and posts start, progress, success or error to
 * DOWNLOAD_LISTENER on the main thread. stop sets a flag under the task's lock, and save and open
 * check it under the same lock, so once stop returns, no later save overwrites the paused or
 * deleted record and no new file stream is opened. The read loop checks the flag between chunks
 * and returns without reporting.
 */
package com.brariria.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brariria.android.database.NewDbHelper;
import com.brariria.android.model.AppDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个应用包到files目录，随进度把进度与状态存入NewDbHelper，并在主线程通知DOWNLOAD_LISTENER
 */
public class ApplicationDownloadTask implements Runnable {
	/** 状态值与ResourceDownloadState一致：4 下载中，3 暂停，1 已下载 */
	public static final int STATE_DOWNLOADED = 1;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_DOWNLOADING = 4;

	/** 当前界面的下载监听，界面可见时设置 */
	public static DownloadListener DOWNLOAD_LISTENER;

	public interface DownloadListener {
		void onStart(Message msg);

		void onProgressUpdate(Message msg, int percent);

		void onSuccess(Message msg);

		void onError(Message msg);
	}

	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whatever thread runs
	 * the task.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final NewDbHelper mDb;
	private final AppDownloader mDownloader;
	/**
	 * volatile so the read loop sees a stop without taking the lock.
	 */
	private volatile boolean mStopped;

	public ApplicationDownloadTask(Context context, AppDownloader downloader) {
		mDb = NewDbHelper.getInstance(context);
		mDownloader = downloader;
		// The record is marked downloading and saved as soon as the task is built, before run
		// starts.
		downloader.state = STATE_DOWNLOADING;
		mDb.saveDownloader(downloader);
	}

	/** 停止下载；delete为true时不再保存记录，文件由调用者删除 */
	public synchronized void stop(boolean delete) {
		mStopped = true;
		// A paused task writes its last progress with STATE_PAUSED; a deleted one writes nothing.
		if (!delete) {
			mDownloader.state = STATE_PAUSED;
			mDb.saveDownloader(mDownloader);
		}
	}

	private synchronized boolean save(int state, String progress) {
		// Returns false after stop, and callers then skip posting, so nothing is reported after a
		// pause or delete.
		if (mStopped) {
			return false;
		}
		mDownloader.state = state;
		mDownloader.progress = progress;
		mDb.saveDownloader(mDownloader);
		return true;
	}

	/** 已停止的任务不再打开文件：同一包的新任务可能正在写它 */
	private synchronized OutputStream open(File file) throws IOException {
		return mStopped ? null : new FileOutputStream(file);
	}

	@Override
	public void run() {
		// Start is posted before any I/O, without checking the stop flag.
		post(0, 0);
		File file = new File(mDownloader.filePath);
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(mDownloader.packageUrl)
					.openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength returns -1 when the size is unknown; percent then stays 0 and only
			// the final 100 is saved.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = open(file);
			// Stopped while connecting, so the file is left untouched for any newer task.
			if (out == null) {
				in.close();
				return;
			}
			byte[] buffer = new byte[8192];
			long done = 0;
			int percent = 0;
			int n;
			try {
				while ((n = in.read(buffer)) != -1) {
					if (mStopped) {
						// Returning runs the finally block to close both streams and skips the
						// final save, so the record stays as stop left it.
						return;
					}
					out.write(buffer, 0, n);
					done += n;
					// E.g. 3,000 of 10,000 bytes gives 30. A value is saved and posted only when
					// it changes and is below 100, so completion alone writes 100.
					int now = total > 0 ? (int) (done * 100 / total) : 0;
					if (now != percent && now < 100) {
						percent = now;
						if (save(STATE_DOWNLOADING, String.valueOf(percent))) {
							post(1, percent);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (save(STATE_DOWNLOADED, "100")) {
				post(2, 100);
			}
		} catch (IOException e) {
			// An I/O failure saves the record as paused with the last saved percent and posts code
			// 3, which reaches onError.
			if (save(STATE_PAUSED, mDownloader.progress)) {
				post(3, 0);
			}
		}
	}

	/**
	 * Codes are 0 start, 1 progress, 2 success and anything else error, with msg.obj set to the
	 * packageKey. The listener is read when the runnable runs, not when it is posted, so a
	 * listener set in between still receives the event.
	 */
	private void post(final int what, final int percent) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				DownloadListener listener = DOWNLOAD_LISTENER;
				if (listener == null) {
					return;
				}
				Message msg = Message.obtain();
				msg.what = what;
				msg.obj = mDownloader.packageKey;
				if (what == 0) {
					listener.onStart(msg);
				} else if (what == 1) {
					listener.onProgressUpdate(msg, percent);
				} else if (what == 2) {
					listener.onSuccess(msg);
				} else {
					listener.onError(msg);
				}
			}
		});
	}
}
