/*
 * Keeps one process-wide SQLite database with two tables: joined activities keyed by id, and
 * downloads keyed by packageKey. Both save methods insert with replace on conflict, so saving an
 * existing key overwrites the whole row instead of failing. Reads map cursor columns by position,
 * so the column arrays must stay in the same order as the field assignments in getJoinedActivities
 * and queryDownloaders. The public data methods are synchronized on the single instance, so calls
 * from download threads and the UI run one at a time.
 */
package com.brariria.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brariria.android.model.AppDownloader;
import com.brariria.android.model.market.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 市场数据库：已参加的活动与下载记录
 */
public class NewDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "market.db";
	private static final String TABLE_ACTIVITY = "joined_activity";
	private static final String TABLE_DOWNLOAD = "download";
	/**
	 * getJoinedActivities reads index 0 as id through index 6 as price, so reordering this array
	 * shifts every field.
	 */
	private static final String[] ACTIVITY_COLUMNS = { "id", "name", "subtitle", "iconUrl",
			"activityTime", "originalPrice", "price" };
	/**
	 * queryDownloaders reads indexes 0 to 9 in this order; versionCode (2) and state (8) are read
	 * as ints, the rest as strings.
	 */
	private static final String[] DOWNLOAD_COLUMNS = { "packageKey", "packageName",
			"versionCode", "appName", "packageUrl", "filePath", "resType", "progress", "state",
			"fromModule" };
	private static NewDbHelper instance;

	private NewDbHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	/**
	 * Holds the application context so the singleton does not keep an activity alive; only the
	 * first caller's context is used.
	 */
	public static synchronized NewDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NewDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet; prices are stored as TEXT, and the
		// download table keeps progress as TEXT and state as INTEGER.
		db.execSQL("CREATE TABLE " + TABLE_ACTIVITY + " (id TEXT PRIMARY KEY, name TEXT, "
				+ "subtitle TEXT, iconUrl TEXT, activityTime TEXT, originalPrice TEXT, price TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " (packageKey TEXT PRIMARY KEY, "
				+ "packageName TEXT, versionCode INTEGER, appName TEXT, packageUrl TEXT, "
				+ "filePath TEXT, resType TEXT, progress TEXT, state INTEGER, fromModule TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void insertActivity(ActivityInfo a) {
		ContentValues v = new ContentValues();
		// id is the primary key, so inserting an activity whose id is already stored replaces that
		// row.
		v.put("id", a.id);
		v.put("name", a.name);
		v.put("subtitle", a.subtitle);
		v.put("iconUrl", a.iconUrl);
		v.put("activityTime", a.activityTime);
		v.put("originalPrice", a.originalPrice);
		v.put("price", a.price);
		getWritableDatabase().insertWithOnConflict(TABLE_ACTIVITY, null, v,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized List<ActivityInfo> getJoinedActivities() {
		List<ActivityInfo> list = new ArrayList<ActivityInfo>();
		// No selection and no ordering, so every stored activity is returned in the order SQLite
		// yields them.
		Cursor c = getReadableDatabase().query(TABLE_ACTIVITY, ACTIVITY_COLUMNS, null, null,
				null, null, null);
		while (c.moveToNext()) {
			ActivityInfo a = new ActivityInfo();
			a.id = c.getString(0);
			a.name = c.getString(1);
			a.subtitle = c.getString(2);
			a.iconUrl = c.getString(3);
			a.activityTime = c.getString(4);
			a.originalPrice = c.getString(5);
			a.price = c.getString(6);
			list.add(a);
		}
		c.close();
		return list;
	}

	public synchronized void deleteActivity(String id) {
		// Deleting an id that is not stored affects no rows and raises no error.
		getWritableDatabase().delete(TABLE_ACTIVITY, "id = ?", new String[] { id });
	}

	public synchronized void saveDownloader(AppDownloader d) {
		ContentValues v = new ContentValues();
		v.put("packageKey", d.packageKey);
		v.put("packageName", d.packageName);
		v.put("versionCode", d.versionCode);
		v.put("appName", d.appName);
		v.put("packageUrl", d.packageUrl);
		v.put("filePath", d.filePath);
		v.put("resType", d.resType);
		// Progress is kept as text such as "42", matching what ApplicationDownloadTask saves.
		v.put("progress", d.progress);
		v.put("state", d.state);
		v.put("fromModule", d.fromModule);
		// Replace on conflict means the latest save for a packageKey wins; ApplicationDownloadTask
		// saves the same record many times as a download runs.
		getWritableDatabase().insertWithOnConflict(TABLE_DOWNLOAD, null, v,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized AppDownloader getDownloader(String packageKey) {
		List<AppDownloader> list = queryDownloaders("packageKey = ?", new String[] { packageKey });
		// packageKey is the primary key, so at most one row matches; returns null when none does.
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized List<AppDownloader> getDownloadersByPackage(String packageName) {
		// Several versions of one package can each have a row, for example keys "com.x12" and
		// "com.x13" both match packageName "com.x".
		return queryDownloaders("packageName = ?", new String[] { packageName });
	}

	/**
	 * Shared by both lookups; the where clause uses "?" placeholders filled from args.
	 */
	private List<AppDownloader> queryDownloaders(String where, String[] args) {
		List<AppDownloader> list = new ArrayList<AppDownloader>();
		Cursor c = getReadableDatabase().query(TABLE_DOWNLOAD, DOWNLOAD_COLUMNS, where, args,
				null, null, null);
		while (c.moveToNext()) {
			AppDownloader d = new AppDownloader();
			d.packageKey = c.getString(0);
			d.packageName = c.getString(1);
			d.versionCode = c.getInt(2);
			d.appName = c.getString(3);
			d.packageUrl = c.getString(4);
			d.filePath = c.getString(5);
			d.resType = c.getString(6);
			d.progress = c.getString(7);
			d.state = c.getInt(8);
			d.fromModule = c.getString(9);
			list.add(d);
		}
		c.close();
		return list;
	}

	public synchronized void deleteDownloader(String packageKey) {
		getWritableDatabase().delete(TABLE_DOWNLOAD, "packageKey = ?", new String[] { packageKey });
	}
}
