/*
 * Full detail of one resource, parsed from the detail response. screenshots is parsed as strings
 * and guessLikes as GuessLike objects, chosen through each List field's type argument.
 */
package com.brariria.android.model.market;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResourceDetail implements Serializable {
	public String resId;
	public String packageName;
	public int versionCode;
	public String versionName;
	public String packageKey;
	public String appName;
	public String iconUrl;
	public String size;
	public String categoryType;
	public String packageUrl;
	public String shareStr;
	public String categoryName;
	public String update;
	public String dowmloadNumber;
	/**
	 * Read through optDouble and narrowed to float.
	 */
	public float rating;
	public String desc;
	public ArrayList<String> screenshots;
	public List<GuessLike> guessLikes;
}
