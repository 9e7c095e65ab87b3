/*
 * Checks two UIUtils helpers keyed by resource code: formatActionText turns a user count into a
 * rounded label with a verb that depends on the code, and formatActionDrawable picks the row icon.
 */
package com.brariria.android.cms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.brariria.android.cms.util.UIUtils;
import com.brariria104768.android.cms.R;

import org.junit.Test;

public class UIUtilsTest extends MarketTestCase {

	@Test
	public void actionTextRoundsCountsPerBand() {
		assertEquals("5人在用", UIUtils.formatActionText(app, "007001", "5"));
		// Counts are cut to rounded figures marked 多: 42 gives 40多, 56000 gives 5万多 and 1200000
		// gives 120多万. 200000000 is capped at 9990多万, code 007003 gives an empty label, and a
		// count that is not a number is kept as it is.
		assertEquals("40多人在用", UIUtils.formatActionText(app, "007001", "42"));
		assertEquals("300多人在玩", UIUtils.formatActionText(app, "007002", "380"));
		assertEquals("4000多人在读", UIUtils.formatActionText(app, "007004", "4200"));
		assertEquals("5万多人在用", UIUtils.formatActionText(app, "007001", "56000"));
		assertEquals("120多万人在用", UIUtils.formatActionText(app, "007001", "1200000"));
		assertEquals("9990多万人在用", UIUtils.formatActionText(app, "007001", "200000000"));
		assertEquals("", UIUtils.formatActionText(app, "007003", "42"));
		assertEquals("很多人在用", UIUtils.formatActionText(app, "007001", "很多"));
	}

	@Test
	public void actionDrawableFollowsResourceCode() {
		assertEquals(R.drawable.list_view_app_icon_app, createdFrom("007001"));
		assertEquals(R.drawable.list_view_app_icon_game, createdFrom("007002"));
		assertEquals(R.drawable.list_view_app_icon_read, createdFrom("007004"));
		// A code without its own icon, such as 007009, falls back to the app icon.
		assertEquals(R.drawable.list_view_app_icon_app, createdFrom("007009"));
	}

	private int createdFrom(String code) {
		return shadowOf(UIUtils.formatActionDrawable(app, code)).getCreatedFromResId();
	}
}
