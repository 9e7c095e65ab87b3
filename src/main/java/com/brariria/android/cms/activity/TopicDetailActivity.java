/*
 * Shows one topic as a scrolling list of resources, with the topic's title in the header bar and a
 * collapsible description above the list. The topic id, name and description come from the base
 * class's module extra, the intent's data URI or intent extras. Pages are fetched one at a time by
 * a TopicResourceTask. Its callback appends each page to the shared ResourceAdapter and advances
 * the page counter, and the page fetcher records the total page count that limits further loads.
 * The adapter is published as the static download listener only between onResume and onPause.
 */
package com.brariria.android.cms.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brariria.android.base.task.AsyncMockTask;
import com.brariria.android.base.task.TaskCallBack;
import com.brariria.android.cms.adapter.ResourceAdapter;
import com.brariria.android.cms.util.PageAction;
import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.cms.view.ErrorView;
import com.brariria.android.exception.AppException;
import com.brariria.android.listener.LoadResourceListener;
import com.brariria.android.manager.DownloadManager;
import com.brariria.android.model.market.Resource;
import com.brariria.android.model.market.TopicResource;
import com.brariria.android.request.CollectResource;
import com.brariria.android.task.ApplicationDownloadTask;
import com.brariria.android.task.TopicResourceTask;
import com.brariria.android.utils.MarketLogUtil;
import com.brariria.android.utils.networkinfo.NetWorkInfo;
import com.brariria104768.android.cms.R;

import java.util.List;

public class TopicDetailActivity extends BaseActivity implements LoadResourceListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ViewGroup rootLayout;
	private LinearLayout loadingLayout;
	private ListView listView;
	/**
	 * 专题简介模块
	 */
	private View topicHeaderLayout;
	private RelativeLayout headerLayout;
	private ResourceAdapter topicResAdapter;
	DownloadManager mDownloadManager;
	private Handler handler = new Handler();
	/**
	 * Number of the next page to request, starting at 1 and raised by one after each successful
	 * load.
	 */
	private int currentPage = 1;
	/**
	 * Total page count reported through the page fetcher; it stays 0 until the first response
	 * reports it.
	 */
	private int totalPages = 0;
	private TopicResourceTask topicResTask;
	private View mLoadingLayout = null;

	private Button mMoreBtn;
	private String topicId;
	private String topicName;
	private String topicDes;
	private TextView txtTitle;
	private TextView tvDes;
	private int lineCount;
	/**
	 * True while the description is collapsed to three lines, so the next tap on the more button
	 * expands it.
	 */
	private boolean isFolded = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already set while the base class's
		// onCreate runs.
		this.mModuleCode = "06110";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail_layout);
		topicId = mModuleExtra;
		// The intent is consulted only when the module extra is empty. A data URI takes precedence
		// over plain string extras.
		if (TextUtils.isEmpty(topicId)) {
			Intent recIntent = getIntent();
			if (recIntent != null) {
				if (recIntent.getData() != null) {
					final Uri uri = recIntent.getData();
					topicId = uri.getQueryParameter("module_extra");
					topicDes = uri.getQueryParameter("topic_des_intent");
					topicName = uri.getQueryParameter("topic_name_intent");
				} else {
					topicId = recIntent.getStringExtra("topic_id_intent");
					topicDes = recIntent.getStringExtra("topic_des_intent");
					topicName = recIntent.getStringExtra("topic_name_intent");
				}
			}
		}
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (topicResAdapter != null) {
			if (!topicResAdapter.isEmpty()) {
				topicResAdapter.notifyDataSetChanged();
			}
		}
		// Static hook shared by all download tasks; BaseActivity.onPause clears it so downloads
		// stop notifying this adapter once the screen is in the background.
		ApplicationDownloadTask.DOWNLOAD_LISTENER = topicResAdapter;
		// Runs on every resume and requests the current page when the paging rule allows it.
		onLoadingTopicRes();
	}

	@Override
	protected void onStop() {
		super.onStop();
		MarketLogUtil.userEvent(this, mModuleCode, mStartTime,
				System.currentTimeMillis());
	}

	private void init() {
		setContentView(R.layout.activity_topic_detail_layout);
		mDownloadManager = DownloadManager.getInstance(this);
		rootLayout = (ViewGroup) findViewById(R.id.root_layout);

		topicHeaderLayout = LayoutInflater.from(this).inflate(
				R.layout.topic_detail_desc_layout, null);
		tvDes = (TextView) topicHeaderLayout
				.findViewById(R.id.topic_detail_des_text_id);
		mMoreBtn = (Button) topicHeaderLayout
				.findViewById(R.id.topic_detail_more_btn_id);

		tvDes.setText(topicDes);
		tvDes.setMaxLines(3);
		mMoreBtn.setOnClickListener(this);

		findViewById(R.id.common_header_back_iv).setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.common_header_title_tv);
		txtTitle.setText(topicName);
		// setContentView above inflates a fresh list on every pass, a retry included, so the header,
		// footer and adapter go onto that list each time.
		listView = (ListView) findViewById(R.id.topic_list_id);
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		listView.addHeaderView(topicHeaderLayout);
		mLoadingLayout = LayoutInflater.from(this).inflate(
				R.layout.resources_progress_overlay, null);
		mLoadingLayout.setVisibility(View.VISIBLE);
		listView.addFooterView(mLoadingLayout);
		if (topicResAdapter == null) {
			topicResAdapter = new ResourceAdapter(this, mModuleCode, this);
		}
		listView.setAdapter(topicResAdapter);
		listView.setOnItemClickListener(this);
	}

	private void onLoadingTopicRes() {
		// With no network the error view replaces the content.
		if (!NetWorkInfo.isNetworkAvailable(this)) {
			onError(AppException.NETWORK);
		} else if (currentPage == 1 || currentPage <= totalPages) {
			// A new task starts only when none exists or the previous one has finished, so
			// overlapping requests are dropped.
			if (topicResTask == null
					|| topicResTask.getStatus() == AsyncMockTask.Status.FINISHED) {
				topicResTask = new TopicResourceTask(this,
						getTopicResListTask(), getPageFetcher());
				topicResTask.execute(String.valueOf(currentPage), topicId);
			}
		}
	}

	private CollectResource.PageFetcher getPageFetcher() {
		return new CollectResource.PageFetcher() {
			public void fetchPageInfo(int totalSize) {
				totalPages = totalSize;
			}
		};
	}

	private TaskCallBack<TopicResource, TopicResource> getTopicResListTask() {
		return new TaskCallBack<TopicResource, TopicResource>() {
			@Override
			public void beforeDoingTask() {
				// The full-screen loading layout appears only while the list is still empty; later
				// pages show only the footer spinner.
				if (headerLayout != null) {
					headerLayout.setVisibility(View.GONE);
				}
				if (topicResAdapter != null) {
					if (topicResAdapter.isEmpty()) {
						loadingLayout.setVisibility(View.VISIBLE);
					}
				}
				// init has already added the footer to a fresh list; it goes on once.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(mLoadingLayout);
				}
				mLoadingLayout.setVisibility(View.VISIBLE);
			}

			public void endTask(TopicResource result, AppException exception) {
				listView.removeFooterView(mLoadingLayout);
				loadingLayout.setVisibility(View.GONE);
				if (headerLayout != null) {
					headerLayout.setVisibility(View.VISIBLE);
				}
				// A failure with no rows shown replaces the screen with the error view; once rows
				// exist, only a toast appears so the loaded items stay visible.
				if (exception != null) {
					if (topicResAdapter == null || topicResAdapter.isEmpty()) {
						onError(exception.errorCode);
					} else {
						UIUtils.showCustomToast(getApplicationContext(),
								R.string.network_error_tip);
					}
				} else {
					// The server's name and description overwrite what came from the intent, and
					// the stored copies are what the fold toggle later renders.
					if (result != null) {
						txtTitle.setText(result.name);
						tvDes.setText(result.desc);
						topicDes = result.desc;
						topicName = result.name;
						tvDes.setText(topicDes);
						txtTitle.setText(topicName);
						List<Resource> reslist = result.resources;
						if (reslist != null) {
							int size = reslist.size();
							for (int i = 0; i < size; i++) {
								topicResAdapter.add(reslist.get(i));
							}
						}
						// Advanced only on success, so a failed page is requested again on the
						// next load.
						currentPage = currentPage + 1;

						showExpandView();
					}
				}
			}
		};
	}

	@Override
	public void loadResource() {
		onLoadingTopicRes();
	}

	private void showExpandView() {
		// Posted to the handler so the line count is read after the new text has been laid out;
		// before layout, getLineCount returns 0.
		handler.post(new Runnable() {
			@Override
			public void run() {
				lineCount = tvDes.getLineCount();
				// The more button is offered only when the description needs more than the three
				// collapsed lines.
				if (lineCount > 3) {
					mMoreBtn.setVisibility(View.VISIBLE);
				} else {
					mMoreBtn.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (listView != null) {
			// The list's adapter wraps the header and footer views, and their positions return
			// null from getItem, so taps on them are ignored by the null check.
			Resource resource = (Resource) listView.getAdapter().getItem(
					position);
			if (null != resource) {
				PageAction.goDetailActivity(this, resource.resId, mModuleCode);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_header_back_iv:
			finish();
			break;
		case R.id.topic_detail_more_btn_id:
			if (isFolded) {
				mMoreBtn.setBackgroundResource(R.drawable.icon_fold);
				// Expanding lifts the line limit and re-renders the description from HTML;
				// collapsing restores the three-line limit.
				tvDes.setMaxLines(1000);
				tvDes.setText(Html.fromHtml(topicDes));
				isFolded = false;
			} else {
				mMoreBtn.setBackgroundResource(R.drawable.icon_expand);
				tvDes.setMaxLines(3);
				tvDes.setText(Html.fromHtml(topicDes));
				isFolded = true;
			}
			break;
		default:
			break;
		}
	}

	private void onError(int code) {
		// Everything under the root is replaced by an ErrorView filling the space.
		rootLayout.removeAllViews();
		ErrorView errorView = new ErrorView(this, code);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		errorView.setRetryListener(new ErrorView.OnTryListener() {
			@Override
			public void retry() {
				if (rootLayout != null) {
					rootLayout.removeAllViews();
				}
				init();
				loadResource();
			}
		});
		View view = errorView.getView();
		view.setLayoutParams(params);
		rootLayout.addView(errorView.getView());
	}

	@Override
	public void dispose() {
	}
}
