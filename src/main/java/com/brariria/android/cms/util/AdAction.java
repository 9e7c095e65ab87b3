/*
 * Turns home-page navigation and banner clicks into PageAction navigation by module code.
 */
package com.brariria.android.cms.util;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brariria.android.model.market.Ad;

public class AdAction {
	/** 首页导航：分类、活动、装机必备、管理 */
	private static final String[] NAV_MODULES = { "05100", "07100", "08100", "10200" };

	public static void clickHomeNavHeader(Context context, View view, String from) {
		// The view's tag must hold an Integer index. For example, tag 1 opens module "07100";
		// values outside 0 to 3 are ignored.
		int index = (Integer) view.getTag();
		if (index >= 0 && index < NAV_MODULES.length) {
			PageAction.goActivityByModuleCodeWithBundle(context, NAV_MODULES[index], from, null);
		}
	}

	public static void clickBannerAd(Context context, Ad ad, String from) {
		// A null ad opens nothing; otherwise its moduleExtra is passed as module_extra to the
		// screen for its moduleCode.
		if (ad != null) {
			Bundle bundle = new Bundle();
			bundle.putString("module_extra", ad.moduleExtra);
			PageAction.goActivityByModuleCodeWithBundle(context, ad.moduleCode, from, bundle);
		}
	}
}
