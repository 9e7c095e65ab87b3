/*
 * Comments screen for one resource. It shows the ResourceDetail from the intent with a detail
 * footer, and pages comments from the server into a RemarkAdapter. Each resume resets to page 1,
 * clears the list and loads again, so the list is rebuilt from the server each time the screen
 * returns. Later pages come through loadResource, and the adapter receives this screen as its
 * listener.
 */
package com.brariria.android.cms.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.brariria.android.base.task.AsyncMockTask;
import com.brariria.android.base.task.TaskCallBack;
import com.brariria.android.cms.adapter.RemarkAdapter;
import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.cms.view.ResourceDetailFooter;
import com.brariria.android.exception.AppException;
import com.brariria.android.listener.LoadResourceListener;
import com.brariria.android.model.market.Comment;
import com.brariria.android.model.market.ResourceDetail;
import com.brariria.android.request.CollectResource;
import com.brariria104768.android.cms.R;

import java.util.List;

/**
 * 资源的评论，按页加载；返回此界面时从第一页重新加载
 */
public class RemarkActivity extends BaseActivity implements LoadResourceListener {
	private ResourceDetail mDetail;
	private ResourceDetailFooter mFooter;
	private RemarkAdapter mAdapter;
	private int mCurrentPage = 1;
	/**
	 * Written by fetchPageInfo on the worker thread and read by loadResource on the main thread,
	 * hence volatile.
	 */
	private volatile int mTotalPage = 0;
	private AsyncMockTask<Void, Void, List<Comment>> mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.mModuleCode = "09110";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_footer);
		// Required; if the extra is missing, the next line throws on mDetail.appName.
		mDetail = (ResourceDetail) getIntent().getSerializableExtra("resource_detail");
		initHeader(mDetail.appName);
		mFooter = (ResourceDetailFooter) findViewById(R.id.detail_footer);
		// The footer is told this is not the parent detail page. It is then given this screen and
		// the adapter to refresh.
		mFooter.setParentPage(false);
		mFooter.setActivity(this);
		mAdapter = new RemarkAdapter(this, this, mFooter, mDetail);
		mFooter.setNeedChangeAdapter(mAdapter);
		((ListView) findViewById(R.id.common_list)).setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFooter.setFooter(mDetail);
		mCurrentPage = 1;
		mAdapter.setData(null);
		loadResource();
	}

	@Override
	public void loadResource() {
		// Stops while a fetch is running and after the last page; page 1 always passes, since
		// mTotalPage starts at 0. With 2 total pages, after page 2 mCurrentPage is 3 and calls
		// return.
		if ((mTask != null && mTask.getStatus() != AsyncMockTask.Status.FINISHED)
				|| (mCurrentPage > 1 && mCurrentPage > mTotalPage)) {
			return;
		}
		// The page is fixed before the task starts, so endTask advances from the page actually
		// fetched. An error leaves mCurrentPage unchanged for a retry.
		final int page = mCurrentPage;
		final CollectResource collect = new CollectResource(this);
		mTask = new AsyncMockTask<Void, Void, List<Comment>>(
				new TaskCallBack<List<Comment>, List<Comment>>() {
					public void beforeDoingTask() {
					}

					public void endTask(List<Comment> result, AppException e) {
						if (e != null) {
							UIUtils.showCustomToast(RemarkActivity.this, R.string.network_error_tip);
						} else {
							// Appends rather than replaces; the setData(null) call in onResume is
							// what clears earlier rows.
							mCurrentPage = page + 1;
							mAdapter.appendData(result);
						}
					}
				}) {
			protected List<Comment> doTask(Void[] params) throws AppException {
				return collect.getComments(mDetail.resId, page, new CollectResource.PageFetcher() {
					public void fetchPageInfo(int totalPage) {
						mTotalPage = totalPage;
					}
				});
			}
		};
		mTask.execute();
	}

	@Override
	public void dispose() {
	}
}
