/*
 * Robolectric tests of the launch path and the home screen. The launcher activity must start home
 * and the update service and turn on two settings; the home list is checked for its banner, a
 * second page and row clicks, for banner swipes that move the indicator dots and log a show_banner
 * record, for the nav bar's four children and the back-press confirmation, and for a tap on the
 * floating nav bar after a drag. openHome keeps the screen and its list in fields, waits for 12
 * rows and lays them out.
 */
package com.brariria.android.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brariria.android.cms.activity.HomeActivity;
import com.brariria.android.cms.activity.InstallMustActivity;
import com.brariria.android.cms.activity.ManageActivity;
import com.brariria.android.cms.activity.MarketLoginAndRegisterActivity;
import com.brariria.android.cms.activity.TopicDetailActivity;
import com.brariria.android.cms.activity.nav.ActivityAppActivity;
import com.brariria.android.cms.activity.nav.CategoryActivity;
import com.brariria.android.cms.view.FlowHeaderListView;
import com.brariria.android.common.ui.SwipeView;
import com.brariria.android.log.api.CacheDataManage;
import com.brariria.android.manager.SharedStoreManager;
import com.brariria.android.update.service.UpdateMarketService;
import com.brariria104768.android.cms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class HomeActivityTest extends MarketTestCase {
	private HomeActivity home;
	private ListView list;

	private void openHome() {
		home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
		list = (ListView) home.findViewById(R.id.home_list);
		waitFor(() -> list.getCount() == 12);
		layout(list);
	}

	@Test
	public void launcherSeedsSettingsStartsUpdateCheckAndOpensHome() {
		start(MarketLoginAndRegisterActivity.class, new Intent(app, MarketLoginAndRegisterActivity.class));
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(UpdateMarketService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Both settings are expected to be seeded as true by the launcher activity.
		assertTrue(SharedStoreManager.getSettingSharedStore(app).getBoolean("remind_update_key", false));
		assertTrue(SharedStoreManager.getSettingSharedStore(app).getBoolean("auto_install_key", false));
	}

	@Test
	public void homeShowsPagesBannerAndOpensRows() {
		openHome();
		// banner header, nav header and the first page of 10
		assertEquals(View.VISIBLE, home.findViewById(R.id.banner_flip).getVisibility());
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.banner_flip)).getChildCount());
		// Layout is repeated on each poll while the count grows from 12 to 14, so a second page
		// loads during the wait.
		waitFor(() -> {
			layout(list);
			return list.getCount() == 14;
		});
		// Position 2 is the first content row after the two headers; its detail carries r1 and
		// module 09100.
		list.performItemClick(null, 2, 0);
		Intent detail = next();
		assertEquals("r1", detail.getStringExtra("module_extra"));
		assertEquals("09100", detail.getStringExtra("module_code"));
	}

	@Test
	public void bannerSwipesLogsShowsAndOpensItsTarget() throws Exception {
		openHome();
		SwipeView flip = (SwipeView) home.findViewById(R.id.banner_flip);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.banner_indicator);
		assertTrue(dots.getChildAt(0).isSelected());
		flip.performClick();
		Intent topic = next();
		assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("t1", topic.getStringExtra("module_extra"));

		// A drag from x 400 to 100 moves 300 pixels left, taking the banner from screen 0 to
		// screen 1.
		touch(flip, MotionEvent.ACTION_DOWN, 400, 50);
		touch(flip, MotionEvent.ACTION_MOVE, 100, 50);
		touch(flip, MotionEvent.ACTION_UP, 100, 50);
		assertEquals(1, flip.getCurrentScreen());
		assertTrue(dots.getChildAt(1).isSelected());
		assertFalse(dots.getChildAt(0).isSelected());
		// An explicit saveLog writes the show record before the file is read.
		CacheDataManage.getInstance(app).saveLog();
		String log = new String(Files.readAllBytes(new File(app.getFilesDir(), CacheDataManage.LOG_FILE).toPath()));
		assertTrue(log, log.contains("\tshow_banner\tnull\ts2\tc2\t01100"));
		flip.performClick();
		assertEquals("r6", next().getStringExtra("module_extra"));
	}

	@Test
	public void navChildrenOpenTheirModulesAndBackConfirmCloses() {
		openHome();
		// Child 1 of the list is the nav header; its first four children open category, activity,
		// must-install and manage screens in that order.
		ViewGroup nav = (ViewGroup) list.getChildAt(1);
		Class<?>[] screens = { CategoryActivity.class, ActivityAppActivity.class,
				InstallMustActivity.class, ManageActivity.class };
		for (int i = 0; i < screens.length; i++) {
			nav.getChildAt(i).performClick();
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}
		// Back asks for confirmation, and only its positive button finishes home.
		home.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		waitFor(() -> home.isFinishing());
	}

	@Test
	public void floatingNavOpensItsModuleNotTheRowBeneath() {
		home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
		FlowHeaderListView flow = (FlowHeaderListView) home.findViewById(R.id.home_list);
		waitFor(() -> flow.getCount() == 12);
		// a finger drags the list up past the banner and the nav bar, which then floats
		touch(flow, MotionEvent.ACTION_DOWN, 100, 400);
		// Twenty moves in 20-pixel steps from y 380 to 0 scroll the list gradually rather than in
		// one jump.
		for (int y = 380; y >= 0; y -= 20) {
			touch(flow, MotionEvent.ACTION_MOVE, 100, y);
		}
		touch(flow, MotionEvent.ACTION_UP, 100, 0);
		// Idling runs the scroll work left pending on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// Position 2 or later first means both headers have scrolled off.
		assertTrue(flow.getFirstVisiblePosition() >= 2);
		// The test draws once into a bitmap and then expects mCurrentHeader to be set.
		flow.draw(new Canvas(Bitmap.createBitmap(flow.getWidth(), flow.getHeight(), Bitmap.Config.ARGB_8888)));
		assertNotNull(flow.mCurrentHeader);
		// a tap on the floating 管理 opens the manage screen and no row's detail
		touch(flow, MotionEvent.ACTION_DOWN, flow.getWidth() * 7 / 8, 10);
		touch(flow, MotionEvent.ACTION_UP, flow.getWidth() * 7 / 8, 10);
		// A second of idling lets any delayed click handling run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ManageActivity.class.getName(), next().getComponent().getClassName());
		// A second next() of null shows that the row under the header got no click.
		assertNull(next());
	}
}
