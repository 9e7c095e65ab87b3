/*
 * Singleton that fetches images by URL on a two-thread pool, decodes them and stores them in one
 * of two LRU caches. The result is then handed to AdapterViewEvent.setImageForList on the main
 * thread. Callers check getBitmapFromMemory or getBannerFromMemory first and call asyncLoadImage
 * on a miss.
 */
package com.brariria.android.cache.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import com.brariria.android.cms.adapter.AdapterViewEvent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片内存缓存：后台线程下载解码，主线程交给AdapterViewEvent.setImageForList
 */
public class ImageCache {
	/** 横幅图片存于单独的缓存 */
	public static final int FLAG_BANNER = 3;
	private static ImageCache instance;
	/**
	 * LruCache counts entries when sizeOf is not overridden, so at most 200 icons and 20 banners
	 * are kept.
	 */
	private final LruCache<String, Bitmap> mIcons = new LruCache<String, Bitmap>(200);
	private final LruCache<String, Bitmap> mBanners = new LruCache<String, Bitmap>(20);
	private final Set<String> mLoading = new HashSet<String>();
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public Bitmap getBitmapFromMemory(String url) {
		return url == null ? null : mIcons.get(url);
	}

	public Bitmap getBannerFromMemory(String url) {
		return url == null ? null : mBanners.get(url);
	}

	public void asyncLoadImage(final String url, final View view, final int flag) {
		if (url == null || view == null) {
			return;
		}
		synchronized (mLoading) {
			// The key pairs the URL with the view. The same image for the same view loads only
			// once at a time, while other views still get their own load.
			if (!mLoading.add(url + "#" + view.hashCode())) {
				return;
			}
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = null;
				try {
					InputStream in = new URL(url).openStream();
					bm = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
				}
				// A failed download is not cached, but the main-thread callback still runs with a
				// null bitmap. Any flag other than FLAG_BANNER stores into the icon cache.
				if (bm != null) {
					(flag == FLAG_BANNER ? mBanners : mIcons).put(url, bm);
				}
				final Bitmap bitmap = bm;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mLoading) {
							// The key is removed before the view is updated, which lets a later
							// request for the same pair start again.
							mLoading.remove(url + "#" + view.hashCode());
						}
						AdapterViewEvent.setImageForList(url, bitmap, view, flag);
					}
				});
			}
		});
	}
}
