/*
 * Lists campaign activities and records the ones the user joins. On creation it builds the adapter
 * and copies joined activities from the database into DataCache with loadJoined. It then calls
 * loadResource, which fetches the list only when the adapter is empty and no earlier task is still
 * running. A join click stores the activity in the database and DataCache and redraws the list,
 * and a row click opens the activity detail page.
 */
package com.brariria.android.cms.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.brariria.android.base.task.AsyncMockTask;
import com.brariria.android.base.task.TaskCallBack;
import com.brariria.android.cache.DataCache;
import com.brariria.android.cms.adapter.ActivityAdapter;
import com.brariria.android.cms.util.PageAction;
import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.database.NewDbHelper;
import com.brariria.android.exception.AppException;
import com.brariria.android.listener.LoadResourceListener;
import com.brariria.android.model.market.ActivityInfo;
import com.brariria.android.request.CollectResource;
import com.brariria104768.android.cms.R;

import java.util.List;

/** 运营活动列表，参加后记入数据库与DataCache */
public class ActivityListFragment extends ListFragment implements LoadResourceListener,
		ActivityAdapter.OnActivityJoinListener {
	/**
	 * Package-visible so JoinedActivityFragment builds its adapter with the same module code.
	 */
	static final String MODULE_CODE = "07100";
	private ActivityAdapter mAdapter;
	private AsyncMockTask<Void, Void, List<ActivityInfo>> mTask;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new ActivityAdapter(getActivity(), this, MODULE_CODE);
		mAdapter.setOnActivityJoinListener(this);
		setListAdapter(mAdapter);
		loadJoined(getActivity());
		loadResource();
	}

	/** 用数据库中已参加的活动填充DataCache */
	public static List<ActivityInfo> loadJoined(android.content.Context context) {
		// Each joined id read from the database is added to DataCache, and the same list is
		// returned so callers can also display it.
		List<ActivityInfo> joined = NewDbHelper.getInstance(context).getJoinedActivities();
		for (ActivityInfo a : joined) {
			DataCache.getInstance().addJoinedActivity(a.id);
		}
		return joined;
	}

	@Override
	public void loadResource() {
		// When called before onActivityCreated has built the adapter, it does nothing.
		if (mAdapter == null) {
			return;
		}
		// Redraws the current rows on every call, even when no fetch follows.
		mAdapter.notifyDataSetChanged();
		// Fetches at most once at a time: a non-empty adapter already has data, and a task not yet
		// FINISHED is still running, so a repeated call starts no duplicate.
		if (!mAdapter.isEmpty()
				|| (mTask != null && mTask.getStatus() != AsyncMockTask.Status.FINISHED)) {
			return;
		}
		final CollectResource collect = new CollectResource(getActivity());
		mTask = new AsyncMockTask<Void, Void, List<ActivityInfo>>(
				new TaskCallBack<List<ActivityInfo>, List<ActivityInfo>>() {
					public void beforeDoingTask() {
					}

					public void endTask(List<ActivityInfo> result, AppException e) {
						if (e != null) {
							// The fragment may be detached by the time the task ends, so the toast
							// is shown only while getActivity is not null.
							if (getActivity() != null) {
								UIUtils.showCustomToast(getActivity(), R.string.network_error_tip);
							}
						} else {
							mAdapter.appendData(result);
						}
					}
				}) {
			protected List<ActivityInfo> doTask(Void[] params) throws AppException {
				return collect.getActivities();
			}
		};
		mTask.execute();
	}

	@Override
	public void onJoinClick(ActivityInfo activity) {
		// The database write lets later loadJoined calls refill DataCache with this id; the cache
		// update and redraw make the joined state visible now.
		NewDbHelper.getInstance(getActivity()).insertActivity(activity);
		DataCache.getInstance().addJoinedActivity(activity.id);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		PageAction.goActivityDetailActivity(getActivity(), mAdapter.getItem(position), MODULE_CODE);
	}
}
