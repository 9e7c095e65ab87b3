package com.brariria.android.cms.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brariria.android.cms.UUApplication;

/**
 * 界面基类：模块号、模块参数（intent的module_extra）、打开时间
 */
public abstract class BaseActivity extends Activity {
	protected String mModuleCode;
	protected String mModuleExtra;
	protected long mStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mModuleExtra = getIntent().getStringExtra("module_extra");
		mStartTime = System.currentTimeMillis();
		UUApplication.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		UUApplication.removeActivity(this);
		dispose();
		super.onDestroy();
	}

	public abstract void dispose();
}
