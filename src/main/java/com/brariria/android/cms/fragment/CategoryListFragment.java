/*
 * Shows the category list for one type code. newInstance stores the type and module code as
 * arguments, and onActivityCreated reads them to build the adapter before calling loadResource.
 * loadResource starts a fetch only when the adapter exists and is empty and no earlier task is
 * still running. The result is added to the adapter, or a network-error toast is shown.
 */
package com.brariria.android.cms.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.brariria.android.base.task.AsyncMockTask;
import com.brariria.android.base.task.TaskCallBack;
import com.brariria.android.cms.adapter.CategoryAdapter;
import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.exception.AppException;
import com.brariria.android.listener.LoadResourceListener;
import com.brariria.android.model.market.CategoryV3;
import com.brariria.android.request.CollectResource;
import com.brariria104768.android.cms.R;

import java.util.List;

/** 一种类型（应用或游戏）的分类列表 */
public class CategoryListFragment extends ListFragment implements LoadResourceListener {
	private CategoryAdapter mAdapter;
	private AsyncMockTask<String, Void, List<CategoryV3>> mTask;

	public static CategoryListFragment newInstance(String type, String moduleCode) {
		CategoryListFragment fragment = new CategoryListFragment();
		Bundle args = new Bundle();
		// Both onActivityCreated and loadResource read these keys back, so the fragment must be
		// created through newInstance.
		args.putString("type", type);
		args.putString("module_code", moduleCode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new CategoryAdapter(getActivity(), this, getArguments().getString("module_code"),
				getArguments().getString("type"), getListView());
		setListAdapter(mAdapter);
		loadResource();
	}

	@Override
	public void loadResource() {
		// Skips when the adapter is not built yet, already holds categories, or a previous fetch
		// has not FINISHED.
		if (mAdapter == null || !mAdapter.isEmpty()
				|| (mTask != null && mTask.getStatus() != AsyncMockTask.Status.FINISHED)) {
			return;
		}
		final CollectResource collect = new CollectResource(getActivity());
		mTask = new AsyncMockTask<String, Void, List<CategoryV3>>(
				new TaskCallBack<List<CategoryV3>, List<CategoryV3>>() {
					public void beforeDoingTask() {
					}

					public void endTask(List<CategoryV3> result, AppException e) {
						if (e != null) {
							// The fragment may already be detached when the task ends, so the
							// toast needs a non-null activity.
							if (getActivity() != null) {
								UIUtils.showCustomToast(getActivity(), R.string.network_error_tip);
							}
						} else {
							mAdapter.addData(result);
						}
					}
				}) {
			protected List<CategoryV3> doTask(String[] params) throws AppException {
				return collect.getCategories(params[0]);
			}
		};
		// The type argument becomes params[0] in doTask and selects which categories are fetched.
		mTask.execute(getArguments().getString("type"));
	}
}
