/*
 * Shows the activities the user has joined, with an empty view in their place when there are none.
 * onCreateView builds a LinearLayout that holds the list and the error view, then calls
 * loadResource. loadResource reloads joined activities through ActivityListFragment.loadJoined and
 * switches which of the two views is visible. The adapter can call onEmpty to show the empty view,
 * and its retry action switches the pager back to page 0.
 */
package com.brariria.android.cms.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brariria.android.cms.adapter.JoinedActivityAdapter;
import com.brariria.android.cms.view.ErrorView;
import com.brariria.android.listener.LoadResourceListener;
import com.brariria.android.model.market.ActivityInfo;
import com.brariria104768.android.cms.R;

import java.util.List;

/** 我的活动：已参加的活动，为空时显示去参加活动 */
public class JoinedActivityFragment extends Fragment implements LoadResourceListener,
		JoinedActivityAdapter.OnAdapterEmpty {
	private LinearLayout mBody;
	private ListView mList;
	private View mEmptyView;
	private JoinedActivityAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		mBody = new LinearLayout(getActivity());
		mList = new ListView(getActivity());
		// -1 is MATCH_PARENT for both width and height; the empty view below uses the same
		// parameters.
		mBody.addView(mList, new LinearLayout.LayoutParams(-1, -1));
		mAdapter = new JoinedActivityAdapter(getActivity(), ActivityListFragment.MODULE_CODE, mBody);
		mAdapter.setAdapterEmpty(this);
		mList.setAdapter(mAdapter);
		ErrorView errorView = new ErrorView(getActivity(), 800);
		errorView.setRetryListener(new ErrorView.OnTryListener() {
			// Retry moves the activity's view with id pager to its first page instead of reloading
			// here.
			public void retry() {
				((ViewPager) getActivity().findViewById(R.id.pager)).setCurrentItem(0);
			}
		});
		mEmptyView = errorView.getView();
		// Both children sit in the same body; loadResource and onEmpty keep exactly one of them
		// visible.
		mBody.addView(mEmptyView, new LinearLayout.LayoutParams(-1, -1));
		loadResource();
		return mBody;
	}

	@Override
	public void loadResource() {
		if (mAdapter == null) {
			return;
		}
		// Going through loadJoined also re-adds each joined id to DataCache while reading the
		// database.
		List<ActivityInfo> joined = ActivityListFragment.loadJoined(getActivity());
		mAdapter.setData(joined);
		// An empty result takes the same path as the adapter's own onEmpty callback; otherwise the
		// list is shown and the empty view hidden.
		if (joined.isEmpty()) {
			onEmpty();
		} else {
			mList.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onEmpty() {
		mList.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
	}
}
