/*
 * Scroll-time API kept for list code. lock, unlock and setLoadLimit accept their arguments and
 * return without doing anything, and OnImageLoadListener declares per-image success and error
 * callbacks.
 */
package com.brariria.android.cache.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * 列表滚动时的锁定与可见范围。图片都经ImageCache按行加载，不经过这里，所以这些调用不改变加载
 */
public class SyncImageLoader {

	public interface OnImageLoadListener {
		void onImageLoad(Integer t, String url, Bitmap bitmap, View view);

		void onError(Integer t, String url, View view);
	}

	public SyncImageLoader(Context context) {
	}

	public void lock() {
	}

	public void unlock() {
	}

	public void setLoadLimit(int start, int end) {
	}
}
