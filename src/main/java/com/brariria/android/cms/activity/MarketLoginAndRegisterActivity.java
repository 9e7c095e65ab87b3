/*
 * Launch screen with no layout: it initialises settings, starts the market update service, opens
 * the home screen and finishes itself, so Back never returns to it.
 */
package com.brariria.android.cms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brariria.android.cms.util.PageAction;
import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.update.service.UpdateMarketService;

/** 启动界面：初始化设置，开始更新检查，打开首页 */
public class MarketLoginAndRegisterActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtils.initSetting(this);
		startService(new Intent(this, UpdateMarketService.class));
		PageAction.goActivityByModuleCodeWithBundle(this, HomeActivity.MODULE_CODE, null, null);
		finish();
	}
}
