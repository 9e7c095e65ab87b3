/*
 * Base for single-page market screens. onCreate records module_extra and the open time and
 * registers the activity with UUApplication. onDestroy unregisters it and calls the subclass's
 * dispose, and initHeader wires the shared title bar. Each subclass here sets mModuleCode before
 * calling super.onCreate.
 */
package com.brariria.android.cms.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brariria.android.cms.UUApplication;
import com.brariria.android.task.ApplicationDownloadTask;
import com.brariria104768.android.cms.R;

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

	/** 离开界面时清空静态的下载监听，监听下载的界面在onResume中重新设置 */
	@Override
	protected void onPause() {
		// Cleared before super.onPause, so no download callback reaches the adapter of a screen
		// that is no longer in front.
		ApplicationDownloadTask.DOWNLOAD_LISTENER = null;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		UUApplication.removeActivity(this);
		// dispose runs after unregistering and before the platform teardown, while the views still
		// exist.
		dispose();
		super.onDestroy();
	}

	public abstract void dispose();

	/** 标题栏：标题与返回 */
	protected void initHeader(CharSequence title) {
		((TextView) findViewById(R.id.common_header_title_tv)).setText(title);
		// Requires a layout containing both header ids; the back arrow simply finishes this
		// screen.
		findViewById(R.id.common_header_back_iv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
