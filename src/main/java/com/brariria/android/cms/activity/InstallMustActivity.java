/*
 * Install-must screen. It loads groups of resources once in the background and flattens them into
 * a key list for InstallMustAdapter. The user ticks rows and downloads them all with one button.
 * The adapter exists only after the load succeeds, so every handler checks it for null.
 * setOnkeyInstallBtnColor keeps the button label, its enabled state and the select-all box in step
 * with the adapter, both after each tick and after the list is shown.
 */
package com.brariria.android.cms.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brariria.android.base.task.AsyncMockTask;
import com.brariria.android.base.task.TaskCallBack;
import com.brariria.android.cache.DataCache;
import com.brariria.android.cms.adapter.InstallMustAdapter;
import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.exception.AppException;
import com.brariria.android.manager.DownloadManager;
import com.brariria.android.model.market.Resource;
import com.brariria.android.request.CollectResource;
import com.brariria104768.android.cms.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 装机必备：按组列出应用，勾选后一键安装 */
public class InstallMustActivity extends BaseActivity implements
		InstallMustAdapter.OnItemCheckedListener {
	private ListView mListView;
	private CheckBox mSelectAll;
	private Button mOneKey;
	private InstallMustAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.mModuleCode = "08100";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install_must);
		initHeader(getString(R.string.install_must));
		mListView = (ListView) findViewById(R.id.common_list);
		mSelectAll = (CheckBox) findViewById(R.id.install_must_select_all);
		mOneKey = (Button) findViewById(R.id.install_must_one_key);
		mSelectAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps before the list has loaded do nothing.
				if (mAdapter != null) {
					mAdapter.selectAll(mSelectAll.isChecked());
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		mOneKey.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mAdapter != null) {
					DownloadManager dm = DownloadManager.getInstance(InstallMustActivity.this);
					// Downloads every item counted on the button, paused ones included, each under
					// this screen's module code.
					for (Resource resource : mAdapter.getSelectAndPauseItemList()) {
						dm.downloadResource(resource, mModuleCode);
					}
					// Clears all ticks once the downloads are started, then redraws the rows.
					mAdapter.selectAll(false);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		final CollectResource collect = new CollectResource(this);
		new AsyncMockTask<Void, Void, Map<String, List<Resource>>>(
				new TaskCallBack<Map<String, List<Resource>>, Map<String, List<Resource>>>() {
					public void beforeDoingTask() {
					}

					public void endTask(Map<String, List<Resource>> result, AppException e) {
						if (e != null) {
							UIUtils.showCustomToast(InstallMustActivity.this,
									R.string.network_error_tip);
						} else {
							show(result);
						}
					}
				}) {
			protected Map<String, List<Resource>> doTask(Void[] params) throws AppException {
				return collect.getInstallMust();
			}
		}.execute();
	}

	private void show(Map<String, List<Resource>> groups) {
		List<String> keys = new ArrayList<String>();
		for (Map.Entry<String, List<Resource>> group : groups.entrySet()) {
			// A marker key built from the group name comes before that group's package keys. A
			// group named tools holding packages a and b adds @android_tag_tools, a and b, in that
			// order.
			keys.add("@android_tag_" + group.getKey());
			// The adapter gets only package keys, so the resources themselves are cached in
			// DataCache under those same keys.
			DataCache.getInstance().putInstallMustResources(group.getValue());
			for (Resource resource : group.getValue()) {
				keys.add(resource.packageKey);
			}
		}
		// The adapter is created only here, from the load result. After this, onResume can call
		// setlistener on it.
		mAdapter = new InstallMustAdapter(this, keys, mListView, mModuleCode);
		mAdapter.setOnItemCheckedListener(this);
		mListView.setAdapter(mAdapter);
		setOnkeyInstallBtnColor();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before the first load completes there is no adapter to refresh.
		if (mAdapter != null) {
			mAdapter.setlistener();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemChecked(int selectedCount) {
		setOnkeyInstallBtnColor();
	}

	/** 按钮显示要下载的数量（勾选的与暂停的），没有时置灰 */
	@Override
	public void setOnkeyInstallBtnColor() {
		// Counts zero before the adapter exists, so the button starts disabled.
		int count = mAdapter == null ? 0 : mAdapter.getSelectAndPauseItemList().size();
		// Fills the %1$d placeholder by plain text replacement; with 3 items, the placeholder
		// becomes 3.
		mOneKey.setText(getString(R.string.one_key_install).replace("%1$d", String.valueOf(count)));
		mOneKey.setEnabled(count > 0);
		mOneKey.setTextColor(getResources().getColor(
				count > 0 ? R.color.install_enabled : R.color.install_disabled));
		mSelectAll.setChecked(mAdapter != null && mAdapter.getInstallUnCheckedItemList() == 1);
	}

	@Override
	public void dispose() {
	}
}
