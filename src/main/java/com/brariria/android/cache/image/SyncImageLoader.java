package com.brariria.android.cache.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * 列表滚动时锁定图片加载，停止后只放行可见范围内的位置
 */
public class SyncImageLoader {
	private boolean mLocked;
	private int mStartLoadLimit;
	private int mStopLoadLimit;

	public interface OnImageLoadListener {
		void onImageLoad(Integer t, String url, Bitmap bitmap, View view);

		void onError(Integer t, String url, View view);
	}

	public SyncImageLoader(Context context) {
	}

	public synchronized void lock() {
		mLocked = true;
	}

	public synchronized void unlock() {
		mLocked = false;
	}

	public synchronized void setLoadLimit(int start, int end) {
		if (start > end) {
			return;
		}
		mStartLoadLimit = start;
		mStopLoadLimit = end;
	}
}
