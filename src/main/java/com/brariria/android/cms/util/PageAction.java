/*
 * Maps module codes to screens and starts them. The static MODULES table links each code to an
 * activity class. The two detail helpers build a bundle with module_extra and call
 * goActivityByModuleCodeWithBundle. That method looks up the class, copies the bundle into the
 * intent and adds module_code and from_module.
 */
package com.brariria.android.cms.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brariria.android.cms.activity.ActivityDetailActivity;
import com.brariria.android.cms.activity.HomeActivity;
import com.brariria.android.cms.activity.InstallMustActivity;
import com.brariria.android.cms.activity.ManageActivity;
import com.brariria.android.cms.activity.PostCommentActivity;
import com.brariria.android.cms.activity.RemarkActivity;
import com.brariria.android.cms.activity.ResourceDetailActivity;
import com.brariria.android.cms.activity.TopicDetailActivity;
import com.brariria.android.cms.activity.nav.ActivityAppActivity;
import com.brariria.android.cms.activity.nav.CategoryActivity;
import com.brariria.android.model.market.ActivityInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 按模块号打开界面；intent带module_code、from_module与module_extra
 */
public class PageAction {
	/**
	 * Filled once in the static block below; only codes listed there can be opened.
	 */
	private static final Map<String, Class<?>> MODULES = new HashMap<String, Class<?>>();

	static {
		MODULES.put("01100", HomeActivity.class);
		MODULES.put("05100", CategoryActivity.class);
		MODULES.put("06110", TopicDetailActivity.class);
		MODULES.put("07100", ActivityAppActivity.class);
		MODULES.put("07110", ActivityDetailActivity.class);
		MODULES.put("08100", InstallMustActivity.class);
		MODULES.put("09100", ResourceDetailActivity.class);
		MODULES.put("09110", RemarkActivity.class);
		MODULES.put("09140", PostCommentActivity.class);
		MODULES.put("10200", ManageActivity.class);
	}

	public static void goDetailActivity(Context context, String resId, String from) {
		Bundle bundle = new Bundle();
		// The resource id travels as module_extra to the "09100" resource detail screen.
		bundle.putString("module_extra", resId);
		goActivityByModuleCodeWithBundle(context, "09100", from, bundle);
	}

	public static void goActivityDetailActivity(Context context, ActivityInfo activity, String from) {
		Bundle bundle = new Bundle();
		bundle.putString("module_extra", activity.id);
		// The whole ActivityInfo also travels in the intent; putSerializable requires it to be
		// Serializable.
		bundle.putSerializable("activity_info", activity);
		goActivityByModuleCodeWithBundle(context, "07110", from, bundle);
	}

	public static void goActivityByModuleCodeWithBundle(Context context, String moduleCode,
			String from, Bundle bundle) {
		Class<?> screen = MODULES.get(moduleCode);
		// A code missing from MODULES, including null, opens nothing and reports nothing.
		if (screen == null) {
			return;
		}
		Intent intent = new Intent(context, screen);
		if (bundle != null) {
			// The bundle is copied first, so the module_code and from_module put afterwards
			// replace any same-named keys from the bundle.
			intent.putExtras(bundle);
		}
		intent.putExtra("module_code", moduleCode);
		intent.putExtra("from_module", from);
		// Starting an activity from a context that is not an Activity, such as a receiver,
		// requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
