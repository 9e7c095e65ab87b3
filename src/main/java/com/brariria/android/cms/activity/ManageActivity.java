/*
 * Management screen listing applications installed on external storage. onCreate scans the
 * installed packages once into AppInfoModel entries for a ManageSDCardAdapter. A tap on a row
 * passes that app to addSelectApp. A tap on a section header clears the selection if all apps are
 * selected, and selects all otherwise.
 */
package com.brariria.android.cms.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brariria.android.cms.adapter.ManageSDCardAdapter;
import com.brariria.android.cms.util.AppUpdateNotification;
import com.brariria.android.cms.view.FlowHeaderListView;
import com.brariria.android.utils.model.AppInfoModel;
import com.brariria104768.android.cms.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 管理：安装在SD卡上的应用，点行勾选，点段头全选或全不选 */
public class ManageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ManageSDCardAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.mModuleCode = "10200";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage);
		AppUpdateNotification.cancelNotify(this);
		initHeader(getString(R.string.manage));
		FlowHeaderListView list = (FlowHeaderListView) findViewById(R.id.common_list);
		mAdapter = new ManageSDCardAdapter(this, null, mModuleCode);
		mAdapter.addAllData(sdCardApps());
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
	}

	private List<AppInfoModel> sdCardApps() {
		PackageManager pm = getPackageManager();
		List<AppInfoModel> apps = new ArrayList<AppInfoModel>();
		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			// Only apps with FLAG_EXTERNAL_STORAGE set are kept; all others are skipped.
			if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0) {
				continue;
			}
			AppInfoModel app = new AppInfoModel();
			app.appName = String.valueOf(info.loadLabel(pm));
			app.appIcon = info.loadIcon(pm);
			// Size is the length of the APK file at sourceDir. File.length gives 0 when the file
			// does not exist, and a null sourceDir also gives 0.
			app.apkSize = info.sourceDir == null ? 0 : new File(info.sourceDir).length();
			try {
				// If the package has disappeared since the scan, versionName keeps its default.
				app.versionName = pm.getPackageInfo(info.packageName, 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			apps.add(app);
		}
		return apps;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are used as they come, because this screen adds no list header views.
		if (mAdapter.isSectionHeader(position)) {
			if (mAdapter.isSelectAll()) {
				mAdapter.clearSelectApp();
			} else {
				mAdapter.selectAll();
			}
		} else {
			mAdapter.addSelectApp(mAdapter.getItem(position));
		}
	}

	@Override
	public void dispose() {
	}
}
