/*
 * Plain holder for the banner fields that MobEvent.showBanner writes into its record.
 */
package com.brariria.android.log.db;

public class ResAdModel {
	public String packageUrl;
	public String sid;
	public String cid;
	public String fromModule;
}
