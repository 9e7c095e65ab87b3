/*
 * Drawable that stretches its bitmap over the current bounds using one bitmap-filtering Paint. A
 * null bitmap draws nothing and reports zero intrinsic size.
 */
package com.brariria.android.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/** 直接绘制位图的Drawable，位图为null时不绘制 */
public class FastBitmapDrawable extends Drawable {
	private final Bitmap mBitmap;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public FastBitmapDrawable(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mBitmap != null) {
			// A null source rect takes the whole bitmap and scales it into getBounds().
			canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap == null ? 0 : mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap == null ? 0 : mBitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and color filter go to the shared paint, so they affect every later draw.
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Reports itself as translucent whatever the bitmap's pixels are, so whatever is behind it
		// is still drawn.
		return PixelFormat.TRANSLUCENT;
	}
}
