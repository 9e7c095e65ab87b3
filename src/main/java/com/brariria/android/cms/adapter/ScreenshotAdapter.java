/*
 * Supplies screenshot images to a Gallery, either as fixed-size thumbnails or as full-screen
 * pages. Each URL is loaded from the memory cache or, failing that, asynchronously through
 * ImageCache. With more than one screenshot the count is made huge and positions wrap around, so
 * the gallery can be scrolled without end.
 */
package com.brariria.android.cms.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.brariria.android.cache.image.ImageCache;
import com.brariria104768.android.cms.R;

import java.util.ArrayList;

public class ScreenshotAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> shots;
    private Gallery.LayoutParams mLayoutParams;
    private ImageCache imageCache;
    private boolean isFullScreen = false;
    /**
     * Passed to asyncLoadImage; 2 for thumbnails and 5 when full screen.
     */
    private int flag = 2;

    public ScreenshotAdapter(Context context, ArrayList<String> shots, boolean isFull) {
        mContext = context;
        imageCache = ImageCache.getInstance(context);
        this.shots = shots;
        isFullScreen = isFull;
        if (isFullScreen) {
            flag = 5;
            mLayoutParams = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Thumbnails measure 133 by 222 density-independent pixels, e.g. density 1.5 gives 199
            // by 333 pixels.
            mLayoutParams = new Gallery.LayoutParams((int) (133 * dm.density), (int) (222 * dm.density));
        }
    }

    @Override
    public int getCount() {
        // Zero or one screenshot reports its real count; two or more report Integer.MAX_VALUE so
        // the gallery never reaches an end.
        return shots.size() > 1 ? Integer.MAX_VALUE : shots.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Maps the virtual position back onto the list, e.g. 3 screenshots and position 7 give
        // index 1.
        position %= shots.size();
        ImageView imgView;
        if (convertView == null) {
            imgView = new ImageView(mContext);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            imgView.setLayoutParams(mLayoutParams);
        } else {
            imgView = (ImageView) convertView;
        }
        String shotUrl = shots.get(position);
        Bitmap bitmap = imageCache.getBitmapFromMemory(shotUrl);
        if (bitmap != null) {
            imgView.setImageBitmap(bitmap);
        } else {
            // The URL tag is set only on a cache miss, just before the view is handed to the async
            // loader.
            imgView.setTag(shotUrl);
            // An out-of-memory error while setting the placeholder is swallowed, and the async
            // load still starts.
            try {
                imgView.setImageResource(R.drawable.default_screenshot);
            } catch (OutOfMemoryError e) {
            }
            imageCache.asyncLoadImage(shotUrl, imgView, flag);
        }
        return imgView;
    }
}
