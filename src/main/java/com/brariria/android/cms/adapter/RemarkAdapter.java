/*
 * Lists comments for one resource beneath a fixed header row that holds the add-comment button.
 * Position 0 is always the header and comment i sits at position i + 1, so getCount is the comment
 * count plus one and getItem shifts back by one. Tapping the header button checks the resource's
 * download state: state 5 opens the comment page with the resource id and version name, and other
 * states may ask the footer to download. While rows are bound, the item rows also ask the listener
 * to load the next page.
 */
package com.brariria.android.cms.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brariria.android.cms.util.PageAction;
import com.brariria.android.cms.util.ResourceDownloadState;
import com.brariria.android.cms.view.ResourceDetailFooter;
import com.brariria.android.listener.LoadResourceListener;
import com.brariria.android.model.market.Comment;
import com.brariria.android.model.market.ResourceDetail;
import com.brariria104768.android.cms.R;

import java.util.List;

/**
 * 评论适配器
 *
 */
public class RemarkAdapter extends BaseAdapter {

    /**
     * Null until setData or appendData supplies a list; every reader treats null like an empty
     * list.
     */
    private List<Comment> comments;
    private final LayoutInflater mLayoutInflater;
    private Context mContext;
    private ResourceDetailFooter mFooter;
    private static final int VIEWTYPE_HEADER = 1;
    private static final int VIEWTYPE_ITEM = 2;
    private LoadResourceListener listener;
    private ResourceDetail mDetail;
    public RemarkAdapter(Context context, LoadResourceListener listener, ResourceDetailFooter footer, ResourceDetail detail) {
        mContext = context;
        this.listener = listener;
        mFooter = footer;
        mDetail = detail;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the given list by reference, so later appendData calls add into the caller's list.
     */
    public void setData(List<Comment> datasource) {
        this.comments = datasource;
        notifyDataSetChanged();
    }

    public void appendData(List<Comment> datasource) {
        // A null or empty page is ignored and causes no redraw.
        if (datasource == null || datasource.size() == 0) {
            return;
        }
        if (comments == null) {
            comments = datasource;
        } else {
            comments.addAll(datasource);
        }
        notifyDataSetChanged();
    }

    @Override
    public Comment getItem(int position) {
        // Position 0 is the header and has no comment.
        if (position == 0 || comments == null || comments.size() == 0) {
            return null;
        }
        return comments.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // The header row is counted even with no comments, so the list always has at least one
        // row.
        if (comments == null || comments.size() == 0) {
            return 1;
        }
        return comments.size() + 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1 + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEWTYPE_HEADER;
        }
        return VIEWTYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        switch (getItemViewType(position)) {
            case VIEWTYPE_HEADER:
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.resource_remark_add_remark_layout, null);
                }
                Button btnAdd = (Button) convertView.findViewById(R.id.btn_resource_remark);

                // 5: 已安装
                if (ResourceDownloadState.getState(mContext, mDetail.packageName, mDetail.versionCode) == 5) {
                    btnAdd.setText(R.string.post_comment);
                }

                // A new listener is set on each bind; it reads the state again at tap time rather
                // than using the value checked above.
                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkResourceState();
                    }
                });
                break;
            case VIEWTYPE_ITEM:
                ViewHolder vh;
                if (convertView == null) {
                    vh = new ViewHolder();
                    convertView = mLayoutInflater.inflate(R.layout.remark_list_item, parent, false);
                    vh.content = (TextView) convertView.findViewById(R.id.txt_remark_content);
                    vh.postDate = (TextView) convertView.findViewById(R.id.txt_remark_date);
                    vh.userArea = (TextView) convertView.findViewById(R.id.txt_remark_user_from);
                    vh.marketVersion = (TextView) convertView.findViewById(R.id.txt_remark_market_version);
                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }

                Comment comment = getItem(position);

                vh.content.setText(comment.content);
                vh.postDate.setText(comment.createTime);
                vh.userArea.setText(comment.area + mContext.getString(R.string.user));
                vh.marketVersion.setText(comment.marketVersion);

                // Requests the next page when the row six positions before the count is bound,
                // e.g. 20 comments give a count of 21, so position 15 triggers it. With five or
                // fewer comments no item row matches.
                if (position == getCount() - 6 && listener != null) {
                    listener.loadResource();
                }
                break;
        }
        return convertView;
    }

    private void checkResourceState() {
        // State 5 opens the comment page, state 1 does nothing, and any other state starts a
        // download through the footer.
        int state = ResourceDownloadState.getState(mContext, mDetail.packageName, mDetail.versionCode);
        if (state == 5) {
            Bundle bundle = new Bundle();
            bundle.putString("resource_id_intent", mDetail.resId);
            //评论需要加入版本号
            bundle.putString("resource_version_name_intent", mDetail.versionName);
            PageAction.goActivityByModuleCodeWithBundle(mContext, "09140", "09110", bundle);
        } else if (state != 1) {//下载
            mFooter.download();
        }
    }

    private static class ViewHolder {
        TextView content;
        TextView postDate;
        TextView userArea;
        TextView marketVersion;
    }

}
