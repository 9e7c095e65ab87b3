/*
 * Feeds a pinned-section list with one section of installed apps. Each row shows name, size,
 * version, icon and a check mark, and the section header shows a count and a select-all mark. The
 * adapter owns both the app list and the selection list: add, addAllData, remove and clear change
 * the apps, while selectAll, clearSelectApp and addSelectApp change the selection. Every mutator
 * calls notifyDataSetChanged so rows and header redraw. Rows are built through convertView, which
 * reuses or inflates a view and its holder, then bindSDAPkData fills it from getItem and marks it
 * if the app is in the selection.
 */
package com.brariria.android.cms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brariria.android.base.utils.string.StringUtils;
import com.brariria.android.cms.view.pinnerlist.SectionedBaseAdapter;
import com.brariria.android.listener.LoadResourceListener;
import com.brariria.android.utils.format.FormatUtil;
import com.brariria.android.utils.model.AppInfoModel;
import com.brariria104768.android.cms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理SD卡游戏Adapter
 */
public class ManageSDCardAdapter extends SectionedBaseAdapter<AppInfoModel> {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Apps shown in section 0, in insertion order; created in the constructor and never replaced,
     * so getAllData hands out the live list.
     */
    private List<AppInfoModel> manageSdAppL; //移至SDcard的程序
    /**
     * Apps the user has checked; remove drops an app from here too, so a removed app can no longer
     * count as selected.
     */
    private List<AppInfoModel> selectApp;

    /** 手机中全选View是否可响应 */
    private boolean headClickEnabled;

    public void setHeadEnabled(boolean enabled) {
        headClickEnabled = enabled;
    }

    public boolean isHeadClickEnabled() {
        return headClickEnabled;
    }

    public List<AppInfoModel> getSelectApp() {
	return selectApp;
    }
    
    public List<AppInfoModel> getAllData() {
    	return manageSdAppL;
    }
    
    public boolean isSelectAll() {
        // False when no apps are loaded or nothing is selected; otherwise true only if every
        // loaded app appears in the selection, e.g. 3 apps with 2 checked gives false.
        return isEmpty() ? false : (selectApp == null || selectApp.isEmpty() ? false : selectApp.containsAll(manageSdAppL));
    }

    public void clearSelectApp() {
        selectApp.clear();
        notifyDataSetChanged();
    }

    /**
     * Makes the selection every loaded app, each once, then redraws so every row and the header
     * show as checked.
     */
    public void selectAll() {
        selectApp.clear();
        selectApp.addAll(manageSdAppL);
        notifyDataSetChanged();
    }

    /**
     * Toggles one app, so a second call with the same app unchecks it. The header is redrawn too
     * because its select-all mark depends on the whole selection.
     */
    public void addSelectApp(AppInfoModel each) {
        if (selectApp.contains(each)) {
            selectApp.remove(each);
        } else {
            selectApp.add(each);
        }
        notifyDataSetChanged();
    }

    /**
     * Null checks guard both lists, although the constructor always creates them.
     */
    public void clear() {
        if (manageSdAppL != null) {
            manageSdAppL.clear();
        }
        if (selectApp != null) {
            selectApp.clear();
        }
        notifyDataSetChanged();
    }

    public ManageSDCardAdapter(Context context, LoadResourceListener listener, String parentModuleCode) {
        super(context, listener, parentModuleCode);
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        manageSdAppL = new ArrayList<AppInfoModel>();
        selectApp = new ArrayList<AppInfoModel>();
    }

    @Override
    public AppInfoModel getItem(int section, int position) {
        // Only section 0 has rows; any other section or an index past the end yields null, which
        // bindSDAPkData treats as nothing to bind.
        return section == 0 && position < manageSdAppL.size() ? manageSdAppL.get(position) : null;
    }

    @Override
    public long getItemId(int section, int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getSectionCount() {
        // Always one section, so getSectionHeaderView is only asked for section 0.
        return 1;
    }

    @Override
    public int getCountForSection(int section) {
        return section == 0 ? manageSdAppL.size() : 0;
    }

    public void add(AppInfoModel object) {
        manageSdAppL.add(object);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing apps rather than replacing them; call clear first to reload.
     */
    public void addAllData(List<AppInfoModel> data) {
    	 manageSdAppL.addAll(data);
         notifyDataSetChanged();
    }

    public void remove(AppInfoModel object) {
        manageSdAppL.remove(object);
        selectApp.remove(object);
        notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        return manageSdAppL == null || manageSdAppL.isEmpty();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        AppInfoModel appInfoModel = getItem(section, position);

        View view = convertView(convertView, parent);
        ManageItemFoldHolder appInfoHolder = (ManageItemFoldHolder) view.getTag();
        bindSDAPkData(appInfoModel, appInfoHolder);

        return view;
    }

    @Override
    public ViewGroup getSectionHeaderView(int section, View convertView, ViewGroup parent) {

        // A fresh header is inflated on every call and convertView is not reused, so no check
        // state carries over from an old header.
        View view = mLayoutInflater.inflate(R.layout.list_group_tag_layout, null);
        TagViewHolder holder = new TagViewHolder();
        holder.sectionBarLayout = (LinearLayout) view.findViewById(R.id.section_bar_layout);
        holder.tagView = (TextView) view.findViewById(R.id.group_list_item_text);
        holder.sectionBarRightLayout = (LinearLayout) view.findViewById(R.id.tag_right_check_layout);
        holder.sectionBarTxt = (TextView) view.findViewById(R.id.select_all_txt);
        holder.sectionBarCheck = (ImageView) view.findViewById(R.id.tag_check_app_checked);
        view.setTag(holder);

        //ui set
        ViewGroup headerView = null;

        // Any other section returns null; with getSectionCount fixed at one, this branch is always
        // taken.
        if (section == 0) {
            String tips = mContext.getResources().getString(R.string.manage_app_installed_sd_title);
            // The %1$d placeholder in the string resource is replaced by plain text substitution
            // with the row count, e.g. 4 apps turns %1$d into 4.
            tips = StringUtils.replace(tips, "%1$d", "" + getCountForSection(section));
            holder.tagView.setText(tips);

            //是否为全选状态
            boolean isSelectAll = selectApp.containsAll(manageSdAppL) && !isEmpty();
            if (isSelectAll) {
                holder.sectionBarCheck.setSelected(true);
            } else {
                holder.sectionBarCheck.setSelected(false);
            }
            holder.sectionBarRightLayout.setVisibility(View.VISIBLE);
            holder.sectionBarCheck.setVisibility(View.VISIBLE);
            // Requests a redraw and a new layout pass so the header reflects the check state just
            // set.
            view.postInvalidate();
            view.forceLayout();
            headerView = (ViewGroup) view;
        }
        return headerView;
    }

    /**
     * 绑定全已安装的SD卡程序数据
     * @param appInfoModel
     * @param holder
     */
    private void bindSDAPkData(AppInfoModel appInfoModel, ManageItemFoldHolder holder) {
        // A null model binds nothing, leaving whatever the reused view last showed.
        if (appInfoModel != null) {
            holder.apkNameView.setText(appInfoModel.appName);
            holder.apkSizeView.setText(FormatUtil.formatFileSize(appInfoModel.apkSize));
            holder.apkVersionView.setText(appInfoModel.versionName);
            holder.apkIconView.setImageDrawable(appInfoModel.appIcon);
            //选中
            boolean isSelect = selectApp.contains(appInfoModel);
            if (isSelect) {
                holder.rightCheckBox.setSelected(true);
            } else {
                holder.rightCheckBox.setSelected(false);
            }
            holder.rightCheckBoxLayout.setVisibility(View.VISIBLE);
            holder.rightCheckBox.setVisibility(View.VISIBLE);
            //不显示无关部分
            holder.stateLayout.setVisibility(View.GONE);
            holder.spaceLayout.setVisibility(View.GONE);
        }

    }

    private View convertView(View convertView, ViewGroup parent) {
        ManageItemFoldHolder appInfoHolder = null;
        // A reused view keeps the holder it got when first inflated; anything else, including
        // null, gets a freshly inflated layout.
        if (convertView != null && (convertView.getTag() instanceof ManageItemFoldHolder)) {
            appInfoHolder = (ManageItemFoldHolder) convertView.getTag();
        } else {
            appInfoHolder = new ManageItemFoldHolder();
            convertView = mLayoutInflater.inflate(R.layout.manage_app_item_layout, parent, false);
            appInfoHolder.itemDetailLayout = (LinearLayout) convertView.findViewById(R.id.item_detail_id);
            appInfoHolder.apkIconView = (ImageView) convertView.findViewById(R.id.im_app_icon);
            appInfoHolder.apkNameView = (TextView) convertView.findViewById(R.id.txt_app_name);
            appInfoHolder.apkVersionView = (TextView) convertView.findViewById(R.id.txt_app_version);
            appInfoHolder.apkSizeView = (TextView) convertView.findViewById(R.id.txt_app_size);
            appInfoHolder.rightCheckBoxLayout = (LinearLayout) convertView.findViewById(R.id.item_right_check_layout);
            appInfoHolder.rightCheckBox = (ImageView) convertView.findViewById(R.id.item_check_app_checked);

            appInfoHolder.stateLayout = (LinearLayout) convertView.findViewById(R.id.adapter_home_res_download_layout);
            appInfoHolder.stateInfoLayout = (LinearLayout) convertView.findViewById(R.id.adapter_home_res_state_layout);
            appInfoHolder.stateImageView = (ImageView) convertView.findViewById(R.id.adapter_home_res_state_iv);
            appInfoHolder.stateTextView = (TextView) convertView.findViewById(R.id.adapter_home_res_state_tv);

            appInfoHolder.spaceLayout = (RelativeLayout) convertView.findViewById(R.id.space_id);

            appInfoHolder.expandLayout = (LinearLayout) convertView.findViewById(R.id.tracks);
            appInfoHolder.detailBtn = (Button) convertView.findViewById(R.id.detail_btn_id);
            appInfoHolder.uninstallBtn = (Button) convertView.findViewById(R.id.uninstall_btn_id);
            appInfoHolder.moveToSdBtn = (Button) convertView.findViewById(R.id.tosd_btn_id);

            convertView.setTag(appInfoHolder);
        }

        // Tags the view in both branches so getItemView can always read the holder back.
        convertView.setTag(appInfoHolder);
        return convertView;
    }

    /**
     * Caches the child views of one row so findViewById runs only when a row is first inflated.
     * The expand area and its buttons are looked up but not bound by this adapter.
     */
    static final class ManageItemFoldHolder {

        LinearLayout itemDetailLayout;
        ImageView apkIconView;
        TextView apkNameView;
        TextView apkVersionView;
        TextView apkSizeView;
        LinearLayout rightCheckBoxLayout;
        ImageView rightCheckBox;

        LinearLayout stateLayout;
        LinearLayout stateInfoLayout;
        ImageView stateImageView;
        TextView stateTextView;

        RelativeLayout spaceLayout;

        LinearLayout expandLayout;
        Button detailBtn;
        Button uninstallBtn;
        Button moveToSdBtn;

    }

    /**
     * Child views of the section header; a new instance is made for each header because headers
     * are not reused.
     */
    static final class TagViewHolder {
        LinearLayout sectionBarLayout;
        TextView tagView;
        LinearLayout sectionBarRightLayout;
        TextView sectionBarTxt;
        ImageView sectionBarCheck;
    }


}
