/*
 * Feeds category rows to a list. Each row is either a banner row or a content row with up to five
 * sub-item icons, and tapping an icon opens a detail page. bindView inflates the row once and
 * stores an AppViewHolder as its tag. bindData picks the layout and loads images through the
 * shared ImageCache, and bindEvent attaches the icon click handlers. The constructor also takes
 * over the list's scroll listener, so a SyncImageLoader is locked while the list moves and, when
 * it stops, limited to the visible rows and unlocked.
 */
package com.brariria.android.cms.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brariria.android.adapter.UUBaseAdapter;
import com.brariria.android.base.utils.string.StringUtils;
import com.brariria.android.cache.image.ImageCache;
import com.brariria.android.cache.image.SyncImageLoader;
import com.brariria.android.cms.util.PageAction;
import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.listener.LoadResourceListener;
import com.brariria.android.model.market.CategoryV3;
import com.brariria.android.utils.AppImageUrlParse;
import com.brariria104768.android.cms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表适配器。
 */
public class CategoryAdapter extends UUBaseAdapter<CategoryV3> {

    private LayoutInflater mLayoutInflater;
    /**
     * Starts empty and only grows through add and addData; getCount and getItem read it directly.
     */
    private ArrayList<CategoryV3> categories;
    private String categoryType;
    private ImageCache mCache = null;
    /**
     * Kept to register the scroll listener and to read the visible range in loadImage.
     */
    private ListView listView;
    private SyncImageLoader syncImageLoader;


    /**
     * Registering onScrollListener here replaces any listener the ListView already had, and a
     * listener set on the list later would replace this one in turn.
     */
    public CategoryAdapter(Context context, LoadResourceListener listener,
                           String parentModuleCode, String type, ListView mListView) {
        super(context, listener, parentModuleCode);
        mCache = ImageCache.getInstance(mContext);
        mLayoutInflater = LayoutInflater.from(context);
        categoryType = type;
        categories = new ArrayList<CategoryV3>();
        listView = mListView;
        syncImageLoader = new SyncImageLoader(context);
        listView.setOnScrollListener(onScrollListener);

    }

    @Override
    public CategoryV3 getItem(int position) {
        // Out-of-range positions, negative ones included, return null instead of throwing.
        return (position >= 0 && position < getCount()) ? categories
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public void add(CategoryV3 category) {
        categories.add(category);
        notifyDataSetChanged();
    }

    public void addData(List<CategoryV3> data) {
        categories.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        return categories == null || categories.isEmpty();
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        // Only a null convertView causes inflation; a recycled view is taken to already carry an
        // AppViewHolder tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.adapter_item_category_item, null);
            holder = new AppViewHolder();
            holder.topLayout = (LinearLayout) convertView
                    .findViewById(R.id.category_top_layout);
            holder.topBannerIV = (ImageView) convertView
                    .findViewById(R.id.adapter_category_top_banner_iv);
            holder.topNameTV = (TextView) convertView
                    .findViewById(R.id.adapter_category_top_name_tv);
            holder.topDescTV = (TextView) convertView
                    .findViewById(R.id.adapter_category_top_desc_tv);
            holder.conLayout = (LinearLayout) convertView
                    .findViewById(R.id.category_con_layout);
            holder.conFstIV = (ImageView) convertView
                    .findViewById(R.id.adapter_category_con_fst_iv);
            holder.conSecIV = (ImageView) convertView
                    .findViewById(R.id.adapter_category_con_sec_iv);
            holder.conThrIV = (ImageView) convertView
                    .findViewById(R.id.adapter_category_con_thr_iv);
            holder.conForIV = (ImageView) convertView
                    .findViewById(R.id.adapter_category_con_for_iv);
            holder.conFivIV = (ImageView) convertView
                    .findViewById(R.id.adapter_category_con_fiv_iv);
            holder.conNameTV = (TextView) convertView
                    .findViewById(R.id.adapter_category_con_name_tv);
            holder.conDescTV = (TextView) convertView
                    .findViewById(R.id.adapter_category_con_desc_tv);
            holder.rightArrowLayout = (LinearLayout) convertView
                    .findViewById(R.id.right_arraw_layout);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }

        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent) {
        CategoryV3 category = getItem(position);

        AppViewHolder holder = (AppViewHolder) convertView.getTag();

        if (category != null && holder != null) {
            // The banner layout is used only for the first row, and only when its bannerUrl is not
            // blank. Every other row, including a first row without a banner, uses the content
            // layout.
            if (position == 0 && !StringUtils.isBlank(category.bannerUrl, true)) {// banner
                holder.topLayout.setVisibility(View.VISIBLE);
                holder.conLayout.setVisibility(View.GONE);

                UIUtils.setTextViewTxt(holder.topNameTV,
                        category.categoryName);
                UIUtils.setTextViewTxt(holder.topDescTV,
                        category.categoryDesc);
                initImageView(holder.topBannerIV, category.bannerUrl, true);
            } else {
                holder.topLayout.setVisibility(View.GONE);
                holder.conLayout.setVisibility(View.VISIBLE);

                UIUtils.setTextViewTxt(holder.conNameTV,
                        category.categoryName);
                UIUtils.setTextViewTxt(holder.conDescTV,
                        category.categoryDesc);

                // Index i of subDataL fills the i-th of the five icon slots in order, and
                // initImageView makes each filled slot visible.
                int subDataCount = category.subDataL.size();
                ImageView showImgV = null;
                for (int i = 0; i < subDataCount; i++) {
                    if (i == 0) {
                        showImgV = holder.conFstIV;
                    } else if (i == 1) {
                        showImgV = holder.conSecIV;
                    } else if (i == 2) {
                        showImgV = holder.conThrIV;
                    } else if (i == 3) {
                        showImgV = holder.conForIV;
                    } else if (i == 4) {
                        showImgV = holder.conFivIV;
                    }
                    initImageView(showImgV,
                            category.subDataL.get(i).iconUrl, false);
                }

                // Hides the slots the loop left unused, for example three sub-items leave the
                // fourth and fifth slots INVISIBLE.
                initItemImageView(subDataCount, holder);
            }
        }
    }

    private void initItemImageView(int showImgCount, AppViewHolder holder) {
        // Checks run from the fifth slot down, so a count of n hides exactly the slots after the
        // n-th, and a count of 0 hides all five.
        if (showImgCount < 5) {
            holder.conFivIV.setVisibility(View.INVISIBLE);
        }
        if (showImgCount < 4) {
            holder.conForIV.setVisibility(View.INVISIBLE);
        }
        if (showImgCount < 3) {
            holder.conThrIV.setVisibility(View.INVISIBLE);
        }
        if (showImgCount < 2) {
            holder.conSecIV.setVisibility(View.INVISIBLE);
        }
        if (showImgCount < 1) {
            holder.conFstIV.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the view's tag to the same URL used as the memory-cache key and shows a cached bitmap
     * directly. Otherwise it shows a default image while ImageCache loads the bitmap
     * asynchronously.
     */
    private void initImageView(ImageView iv, String iconUrl, boolean isBanner) {
        if (isBanner) {
            // Banner URLs are first mapped to a resolution-specific URL and loaded with flag 6
            // over the default banner image.
            String cacheUrl = AppImageUrlParse.getInstance(mContext)
                    .getResolutionImageUrl(iconUrl);
            iv.setTag(cacheUrl);
            // Visibility is reset because initItemImageView may have hidden this slot when the
            // recycled row showed fewer sub-items.
            iv.setVisibility(View.VISIBLE);
            Bitmap bitmap=mCache.getBitmapFromMemory(cacheUrl);
            if (bitmap!= null) {
                iv.setImageBitmap(bitmap);
            } else {

                iv.setImageResource(R.drawable.default_category_banner);
                mCache.asyncLoadImage(cacheUrl, iv, 6);
            }
        } else {
            // Sub-item icons use the raw URL as both tag and cache key, and load with flag 1 over
            // the generic icon.
            iv.setTag(iconUrl);
            iv.setVisibility(View.VISIBLE);
            Bitmap bitmap=mCache.getBitmapFromMemory(iconUrl);
            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
            } else {
                iv.setImageResource(R.drawable.uu_icon);
                mCache.asyncLoadImage(iconUrl, iv, 1);
            }
        }

    }

    @Override
    public void bindEvent(int position, View convertView, ViewGroup parent) {
        final CategoryV3 category = getItem(position);

        AppViewHolder holder = (AppViewHolder) convertView.getTag();
        // Uses the same test as bindData, inverted, so handlers are attached only on rows drawn
        // with the content layout.
        if (position != 0 || StringUtils.isBlank(category.bannerUrl, true)) {

            int subDataCount = category.subDataL.size();
            ImageView showImgV = null;
            for (int i = 0; i < subDataCount; i++) {
                if (i == 0) {
                    showImgV = holder.conFstIV;
                } else if (i == 1) {
                    showImgV = holder.conSecIV;
                } else if (i == 2) {
                    showImgV = holder.conThrIV;
                } else if (i == 3) {
                    showImgV = holder.conForIV;
                } else if (i == 4) {
                    showImgV = holder.conFivIV;
                }
                // The id is copied into a final local on each pass, so every handler opens the
                // detail page of its own sub-item.
                final String resId = category.subDataL.get(i).id;
                showImgV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes the inherited parentModuleCode along with the sub-item id to the
                        // detail page.
                        PageAction.goDetailActivity(mContext,
                                resId, parentModuleCode);
                    }
                });
            }
        }

    }


    /**
     * Holds the views of both layouts, since one row view switches between the banner and content
     * layouts.
     */
    static final class AppViewHolder {
        LinearLayout topLayout;
        ImageView topBannerIV;
        TextView topNameTV;
        TextView topDescTV;
        LinearLayout rightArrowLayout;
        LinearLayout conLayout;
        ImageView conFstIV;
        ImageView conSecIV;
        ImageView conThrIV;
        ImageView conForIV;
        ImageView conFivIV;
        TextView conNameTV;
        TextView conDescTV;
    }

    /**
     * Fling and touch scroll both call lock on the loader; only the idle state calls loadImage,
     * which unlocks it.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    syncImageLoader.lock();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    syncImageLoader.lock();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    loadImage();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Clamps the last visible position to the last adapter index before passing the range on; for
     * example, first 3, last 12 and 10 items give a limit of 3 to 9.
     */
    public void loadImage() {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (end >= getCount()) {
            end = getCount() - 1;
        }
        syncImageLoader.setLoadLimit(start, end);
        syncImageLoader.unlock();
    }

}
