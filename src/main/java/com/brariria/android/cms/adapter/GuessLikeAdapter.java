/*
 * Feeds a grid of GuessLike entries, each shown as an icon and a name. The constructor decodes one
 * fallback icon and gets the shared ImageCache. getView reuses recycled item views through a
 * GridHolder tag and sets the name. For the icon it shows a bitmap from the memory cache or,
 * failing that, the fallback icon while asking the cache to load the image asynchronously against
 * the parent view.
 */
package com.brariria.android.cms.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brariria.android.cache.image.ImageCache;
import com.brariria.android.logger.Logger;
import com.brariria.android.model.FastBitmapDrawable;
import com.brariria.android.model.market.GuessLike;
import com.brariria104768.android.cms.R;

/**
 * 猜你喜欢 Adapter
 * 
 */
public class GuessLikeAdapter extends ArrayAdapter<GuessLike> {

	// 图片缓存
	private ImageCache imageCache = null;
	// 上下文
	private Context mContext;

	private LayoutInflater mLayoutInflater;

	/**
	 * One drawable is shared by every row as the placeholder; if decoding ran out of memory it
	 * wraps a null bitmap, because the error is only logged.
	 */
	final FastBitmapDrawable defaultIcon;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 */
	public GuessLikeAdapter(Context context) {
		super(context, 0);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);

		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.uu_icon);
		} catch (OutOfMemoryError e) {
			Logger.w("GuessLikeAdapter", "error OutOfMemoryError");
		}
		defaultIcon = new FastBitmapDrawable(bitmap);

		imageCache = ImageCache.getInstance(context);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// Recycled views carry their GridHolder as tag, so the findViewById lookups run once per
		// inflated view rather than once per bind.
		GridHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater
					.inflate(R.layout.guess_like_item, null);
			holder = new GridHolder();
			holder.appImage = (ImageView) convertView
					.findViewById(R.id.im_guess_like_icon);
			holder.appName = (TextView) convertView
					.findViewById(R.id.txt_guess_like_name);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}

		// A null item makes getView return null instead of a bound view.
		GuessLike info = getItem(position);
		if (info == null) {
			return null;
		}

		holder.appName.setText(info.name);

		Bitmap bm = imageCache.getBitmapFromMemory(info.iconUrl);
		// The ImageView is tagged with the icon URL before any async load is requested, so the tag
		// always matches the entry this row currently shows.
		holder.appImage.setTag(info.iconUrl);
		// A cached bitmap that has already been recycled cannot be drawn, so it counts as a miss
		// and gets the placeholder plus an async load.
		if (bm != null && !bm.isRecycled()) {
			holder.appImage.setImageBitmap(bm);
		} else {
			holder.appImage.setImageDrawable(defaultIcon);
			imageCache.asyncLoadImage(info.iconUrl, parent, 1);
		}

		return convertView;
	}

	/**
	 * 列表项View容器
	 * 
	 */
	private class GridHolder {
		ImageView appImage;
		TextView appName;
	}

}
