/*
 * Home screen: a list with a banner header above paged recommendation rows. loadResource fetches
 * one page at a time through CollectResource on an AsyncMockTask. The background step records the
 * total page count. The main-thread callback adds any returned ads to the banner, advances the
 * page counter and appends the rows. HomeAdapter receives this screen as its LoadResourceListener.
 * The guard in loadResource drops calls while a fetch is running or after the last page.
 */
package com.brariria.android.cms.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brariria.android.base.task.AsyncMockTask;
import com.brariria.android.base.task.TaskCallBack;
import com.brariria.android.cms.adapter.HomeAdapter;
import com.brariria.android.cms.util.PageAction;
import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.cms.view.BannerLayout;
import com.brariria.android.cms.view.CustomDialog;
import com.brariria.android.cms.view.FlowHeaderListView;
import com.brariria.android.exception.AppException;
import com.brariria.android.listener.LoadResourceListener;
import com.brariria.android.model.market.Ad;
import com.brariria.android.model.market.Resource;
import com.brariria.android.request.CollectResource;
import com.brariria.android.task.ApplicationDownloadTask;
import com.brariria.android.utils.MarketLogUtil;
import com.brariria104768.android.cms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：横幅、导航与推荐应用列表，按页从服务器加载
 */
public class HomeActivity extends BaseActivity implements LoadResourceListener,
		AdapterView.OnItemClickListener {
	/**
	 * Also used by the launch screen to open this screen.
	 */
	public static final String MODULE_CODE = "01100";
	private FlowHeaderListView mListView;
	private HomeAdapter mAdapter;
	private BannerLayout mBanner;
	/**
	 * The next page to request, starting at 1; it advances only after a successful load.
	 */
	private int mCurrentPage = 1;
	/**
	 * Volatile because fetchPageInfo writes it on the background thread while loadResource reads
	 * it on the main thread.
	 */
	private volatile int mTotalPage = 0;
	private AsyncMockTask<Void, Void, List<Resource>> mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.mModuleCode = MODULE_CODE;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		findViewById(R.id.common_header_back_iv).setVisibility(View.GONE);
		((TextView) findViewById(R.id.common_header_title_tv)).setText(R.string.market_name);
		mListView = (FlowHeaderListView) findViewById(R.id.home_list);
		mBanner = new BannerLayout(this, R.layout.home_banner_layout, R.layout.home_banner_item,
				R.layout.home_banner_indicator_item, R.id.banner_flip, R.id.banner_indicator,
				mModuleCode);
		mBanner.initView();
		mListView.addHeaderView(mBanner.getView());
		mAdapter = new HomeAdapter(this, this, mModuleCode);
		mAdapter.setFlowList(mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		loadResource();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
		// Re-registered on each resume, since BaseActivity.onPause clears it.
		ApplicationDownloadTask.DOWNLOAD_LISTENER = mAdapter;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Logs the time from creation to each stop. mStartTime is set only in onCreate, so a
		// screen stopped twice logs twice from the same start.
		MarketLogUtil.userEvent(this, mModuleCode, mStartTime, System.currentTimeMillis());
	}

	@Override
	public void loadResource() {
		// Page 1 always passes the second test, even though mTotalPage is still 0. With 3 total
		// pages, once page 3 has loaded mCurrentPage is 4 and further calls return.
		if ((mTask != null && mTask.getStatus() != AsyncMockTask.Status.FINISHED)
				|| (mCurrentPage > 1 && mCurrentPage > mTotalPage)) {
			return;
		}
		// Captured so the callback advances from the page actually fetched. On error nothing
		// changes, and the next call retries the same page.
		final int page = mCurrentPage;
		// Handed to getHomeResources. Whatever the list holds when the task ends is added to the
		// banner on the main thread.
		final List<Ad> ads = new ArrayList<Ad>();
		final CollectResource collect = new CollectResource(this);
		mTask = new AsyncMockTask<Void, Void, List<Resource>>(
				new TaskCallBack<List<Resource>, List<Resource>>() {
					public void beforeDoingTask() {
					}

					public void endTask(List<Resource> result, AppException e) {
						if (e != null) {
							UIUtils.showCustomToast(HomeActivity.this, R.string.network_error_tip);
							return;
						}
						for (Ad ad : ads) {
							mBanner.addBanner(ad);
						}
						mCurrentPage = page + 1;
						mAdapter.addList(result);
					}
				}) {
			protected List<Resource> doTask(Void[] params) throws AppException {
				return collect.getHomeResources(page, new CollectResource.PageFetcher() {
					public void fetchPageInfo(int totalPage) {
						mTotalPage = totalPage;
					}
				}, ads);
			}
		};
		mTask.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions include the banner header. With one header, list position 3 is adapter
		// row 2.
		int flat = position - mListView.getHeaderViewsCount();
		if (flat < 0 || mAdapter.isSectionHeader(flat)) {
			return;
		}
		// 与HomeAdapter.getItemView取行数据的方式一致
		Resource resource = mAdapter.getItem(mAdapter.getPositionInSectionForPosition(flat));
		if (resource != null) {
			PageAction.goDetailActivity(this, resource.resId, mModuleCode);
		}
	}

	@Override
	public void onBackPressed() {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.prompt_on_application_exit_title);
		dialog.setContent(R.string.prompt_on_application_exit_content);
		dialog.setOnDialogButtonClickListener(new CustomDialog.OnDialogClickListener() {
			public void onDialogClick(int which) {
				// Only the positive button closes the application; any other button does nothing
				// here.
				if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
					UIUtils.closeApplication(HomeActivity.this);
				}
			}
		});
		dialog.show();
	}

	@Override
	public void dispose() {
		mBanner.dispose();
	}
}
