package com.brariria.android.model.market;

import java.io.Serializable;

/**
 * One activity, filled from the server by CollectResource and stored by NewDbHelper; its prices
 * are kept as text.
 */
public class ActivityInfo implements Serializable {
	public String id;
	public String name;
	public String subtitle;
	public String iconUrl;
	public String activityTime;
	public String originalPrice;
	public String price;
}
