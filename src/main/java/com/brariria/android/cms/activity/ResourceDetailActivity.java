/*
 * Shows one resource's detail page. onCreate hides the footer and starts a task that fetches the
 * detail for mModuleExtra. When the task ends, an exception gives a network-error toast, and a
 * result goes to show. show stores it in mDetail and fills the header, info block, screenshot
 * gallery, guess-like grid and footer. A screenshot click opens a full-screen gallery built from
 * mDetail, and onResume refreshes the footer from mDetail once a load has succeeded.
 */
package com.brariria.android.cms.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;

import com.brariria.android.base.task.AsyncMockTask;
import com.brariria.android.base.task.TaskCallBack;
import com.brariria.android.cms.adapter.GuessLikeAdapter;
import com.brariria.android.cms.adapter.ScreenshotAdapter;
import com.brariria.android.cms.util.PageAction;
import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.cms.view.ResourceDetailFooter;
import com.brariria.android.cms.view.ResourceInfoLayout;
import com.brariria.android.exception.AppException;
import com.brariria.android.model.market.GuessLike;
import com.brariria.android.model.market.ResourceDetail;
import com.brariria.android.request.CollectResource;
import com.brariria104768.android.cms.R;

/**
 * 资源详情：信息、截图、猜你喜欢与底部下载栏，资源id为module_extra
 */
public class ResourceDetailActivity extends BaseActivity {
	private ResourceDetailFooter mFooter;
	private ResourceDetail mDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the module code is already in place while the base onCreate
		// runs.
		this.mModuleCode = "09100";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_detail);
		// Starts with an empty title; show replaces it with the app name once the detail arrives.
		initHeader("");
		mFooter = (ResourceDetailFooter) findViewById(R.id.detail_footer);
		mFooter.setParentPage(true);
		// The footer stays hidden until show has a detail to fill it with, so a failed fetch never
		// shows an empty footer.
		mFooter.setVisibility(View.GONE);
		final CollectResource collect = new CollectResource(this);
		new AsyncMockTask<String, Void, ResourceDetail>(
				new TaskCallBack<ResourceDetail, ResourceDetail>() {
					public void beforeDoingTask() {
					}

					public void endTask(ResourceDetail result, AppException e) {
						if (e != null) {
							UIUtils.showCustomToast(ResourceDetailActivity.this,
									R.string.network_error_tip);
						} else {
							show(result);
						}
					}
				}) {
			protected ResourceDetail doTask(String[] params) throws AppException {
				// params[0] is the mModuleExtra passed to execute below, used as the resource id
				// for the fetch.
				return collect.getResourceDetail(params[0]);
			}
		}.execute(mModuleExtra);
	}

	private void show(final ResourceDetail detail) {
		mDetail = detail;
		initHeader(detail.appName);
		((ResourceInfoLayout) findViewById(R.id.detail_info)).setResourceInfo(detail);
		Gallery gallery = (Gallery) findViewById(R.id.detail_screenshots);
		gallery.setAdapter(new ScreenshotAdapter(this, detail.screenshots, false));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFullScreen(position);
			}
		});
		final GuessLikeAdapter guessLikes = new GuessLikeAdapter(this);
		guessLikes.addAll(detail.guessLikes);
		GridView grid = (GridView) findViewById(R.id.detail_guess_like);
		grid.setAdapter(guessLikes);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GuessLike like = guessLikes.getItem(position);
				// Opens another detail page for the liked resource and passes this page's module
				// code as the from module.
				PageAction.goDetailActivity(ResourceDetailActivity.this, like.resId, mModuleCode);
			}
		});
		mFooter.setVisibility(View.VISIBLE);
		mFooter.setFooter(detail);
	}

	/** 全屏浏览截图 */
	private void showFullScreen(int position) {
		Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		Gallery gallery = new Gallery(this);
		// Reads mDetail, which show sets before any gallery click listener exists, so the
		// full-screen view always has screenshots to use. The adapter's last argument is true here
		// and false in the inline gallery.
		gallery.setAdapter(new ScreenshotAdapter(this, mDetail.screenshots, true));
		// Opens the full-screen gallery at the screenshot that was clicked.
		gallery.setSelection(position);
		dialog.setContentView(gallery);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mDetail stays null until a fetch succeeds, so the footer is only refilled on resume once
		// there is a detail to apply.
		if (mDetail != null) {
			mFooter.setFooter(mDetail);
		}
	}

	@Override
	public void dispose() {
	}
}
