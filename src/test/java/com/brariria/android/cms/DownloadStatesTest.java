/*
 * Robolectric test following one download button through a topic screen's list: 下载, a percentage
 * while downloading, 继续 after a pause, 安装 when done, and the system installer on the next tap. Two
 * packages are registered beforehand, one with a launcher activity, so their rows show 打开 and 更新
 * and a tap on 打开 starts that package. Helpers find a row's state label by its stv tag after a
 * fresh layout.
 */
package com.brariria.android.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brariria.android.cms.activity.TopicDetailActivity;
import com.brariria104768.android.cms.R;

import org.junit.Test;

/** The download button of an app row, through the topic screen's list. */
public class DownloadStatesTest extends MarketTestCase {
	private ListView list;

	/**
	 * Registers a fake installed package with only a name and a version code; chess at 18 matches
	 * its row key chess18, while runner at 10 sits below the listed runner19.
	 */
	private void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The state label of a row, after a fresh layout so the row shows the current state. */
	private TextView state(String packageKey) {
		// Rows rebind on layout, so every read sees the current download state.
		layout(list);
		return (TextView) list.findViewWithTag("stv" + packageKey);
	}

	private String label(String packageKey) {
		return state(packageKey).getText().toString();
	}

	private void tap(String packageKey) {
		((View) state(packageKey).getParent()).performClick();
	}

	@Test
	public void rowFollowsDownloadInstallAndInstalledStates() {
		install("com.demo.chess", 18);
		install("com.demo.runner", 10);
		// An activity with a MAIN and LAUNCHER filter gives com.demo.chess a launch intent, which
		// the 打开 tap needs.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.demo.chess", "com.demo.chess.Main"));
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(
				new ComponentName("com.demo.chess", "com.demo.chess.Main"),
				new android.content.IntentFilter(Intent.ACTION_MAIN) {
					{
						addCategory(Intent.CATEGORY_LAUNCHER);
					}
				});
		TopicDetailActivity activity = start(TopicDetailActivity.class,
				new Intent(app, TopicDetailActivity.class).putExtra("module_extra", "t2"));
		list = (ListView) activity.findViewById(R.id.topic_list_id);
		// The adapter count is polled, as the rows load asynchronously.
		waitFor(() -> list.getAdapter().getCount() > 4);

		String match = "com.demo.match16";
		assertEquals("下载", label(match));
		// A 150 ms delay keeps the download going long enough to see a percentage and to pause it.
		server.packageChunkDelayMillis = 150;
		tap(match);
		// Each poll lays out the list again through label, so the text follows progress.
		waitFor(() -> label(match).endsWith("%"));
		tap(match);
		waitFor(() -> "继续".equals(label(match)));
		// The resumed download runs without delay and reaches 安装.
		server.packageChunkDelayMillis = 0;
		tap(match);
		waitFor(() -> "安装".equals(label(match)));
		tap(match);
		Intent install = next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer intent points at the APK file named after the package key.
		assertTrue(install.getData().getPath().endsWith(match + ".apk"));

		assertEquals("打开", label("com.demo.chess18"));
		tap("com.demo.chess18");
		assertEquals("com.demo.chess", next().getComponent().getPackageName());
		// The row for runner19 offers an update, since version 10 is installed.
		assertEquals("更新", label("com.demo.runner19"));
	}
}
