/*
 * Sets a download row's status label, icon and tap action from the download state of its resource,
 * and puts a bitmap or a default image on a tagged image view. bindResDownloadEvent asks
 * ResourceDownloadState for a state code. One branch per code then sets the text and icon and
 * attaches a click handler that starts, pauses, installs, opens or resumes through
 * DownloadManager. Every handler first checks isPaid and, when it is false, only shows a toast.
 * After an action that changes the state, the adapter is notified so the row is bound again with
 * the new state.
 */
package com.brariria.android.cms.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brariria.android.cms.adapter.holder.AppResViewHolder;
import com.brariria.android.cms.util.ResourceDownloadState;
import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.manager.DownloadManager;
import com.brariria.android.model.AppDownloader;
import com.brariria.android.model.market.Resource;
import com.brariria.android.utils.apkinfo.ApkUtils;
import com.brariria104768.android.cms.R;

/**
 * 控制App应用下载按钮的状态（下载，暂停...等）也控制了其相关的点击事件。
 *
 */
public class AdapterViewEvent {

    /**
     * 根据应用的下载状态改变其按钮的文字及背景，并绑定相关的事件 如下载，安装，等
     */
    public static void bindResDownloadEvent(final Context context,
                                            final Resource resource, final AppResViewHolder holder,
                                            final BaseAdapter adapter, final String moduleCode,
                                            final boolean isPaid) {

        final DownloadManager dm = DownloadManager.getInstance(context);
        // The stv and siv prefixes give the text view and image view of the same package different
        // tags.
        holder.stateTextView.setTag("stv" + resource.packageKey);
        holder.stateImageView.setTag("siv" + resource.packageKey);

        // The state is read from the package name and version code each time the row is bound. A
        // code that matches none of the branches below leaves the text, the icon and the cleared
        // click handler as they are.
        int state = ResourceDownloadState.getState(context,
                resource.packageName, resource.versionCode);
        AppDownloader appDownloader =null;
        holder.stateLayout.setOnClickListener(null);    //避免列表重用导致事件错乱
        // This branch shows the download label; a tap starts the download and switches the row to
        // the pause label with the downloading icon before the rebinding.
        if (state == 6) {
            holder.stateImageView
                    .setImageResource(R.drawable.download_state_download);
            holder.stateTextView.setText(R.string.download_state_download);
            holder.stateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While isPaid is false, the label and icon still follow the state, but a tap
                    // only shows the not-joined toast.
                    if (!isPaid){
                        UIUtils.showCustomToast(context, R.string.activity_join_no_joined);
                        return;
                    }

                    dm.downloadResource(resource, moduleCode);
                    holder.stateTextView.setText(R.string.download_state_pause);
                    holder.stateImageView
                            .setImageResource(R.drawable.download_state_downloading);
                    adapter.notifyDataSetChanged();

                }
            });
        } else if (state == 4) {

            // The label shows the stored progress with a percent sign, for example progress 45
            // gives 45%; when there is no record or no progress, the pause label is shown.
            appDownloader = dm.getAppDownloaderInDb(resource.packageKey);
            if (appDownloader != null
                    && !TextUtils.isEmpty(appDownloader.progress)) {
                holder.stateTextView.setText(appDownloader.progress + "%");

            } else {
                holder.stateTextView.setText(R.string.download_state_pause);

            }
            holder.stateImageView
                    .setImageResource(R.drawable.download_state_downloading);
            holder.stateLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isPaid){
                        UIUtils.showCustomToast(context, R.string.activity_join_no_joined);
                        return;
                    }

                    // Pauses by package key, then rebinds so the new state is shown.
                    dm.pause(resource.packageKey);
                    adapter.notifyDataSetChanged();

                }
            });
        } else if (state == 1) {
            holder.stateTextView.setText(R.string.download_state_install);
            holder.stateImageView
                    .setImageResource(R.drawable.download_state_install);
            holder.stateLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isPaid){
                        UIUtils.showCustomToast(context, R.string.activity_join_no_joined);
                        return;
                    }

                    // The download record is looked up at tap time rather than at bind time, so
                    // the install uses whatever record is current when tapped.
                    AppDownloader appDownloader = dm.getAppDownloaderInDb(resource.packageKey);
                    UIUtils.installApk(context, appDownloader);
                }
            });
        } else if (state == 5) {
            holder.stateTextView.setText(R.string.download_state_installed);
            holder.stateImageView
                    .setImageResource(R.drawable.download_state_open);
            holder.stateLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isPaid){
                        UIUtils.showCustomToast(context, R.string.activity_join_no_joined);
                        return;
                    }

                    // Launches the already installed package by its package name.
                    ApkUtils.openInstalledPackage(context, resource.packageName);
                }
            });
        } else if (state == 3) {
            holder.stateTextView.setText(R.string.download_state_continue);
            holder.stateImageView
                    .setImageResource(R.drawable.download_state_continue);
            holder.stateLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isPaid){
                        UIUtils.showCustomToast(context, R.string.activity_join_no_joined);
                        return;
                    }

                    // Resumes by making the same download request the first download branch makes.
                    dm.downloadResource(resource, moduleCode);
                    holder.stateTextView.setText(R.string.download_state_pause);
                    holder.stateImageView
                            .setImageResource(R.drawable.download_state_downloading);
                    adapter.notifyDataSetChanged();

                }
            });
        } else if (state == 7) {
            // No click handler is attached here, so after the reset above, taps do nothing while
            // this label shows.
            holder.stateTextView.setText(R.string.download_state_installing);
            holder.stateImageView
                    .setImageResource(R.drawable.download_state_install);
            adapter.notifyDataSetChanged();
        } else if (state == 8) {
            holder.stateTextView.setText(R.string.download_state_update);
            holder.stateImageView
                    .setImageResource(R.drawable.download_state_update);
            holder.stateLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isPaid){
                        UIUtils.showCustomToast(context, R.string.activity_join_no_joined);
                        return;
                    }

                    // Uses the same download call as the first download branch and shows the same
                    // pause label and downloading icon.
                    dm.downloadResource(resource, moduleCode);
                    holder.stateTextView.setText(R.string.download_state_pause);
                    holder.stateImageView
                            .setImageResource(R.drawable.download_state_downloading);
                    adapter.notifyDataSetChanged();

                }
            });
        }
    }

    /**
     * 为列表中带有该url标签的图片设置位图，位图不可用时显示默认图片
     */
    public static void setImageForList(String url, Bitmap bm, View parent,
                                       int imgFlag) {
        // Looks under parent for a view whose tag equals the URL; if none matches but parent is
        // itself an ImageView, that view is used.
        ImageView img = (ImageView) parent.findViewWithTag(url);
        if (img == null && (parent instanceof ImageView)) {
            img = (ImageView) parent;
        }
        if (img != null) {
            // A null or recycled bitmap is never shown; the fallback image depends on imgFlag,
            // with 4 selecting the topic default and any other value the generic icon.
            if (bm != null && !bm.isRecycled()) {
                img.setImageBitmap(bm);
            } else {
                if (imgFlag == 4) {
                    img.setImageResource(R.drawable.default_topic_icon);
                } else {
                    img.setImageResource(R.drawable.uu_icon);
                }
            }
        }
    }

}
