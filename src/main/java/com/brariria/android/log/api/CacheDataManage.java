/*
 * Buffers event lines in memory and appends them to market_event.log in the app's files directory
 * when saveLog runs. The buffer is cleared only after a successful write, so a failed save keeps
 * every record for the next attempt. One instance serves the whole process.
 */
package com.brariria.android.log.api;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存事件记录，saveLog时追加到应用files目录下的日志文件
 */
public class CacheDataManage {
	public static final String LOG_FILE = "market_event.log";
	private static CacheDataManage instance;
	private final Context mContext;
	private final List<String> records = new ArrayList<String>();

	private CacheDataManage(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized CacheDataManage getInstance(Context context) {
		if (instance == null) {
			instance = new CacheDataManage(context);
		}
		return instance;
	}

	/**
	 * Each record is one tab-separated line: current time in milliseconds, the event name, then
	 * each value through String.valueOf, for example "<millis>\tinstall\tcom.x\ttrue".
	 */
	public synchronized void addRecord(String event, Object... values) {
		StringBuilder sb = new StringBuilder().append(System.currentTimeMillis()).append('\t')
				.append(event);
		for (Object v : values) {
			sb.append('\t').append(v);
		}
		records.add(sb.toString());
	}

	public synchronized void saveLog() {
		// With no buffered records the file is not opened at all.
		if (records.isEmpty()) {
			return;
		}
		try {
			// The second argument opens the file in append mode, so earlier saves stay in the
			// file.
			FileWriter writer = new FileWriter(new File(mContext.getFilesDir(), LOG_FILE), true);
			for (String record : records) {
				writer.write(record + "\n");
			}
			writer.close();
			records.clear();
		} catch (IOException e) {
			// 保留记录，下次再保存
		}
	}
}
