/*
 * Gives out a SharedStore over the "market_setting" preferences file, where CollectResource reads
 * its server address.
 */
package com.brariria.android.manager;

import android.content.Context;

import com.brariria.android.sharedstore.SharedStore;

public class SharedStoreManager {
	public static final String SETTING_STORE = "market_setting";

	public static SharedStore getSettingSharedStore(Context context) {
		// Each call creates a new SharedStore with its own pending editor, so puts must be
		// committed through the same instance that made them.
		return new SharedStore(context.getApplicationContext(), SETTING_STORE);
	}
}
