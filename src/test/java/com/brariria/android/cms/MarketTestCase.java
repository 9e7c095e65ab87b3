/*
 * Base for the Robolectric UI tests. Before each test it nulls the static slots listed in STATICS,
 * closing any database helper first, and clears the data cache. It then starts a new MarketServer
 * on a local port and stores its URL under CollectResource.SERVER_URL_KEY in the settings store;
 * after each test it stops that server. Subclasses open activities with start, drive the main
 * looper with waitFor until asynchronous loads land, and inspect the result with layout, touch,
 * findByText, rows and next.
 */
package com.brariria.android.cms;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brariria.android.request.CollectResource;
import com.brariria.android.sharedstore.SharedStore;
import com.brariria.android.manager.SharedStoreManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import marketserver.MarketServer;

/** Starts the market server stand-in and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class MarketTestCase {
	/**
	 * Built fresh in every startServer, which reloads the catalog file, so comments posted in one
	 * test do not reach the next. Subclasses may change its public fields, such as
	 * packageChunkDelayMillis.
	 */
	protected MarketServer server;
	protected Application app;

	/** Singletons and static slots that outlive one test in Robolectric's shared class loader. */
	private static final String[][] STATICS = {
			{ "com.brariria.android.database.NewDbHelper", "instance" },
			{ "com.brariria.android.manager.DownloadManager", "instance" },
			{ "com.brariria.android.cache.DataCache", "instance" },
			{ "com.brariria.android.log.api.CacheDataManage", "instance" },
			{ "com.brariria.android.cache.image.ImageCache", "instance" },
			{ "com.brariria.android.cms.util.AppUpdateNotification", "notice" },
			{ "com.brariria.android.cms.util.AppUpdateNotification", "nm" },
			{ "com.brariria.android.task.ApplicationDownloadTask", "DOWNLOAD_LISTENER" } };

	@Before
	public void startServer() throws Exception {
		for (String[] slot : STATICS) {
			java.lang.reflect.Field field = Class.forName(slot[0]).getDeclaredField(slot[1]);
			field.setAccessible(true);
			// A database helper is closed before its slot is nulled, so its open database is
			// released before the app creates a new helper.
			if (field.get(null) instanceof android.database.sqlite.SQLiteOpenHelper) {
				((android.database.sqlite.SQLiteOpenHelper) field.get(null)).close();
			}
			field.set(null, null);
		}
		com.brariria.android.cache.DataCache.getInstance().clearAll();
		app = RuntimeEnvironment.getApplication();
		server = new MarketServer();
		SharedStore store = SharedStoreManager.getSettingSharedStore(app);
		store.putString(CollectResource.SERVER_URL_KEY, server.url());
		store.commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (background work posts its results there). */
	protected static void waitFor(Callable<Boolean> condition) {
		// The deadline is 15 seconds. Each round idles the main looper, checks the condition, then
		// sleeps 20 ms so background threads can progress, which gives at most about 750 rounds.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception from the condition, or an interrupted sleep, fails the test at once
			// instead of being retried.
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the returned activity is
		// already showing.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		return controller.get();
	}

	/** Lays out a list so that it binds its rows. */
	protected static void layout(View view) {
		// The view is measured at exactly 480 by 4000 pixels, tall enough for a ListView to bind
		// many rows in one pass.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 4000);
	}

	protected static void touch(View view, int action, float x, float y) {
		// Down time and event time are both the current uptime, and no meta state is set.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				action, x, y, 0));
	}

	protected static Intent next() {
		// Removes and returns the oldest activity intent the application has started, or null when
		// none is queued.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static View findByText(ViewGroup root, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		// The platform matches text case-insensitively and by substring, so the first view whose
		// text merely contains the text is returned.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	protected static int rows(ListView list) {
		// When the ListView has header or footer views, the adapter it returns wraps them, so they
		// are counted too.
		return list.getAdapter().getCount();
	}
}
