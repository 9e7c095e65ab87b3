/*
 * Banner ad entry filled from the home response's "ads" array by matching field names.
 */
package com.brariria.android.model.market;

public class Ad {
	public String bannerUrl;
	public String packageUrl;
	public String supportBannerId;
	public String cmsBannerId;
	public String moduleCode;
	public String moduleExtra;
}
