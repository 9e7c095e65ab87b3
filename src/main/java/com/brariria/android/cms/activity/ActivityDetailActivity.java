/*
 * Screen for one activity. It reads the ActivityInfo passed in the intent and shows its title,
 * subtitle and time. It loads the activity's resources once in the background into a
 * ResourceAdapter. On every resume it marks the adapter paid or not from DataCache's joined set,
 * and registers the adapter as the global download listener.
 */
package com.brariria.android.cms.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.brariria.android.base.task.AsyncMockTask;
import com.brariria.android.base.task.TaskCallBack;
import com.brariria.android.cache.DataCache;
import com.brariria.android.cms.adapter.ResourceAdapter;
import com.brariria.android.cms.fragment.ActivityListFragment;
import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.exception.AppException;
import com.brariria.android.model.market.ActivityInfo;
import com.brariria.android.model.market.Resource;
import com.brariria.android.request.CollectResource;
import com.brariria.android.task.ApplicationDownloadTask;
import com.brariria104768.android.cms.R;

import java.util.List;

/** 活动详情：活动信息与活动中的应用，参加后才能下载 */
public class ActivityDetailActivity extends BaseActivity {
	private ActivityInfo mActivity;
	private ResourceAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.mModuleCode = "07110";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);
		// The extra is required; without it the next line throws on mActivity.name.
		mActivity = (ActivityInfo) getIntent().getSerializableExtra("activity_info");
		initHeader(mActivity.name);
		((TextView) findViewById(R.id.txt_activity_subtitle)).setText(mActivity.subtitle);
		((TextView) findViewById(R.id.txt_activity_time)).setText(mActivity.activityTime);
		// Created before the task starts, so endTask can always call setData on it.
		mAdapter = new ResourceAdapter(this, mModuleCode, null);
		((ListView) findViewById(R.id.common_list)).setAdapter(mAdapter);
		final CollectResource collect = new CollectResource(this);
		new AsyncMockTask<String, Void, List<Resource>>(
				new TaskCallBack<List<Resource>, List<Resource>>() {
					public void beforeDoingTask() {
					}

					public void endTask(List<Resource> result, AppException e) {
						if (e != null) {
							UIUtils.showCustomToast(ActivityDetailActivity.this,
									R.string.network_error_tip);
						} else {
							mAdapter.setData(result);
						}
					}
				}) {
			protected List<Resource> doTask(String[] params) throws AppException {
				// params[0] is the activity id passed to execute below.
				return collect.getActivityResources(params[0]);
			}
		}.execute(mActivity.id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityListFragment.loadJoined(this);
		// Re-evaluated on each resume, so an activity joined on another screen unlocks downloads
		// when the user comes back.
		mAdapter.setPaid(DataCache.getInstance().hasJoinedActivity(mActivity.id));
		mAdapter.notifyDataSetChanged();
		// Set here because BaseActivity.onPause clears it whenever this screen is left.
		ApplicationDownloadTask.DOWNLOAD_LISTENER = mAdapter;
	}

	@Override
	public void dispose() {
	}
}
