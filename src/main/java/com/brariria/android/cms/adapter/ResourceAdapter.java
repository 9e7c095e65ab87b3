/*
 * Backs a list of downloadable resources, each row showing name, size, an action line, a recommend
 * badge, subtitle and icon. Row building is split across the UUBaseAdapter hooks: bindView
 * inflates or reuses the row and its AppResViewHolder, bindData fills it from the resource, and
 * bindEvent attaches download handling through AdapterViewEvent. Icons come from the inherited
 * image cache, with a placeholder shown until an async load is requested. Download callbacks
 * either redraw the whole list or, for progress, update one percentage label found by tag inside
 * the parent view.
 */
package com.brariria.android.cms.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brariria.android.adapter.UUBaseAdapter;
import com.brariria.android.cms.adapter.holder.AppResViewHolder;
import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.listener.LoadResourceListener;
import com.brariria.android.model.market.Resource;
import com.brariria104768.android.cms.R;

import java.util.ArrayList;
import java.util.List;

public class ResourceAdapter extends UUBaseAdapter<Resource> {

    /**
     * Passed on to the download event binding in bindEvent; defaults to true.
     */
    private boolean paid = true;
    /**
     * When true, the action line shows the resource's update date with an update-date icon instead
     * of the category-based text and icon.
     */
    private boolean isNewest = false; //true获得最新更新时间
    /**
     * Starts as an empty list; setData can swap in any list, including null, which getCount,
     * getItem and isEmpty treat as empty.
     */
    private List<Resource> mResources = null;

    public ResourceAdapter(Context mContext, String parentModuleCode, LoadResourceListener listener) {
        super(mContext, listener, parentModuleCode);
        mResources = new ArrayList<Resource>();
    }

    /**
     * Delegates to the three-argument constructor, so the list is created before isNewest is set.
     */
    public ResourceAdapter(Context context, LoadResourceListener listener, String parentModuleCode, boolean isNewest) {
        this(context, parentModuleCode, listener);
        this.isNewest = isNewest;
    }

    @Override
    public void add(Resource resource) {
        mResources.add(resource);
        notifyDataSetChanged();
    }

    public void appendList(List<Resource> list) {
        mResources.addAll(list);
        notifyDataSetChanged();
    }

    public void clearList() {
        mResources.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself, so changes the caller makes later show up after the next
     * redraw.
     */
    public void setData(List<Resource> resources) {
        this.mResources = resources;
        notifyDataSetChanged();
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean getPaid() {
        return paid;
    }

    @Override
    public boolean isEmpty() {
        return this.mResources == null ? true : this.mResources.isEmpty();
    }

    @Override
    public int getCount() {
        if (mResources == null || mResources.isEmpty()) {
            return 0;
        }
        return mResources.size();
    }

    @Override
    public Resource getItem(int position) {

        if (mResources == null || mResources.isEmpty()) {
            return null;
        }
        // Out-of-range positions return null rather than throwing, and bindData and bindEvent stop
        // on null.
        if (position < 0 || position >= mResources.size()) {
            return null;
        }
        return mResources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Same effect as appendList.
     */
    public void addData(List<Resource> data) {
        mResources.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        AppResViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent. A reused view must carry the AppResViewHolder set here,
            // since the else branch casts its tag.
            convertView = mLayoutInflater.inflate(R.layout.adapter_item_common_res_item, null);
            holder = new AppResViewHolder();

            holder.appNameTextView = (TextView) convertView.findViewById(R.id.adapter_home_res_title_tv);
            holder.actionTextView = (TextView) convertView.findViewById(R.id.adapter_home_res_action_tv);
            holder.iconImageView = (ImageView) convertView.findViewById(R.id.adapter_home_res_icon_iv);
            holder.recommendImageView = (ImageView) convertView.findViewById(R.id.adapter_home_res_hot_tips_iv);
            holder.sizeTextView = (TextView) convertView.findViewById(R.id.adapter_home_res_size_tv);
            holder.subtitleTextView = (TextView) convertView.findViewById(R.id.adapter_home_res_subtitle_tv);

            holder.stateImageView = (ImageView) convertView.findViewById(R.id.adapter_home_res_state_iv);
            holder.stateTextView = (TextView) convertView.findViewById(R.id.adapter_home_res_state_tv);

            holder.stateLayout = (LinearLayout) convertView.findViewById(R.id.adapter_home_res_state_layout);

            convertView.setTag(holder);
        } else {
            holder = (AppResViewHolder) convertView.getTag();
        }
        convertView.setTag(holder);
        // Passes the position, the total count and the listener to the inherited loadMore on every
        // row bind.
        loadMore(position, getCount(), listener);
        return convertView;
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent) {
        Resource resource = getItem(position);
        AppResViewHolder holder = (AppResViewHolder) convertView.getTag();
        if (resource == null || holder == null) {
            return;
        }
        holder.appNameTextView.setText(resource.appName);
        holder.sizeTextView.setText(resource.size);
        if (isNewest) {
            holder.actionTextView.setText(resource.updateDate);
            holder.actionTextView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.list_view_app_icon_update_date),
                    null, null, null);
        } else {
            holder.actionTextView.setText(UIUtils.formatActionText(mContext, resource.categoryType, resource.downloadNumber));
            holder.actionTextView.setCompoundDrawablesWithIntrinsicBounds(
                    UIUtils.formatActionDrawable(mContext, resource.categoryType), null, null, null);
        }
        // recommendType 1 shows the newest badge and 2 the hottest badge; any other value,
        // including null, hides it so a reused row does not keep an old badge.
        if ("1".equals(resource.recommendType)) {
            holder.recommendImageView.setImageResource(R.drawable.recommend_type_newest);
            holder.recommendImageView.setVisibility(View.VISIBLE);
        } else if ("2".equals(resource.recommendType)) {
            holder.recommendImageView.setImageResource(R.drawable.recommend_type_hotest);
            holder.recommendImageView.setVisibility(View.VISIBLE);
        } else {
            holder.recommendImageView.setVisibility(View.GONE);
        }
        holder.subtitleTextView.setText(resource.subTitle);
        // The icon view is tagged with its URL before the cache lookup. On a miss the placeholder
        // is shown and the load is started against the parent view rather than this ImageView.
        holder.iconImageView.setTag(resource.iconUrl);
        Bitmap bitmap = mCache.getBitmapFromMemory(resource.iconUrl);
        if (bitmap != null) {
            holder.iconImageView.setImageBitmap(bitmap);
        } else {
            holder.iconImageView.setImageResource(R.drawable.uu_icon);
            mCache.asyncLoadImage(resource.iconUrl, mParent, 1);
        }
    }

    @Override
    public void bindEvent(int position, View convertView, ViewGroup parent) {
        Resource resource = getItem(position);
        AppResViewHolder holder = (AppResViewHolder) convertView.getTag();
        if (resource == null || holder == null) {
            return;
        }
        AdapterViewEvent.bindResDownloadEvent(mContext, resource, holder, this, parentModuleCode, paid);
    }

    @Override
    public void onStart(Message msg) {
        // Start, success and error each redraw every row so that bindEvent rebuilds the shown
        // state; only progress updates a single view.
        notifyDataSetChanged();
    }

    @Override
    public void onProgressUpdate(Message msg, int progress) {
        if (mParent != null) {
            // The message object identifies the resource, and its string form prefixed with stv is
            // the tag of the label to update, e.g. abc becomes stvabc. If no view carries that
            // tag, nothing changes.
            String pk = msg.obj.toString();
            String tvKey = "stv" + pk;
            TextView tv = (TextView) mParent.findViewWithTag(tvKey);
            if (tv != null) {
                // e.g. progress 42 shows 42%.
                tv.setText(progress + "%");
            }
        }
    }

    @Override
    public void onSuccess(Message msg) {
        notifyDataSetChanged();
    }

    @Override
    public void onError(Message msg) {
        notifyDataSetChanged();
    }
}
