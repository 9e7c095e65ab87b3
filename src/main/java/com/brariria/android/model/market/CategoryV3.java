/*
 * Category from getCategories; subDataL starts as an empty list and is replaced only when the JSON
 * has that key.
 */
package com.brariria.android.model.market;

import java.util.ArrayList;
import java.util.List;

public class CategoryV3 {
	public String categoryName;
	public String categoryDesc;
	public String bannerUrl;
	public List<SubData> subDataL = new ArrayList<SubData>();

	/** 分类下的资源：资源id与图标 */
	public static class SubData {
		public String id;
		public String iconUrl;
	}
}
