/*
 * Wraps one private SharedPreferences file. Puts go into a single editor created on first use,
 * which commit writes synchronously and then drops. Reads go straight to the preferences, so they
 * do not see puts that have not been committed.
 */
package com.brariria.android.sharedstore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 封装一个SharedPreferences文件，写入在commit后保存
 */
public class SharedStore {
	private final SharedPreferences mPreferences;
	/**
	 * Null until the first put or commit, and reset to null by commit.
	 */
	private SharedPreferences.Editor mEditor;

	public SharedStore(Context context, String name) {
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor editor() {
		if (mEditor == null) {
			mEditor = mPreferences.edit();
		}
		return mEditor;
	}

	public void putBoolean(String key, boolean value) {
		editor().putBoolean(key, value);
	}

	public void putString(String key, String value) {
		editor().putString(key, value);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public boolean commit() {
		// With nothing pending this creates an editor and commits it empty, returning its result.
		boolean saved = editor().commit();
		mEditor = null;
		return saved;
	}
}
