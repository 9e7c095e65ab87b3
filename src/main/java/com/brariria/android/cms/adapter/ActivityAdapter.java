/*
 * Keeps a mutable list of ActivityInfo items and draws each as a row in three steps. bindView
 * inflates the row layout once and stores a ViewHolder of its child views as the view's tag.
 * bindData fills in the icon, texts and prices for the item at that position. bindEvent sets up
 * the join button. bindData and bindEvent both read that tag, so they rely on a view that bindView
 * has already prepared. Join taps go to the OnActivityJoinListener supplied by the owner.
 */
package com.brariria.android.cms.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brariria.android.adapter.UUBaseAdapter;
import com.brariria.android.base.utils.string.StringUtils;
import com.brariria.android.cache.DataCache;
import com.brariria.android.cache.image.ImageCache;
import com.brariria.android.cms.view.StrikethroughTextView;
import com.brariria.android.listener.LoadResourceListener;
import com.brariria.android.model.market.ActivityInfo;
import com.brariria.android.utils.AppImageUrlParse;
import com.brariria104768.android.cms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 运营活动的Adapter，显示运营活动相关的数据。
 *
 */
public class ActivityAdapter extends UUBaseAdapter<ActivityInfo> {

    private LayoutInflater inflater;
    /**
     * Backing list for every count and lookup; setData swaps in the caller's list, while add,
     * appendData and remove change whichever list is current.
     */
    private List<ActivityInfo> mActivities;
    private ImageCache imageCache;
    private AppImageUrlParse appImageUrlParse;
    private OnActivityJoinListener joinListener;

    public ActivityAdapter(Context mContext,
                           LoadResourceListener loadmoreListener, String parentModuleCode) {
        super(mContext, loadmoreListener, parentModuleCode);
        inflater = LayoutInflater.from(mContext);
        imageCache = ImageCache.getInstance(mContext);
        mActivities = new ArrayList<ActivityInfo>();
        appImageUrlParse = AppImageUrlParse.getInstance(mContext);
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so later appends and removals
     * through this adapter also change that list.
     */
    public void setData(List<ActivityInfo> datasource) {
        this.mActivities = datasource;
        notifyDataSetChanged();
    }

    public void appendData(List<ActivityInfo> datasource) {
        mActivities.addAll(datasource);
        notifyDataSetChanged();
    }

    @Override
    public void remove(ActivityInfo object) {
        mActivities.remove(object);
        notifyDataSetChanged();
    }

    /**
     * Walks the rows by position and removes only the first item whose id equals the given id,
     * then stops; a null id does nothing. The list is refreshed even when no item matched.
     */
    public void removeByActivityId(String id) {
        if (id != null) {
            int size = getCount();
            for (int i = 0; i < size; i++) {
                ActivityInfo activityInfo = getItem(i);
                if (activityInfo != null && id.equals(activityInfo.id)) {
                    remove(activityInfo);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setOnActivityJoinListener(OnActivityJoinListener listener) {
        joinListener = listener;
    }

    @Override
    public void add(ActivityInfo object) {
        mActivities.add(object);
        notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        return mActivities == null ? true : mActivities.isEmpty();
    }

    @Override
    public int getCount() {
        return mActivities == null || mActivities.size() == 0 ? 0 : mActivities
                .size();
    }

    @Override
    public ActivityInfo getItem(int position) {
        // Returns null when there is no list or it is empty; otherwise position must lie within 0
        // to getCount() minus 1.
        return mActivities == null || mActivities.size() == 0 ? null
                : mActivities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        // A recycled view with no holder tag is treated like a missing one and replaced by a fresh
        // inflation.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.activity_list_item_layout,
                    null);
            ViewHolder holder = new ViewHolder();
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.im_activity_icon);
            holder.name = (TextView) convertView
                    .findViewById(R.id.txt_activity_name);
            holder.subtitle = (TextView) convertView
                    .findViewById(R.id.txt_activity_subtitle);
            holder.activeTime = (TextView) convertView
                    .findViewById(R.id.txt_activity_time);
            holder.originalPrice = (StrikethroughTextView) convertView
                    .findViewById(R.id.txt_activity_original_price);
            holder.price = (TextView) convertView
                    .findViewById(R.id.txt_activity_price);
            holder.btnJoin = (Button) convertView
                    .findViewById(R.id.btn_activity_join);
            // The holder stored here is what bindData and bindEvent fetch with getTag.
            convertView.setTag(holder);
        }
        // Passes the current position and the total count to the inherited loadMore, together with
        // the inherited listener, every time a row is bound.
        loadMore(position, getCount(), listener);
        return convertView;
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        ActivityInfo activity = getItem(position);
        if (holder == null || activity == null) {
            return;
        }
        // The raw icon URL is mapped to a size-specific URL, and that mapped URL serves as both
        // the memory-cache key and the view's tag.
        String activityIconUrl = appImageUrlParse
                .getTopicActivityResolutionImageUrl(activity.iconUrl);
        Bitmap bitmap = imageCache.getBitmapFromMemory(activityIconUrl);
        holder.icon.setTag(activityIconUrl);
        // A cached bitmap is shown at once; otherwise the default activity icon fills the view
        // while the image loads asynchronously, with the flag value 7 passed through unchanged.
        if (bitmap != null) {
            holder.icon.setImageBitmap(bitmap);
        } else {
            holder.icon.setImageResource(R.drawable.icon_activity_default);
            imageCache.asyncLoadImage(activityIconUrl, holder.icon, 7);
        }

        holder.name.setText(activity.name);
        holder.subtitle.setText(activity.subtitle);
        holder.activeTime.setText(activity.activityTime);

        // An empty original price shows only the free-download text, and INVISIBLE keeps the
        // struck-through slot's space. Otherwise both prices get a yen sign: originalPrice 12 and
        // price 6 give ¥12 struck through, then ¥6 padded 10 pixels from the left.
        if (StringUtils.isEmpty(activity.originalPrice)) {
            holder.originalPrice.setVisibility(View.INVISIBLE);
            holder.price.setVisibility(View.VISIBLE);
            holder.originalPrice.setText("");
            holder.price.setText(R.string.free_download);
            holder.price.setPadding(0, 0, 0, 0);
        } else {
            holder.originalPrice.setVisibility(View.VISIBLE);
            holder.price.setVisibility(View.VISIBLE);
            holder.originalPrice.setText("¥" + activity.originalPrice);
            holder.price.setText("¥" + activity.price);
            holder.price.setPadding(10, 0, 0, 0);
        }
    }

    @Override
    public void bindEvent(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final ActivityInfo activity = getItem(position);
        if (holder == null || activity == null) {
            return;
        }
        // Drops the listener left over from the item this recycled row showed before, so no row
        // keeps an earlier item's handler.
        holder.btnJoin.setOnClickListener(null);
        // Join state is read from the shared DataCache at bind time; a joined item gets a disabled
        // button with no listener.
        boolean hadJoined = DataCache.getInstance()
                .hasJoinedActivity(activity.id);
        if (hadJoined) {
            holder.btnJoin.setText(R.string.joined);
            holder.btnJoin.setEnabled(false);
        } else {
            holder.btnJoin.setText(R.string.activity_join);
            holder.btnJoin.setEnabled(true);
            holder.btnJoin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The item is captured as final so the tap reports the activity from this
                    // binding.
                    joinListener.onJoinClick(activity);
                }
            });
        }
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView subtitle;
        TextView activeTime;
        StrikethroughTextView originalPrice;
        TextView price;
        Button btnJoin;
    }

    public interface OnActivityJoinListener {
        public void onJoinClick(ActivityInfo activity);
    }
}
