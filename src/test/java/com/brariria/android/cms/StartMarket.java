/*
 * Runs the launcher activity, takes the intent it starts, builds HomeActivity from that intent and
 * waits until the home list has app rows. It then idles the main looper repeatedly for about 1.5
 * seconds so images and other posted work can finish. Next it lays the window out at 480 by 800
 * and prints the header title, the banner count, the navigation labels and one line per visible
 * app row, then draws the window into a PNG. Its only assertion is that the launcher's intent
 * named HomeActivity.
 */
package com.brariria.android.cms;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brariria.android.cms.activity.HomeActivity;
import com.brariria.android.cms.activity.MarketLoginAndRegisterActivity;
import com.brariria.android.cms.adapter.holder.AppResViewHolder;
import com.brariria104768.android.cms.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start example: starts the server stand-in, launches the launcher, follows it to the home
 * screen, prints what the home screen shows and saves a picture of it as target/home.png.
 * Run with: mvn -q test -Dtest=StartMarket
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMarket extends MarketTestCase {

	@Test
	public void start() throws Exception {
		System.out.println("Market server stand-in: " + server.url());
		start(MarketLoginAndRegisterActivity.class, new Intent(app, MarketLoginAndRegisterActivity.class));
		Intent home = next();
		System.out.println("Launcher opened " + home.getComponent().getShortClassName());
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.home_list);
		// More than 2 items means at least one app row after the two leading items, the second of
		// which is the navigation layout.
		waitFor(() -> list.getCount() > 2);
		View screen = activity.getWindow().getDecorView();
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			// An always-true condition makes waitFor idle the main looper exactly once before
			// returning.
			waitFor(() -> true);
			Thread.sleep(100);
		}
		// The decor view is measured and laid out by hand at 480 by 800, the same size as the
		// bitmap drawn below.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);

		System.out.println("Home: " + ((TextView) activity.findViewById(R.id.common_header_title_tv)).getText());
		System.out.println("Banners: " + ((ViewGroup) activity.findViewById(R.id.banner_flip)).getChildCount());
		StringBuilder nav = new StringBuilder("Nav:");
		ViewGroup navLayout = (ViewGroup) list.getChildAt(1);
		for (int i = 0; i < navLayout.getChildCount(); i++) {
			nav.append(' ').append(((TextView) navLayout.getChildAt(i)).getText());
		}
		System.out.println(nav);
		// Children from index 2 on are app rows whose tag holds an AppResViewHolder. Only laid-out
		// children exist here, so rows below the 800-pixel window are not printed.
		for (int i = 2; i < list.getChildCount(); i++) {
			AppResViewHolder row = (AppResViewHolder) list.getChildAt(i).getTag();
			System.out.println("  " + row.appNameTextView.getText() + " | " + row.actionTextView.getText()
					+ " | " + row.sizeTextView.getText() + " | " + row.stateTextView.getText());
		}

		// The class's NATIVE graphics mode makes draw produce real pixels for the PNG.
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/home.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved target/home.png");
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
	}
}
