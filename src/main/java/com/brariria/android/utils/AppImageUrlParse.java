/*
 * Appends a query parameter w, holding a pixel width taken from the display, to image URLs. A
 * lazily created singleton reads the screen width once, and both public methods hand the full
 * width or a fifth of it to one helper that rebuilds the URL.
 */
package com.brariria.android.utils;

import android.content.Context;
import android.net.Uri;

/**
 * 按屏幕宽度给图片地址加上像素宽度参数 w，服务器据此选择图片尺寸
 */
public class AppImageUrlParse {
	private static AppImageUrlParse instance;
	private final int screenWidth;

	private AppImageUrlParse(Context context) {
		// Read only here, so the width is fixed by the first getInstance call; later calls ignore
		// their context, and a rotation does not change it.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	public static synchronized AppImageUrlParse getInstance(Context context) {
		if (instance == null) {
			instance = new AppImageUrlParse(context.getApplicationContext());
		}
		return instance;
	}

	/** 横幅：整屏宽 */
	public String getResolutionImageUrl(String url) {
		return withWidth(url, screenWidth);
	}

	/** 专题及活动图标：屏宽的五分之一 */
	public String getTopicActivityResolutionImageUrl(String url) {
		// Integer division: a 1080-pixel screen gives w=216, a 1078-pixel one gives w=215.
		return withWidth(url, screenWidth / 5);
	}

	private String withWidth(String url, int width) {
		// Null or empty input is returned as it came.
		if (url == null || url.length() == 0) {
			return url;
		}
		// The existing query is kept and w is appended after it; a w already in the URL is not
		// replaced, so a second one is added.
		return Uri.parse(url).buildUpon().appendQueryParameter("w", String.valueOf(width))
				.build().toString();
	}
}
