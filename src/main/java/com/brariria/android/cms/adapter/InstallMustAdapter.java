/*
 * Backs a list of must-install apps where each entry is a package key looked up in DataCache, and
 * keys starting with "@android_tag_" are group headers shown by the text after that prefix. Each
 * app row shows a checkbox while its download state is 6, and a clickable state area otherwise,
 * whose click pauses, resumes, installs, opens or updates through DownloadManager. Checked keys
 * live in selectedMap, which the select-all, counting and list-building methods read and the row
 * checkboxes toggle. The adapter registers itself as the static download listener, so task
 * callbacks refresh rows or patch progress text found by the "stv" tag that setResourceState
 * writes.
 */
package com.brariria.android.cms.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brariria.android.cache.DataCache;
import com.brariria.android.cache.image.ImageCache;
import com.brariria.android.cache.image.SyncImageLoader;
import com.brariria.android.cms.util.ResourceDownloadState;
import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.manager.DownloadManager;
import com.brariria.android.model.AppDownloader;
import com.brariria.android.model.market.Resource;
import com.brariria.android.task.ApplicationDownloadTask;
import com.brariria.android.utils.apkinfo.ApkUtils;
import com.brariria104768.android.cms.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**适用于 你应该安装adapter  */
public class InstallMustAdapter extends BaseAdapter implements
		ApplicationDownloadTask.DownloadListener {
	/**
	 * Callbacks to the hosting screen: notifyDataSetChanged invokes setOnkeyInstallBtnColor on
	 * every refresh, and checkbox clicks invoke onItemChecked with the new selection size, so an
	 * instance must be set through setOnItemCheckedListener before either can happen.
	 */
	public interface OnItemCheckedListener {
		/** 当列表项被选中时调用 */
		void onItemChecked(int selectedCount);
		
		void setOnkeyInstallBtnColor();
	}

	/**
	 * Cached child views of an app row, stored as the row's tag so a recycled row skips
	 * findViewById.
	 */
	private static class ViewHolder {
		public TextView name;
		public TextView action;
		public ImageView icon;
		public TextView size;
		public TextView subtitle;
		public TextView txtState; // 状态文本 如：已下载
		public ImageView imState; // 状态图片 如：下载 暂停 安装
		public LinearLayout stateLayout;// 状态图片 txtState的容器 用于设置单击事件
										// 下载 暂停 安装
		public CheckBox cbDownload; // check选择 进行批量下载
	}

	/**
	 * Cached label of a header row, kept apart from ViewHolder because header and app rows use
	 * different layouts and view types.
	 */
	private static final class TagViewHolder {
		TextView tagView;
	}

	/**
	 * View type ids returned by getItemViewType; both lie below the 3 returned by
	 * getViewTypeCount, as the list requires.
	 */
	private static final int VIEWTYPE_TAG = 1;
	private static final int VIEWTYPE_ITEM = 2;
    private OnItemCheckedListener listener;
	private boolean selectAll; // 是否全选
	/**
	 * Used as a set: key and value are both the packageKey, so putting a key twice leaves the size
	 * unchanged.
	 */
	private HashMap<String, String> selectedMap; // 选中的 资源 key为资源packagekey
	/* 包名列表集合 */
	private List<String> resources; 

	private Context context;
	private DownloadManager dm;
	private LayoutInflater inflater;
	private SyncImageLoader syncImageLoader;

	private ImageCache mCache = null;
	private DataCache dataCache;
	private ViewGroup parent;
	
	private ListView listView;
	private String fromModule;

	/**
	 * Keeps the caller's key list by reference, registers this adapter as the download listener
	 * and installs the scroll listener on the given ListView, so creating a second adapter takes
	 * the download callbacks away from the first.
	 */
	public InstallMustAdapter(Context mContext, List<String> resourceKeys,ListView mListView,String from) {
		this.context = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.resources = resourceKeys;
		selectedMap = new HashMap<String, String>();
		dataCache = DataCache.getInstance();		
		syncImageLoader = new SyncImageLoader(this.context);

		mCache = ImageCache.getInstance(context);

		listView = mListView;
		fromModule = from;
		setlistener();
		dm = DownloadManager.getInstance(mContext);
		listView.setOnScrollListener(onScrollListener);
	}

	/**
	 * ApplicationDownloadTask.DOWNLOAD_LISTENER is a static field, so only the adapter that called
	 * this most recently receives onStart, onProgressUpdate, onSuccess and onError.
	 */
	public void setlistener() {
		ApplicationDownloadTask.DOWNLOAD_LISTENER = this;
	}

	/**
	 * Replaces the key list but keeps selectedMap, so keys selected earlier stay counted even if
	 * they are absent from the new list.
	 */
	public void setData(List<String> resourceKeys) {
		resources = resourceKeys;
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the selection from scratch: it clears it, and when selecting it adds every
	 * non-header key whose state is 6. Returns how many were added; with false it returns 0 and
	 * nothing stays selected. Example: five app keys of which two are in state 6 gives 2.
	 */
	public int selectAll(boolean selectAll) {
		this.selectAll = selectAll;
		int selectNum = 0;
		selectedMap.clear();
		if (this.selectAll) {
			if (resources != null) {
				for (String key : resources) {
					if(!key.startsWith("@android_tag_")){
						Resource resource = dataCache.getInstallMustResource(key);
						if (resource != null && ResourceDownloadState.getState(context,
								resource.packageName, resource.versionCode) == 6) {
							selectNum++;
							selectedMap.put(resource.packageKey,
									resource.packageKey);
						}
					}
				}
			}
		}
		return selectNum;
	}

	public int getSelectNum() {
		return this.selectedMap.size();
	}

	/**
	 * A key that is not selected is ignored.
	 */
	public void removeSelectItem(String packageKey) {
		if (this.selectedMap.containsKey(packageKey)) {
			this.selectedMap.remove(packageKey);
		}
	}

	/**
	 * 获取选中项列表 * 选择的状态为为下载
	 */
	public List<Resource> getSelectItemList() {
		// Resolves each selected packageKey through DataCache in HashMap iteration order, so the
		// result does not follow the order of the list.
		List<Resource> downloadList = new ArrayList<Resource>();
		Iterator<String> iter = selectedMap.keySet().iterator();
		while (iter.hasNext()) {
			Resource resource = dataCache.getInstallMustResource(iter.next());
			downloadList.add(resource);
		}
		return downloadList;
	}
	
	/**
	 * Collects every listed app in state 3 first, then appends the selected ones; when resources
	 * is null it returns an empty list even if selections exist.
	 */
	public List<Resource> getSelectAndPauseItemList() {
		List<Resource> downloadList = new ArrayList<Resource>();
		if (resources != null) {
			for(String packagekey:resources){
				if(!packagekey.startsWith("@android_tag_")){
					Resource resource = dataCache.getInstallMustResource(packagekey);
					if(resource!=null && ResourceDownloadState.getState(context, resource.packageName, resource.versionCode)==3){
						downloadList.add(resource);
					}
				}
			}
			Iterator<String> iter = selectedMap.keySet().iterator();
			while (iter.hasNext()) {
				Resource resource = dataCache.getInstallMustResource(iter.next());
				downloadList.add(resource);
			}
		}
		return downloadList;
	}
	
	/**
	 * 1：未下载项全部选中,2：存在未选中的未下载项,0：没有未下载项
	 */
	public int getInstallUnCheckedItemList(){
		// Starts at 0 and becomes 1 at each selected state-6 item; the first unselected state-6
		// item sets 2 and stops the scan. Example: keys A (state 6, selected), B (state 5) and C
		// (state 6, unselected) give 1 after A, no change at B, then 2 at C.
		int flag =0;
		Resource resource;
		if(resources!=null){
			for(String packagekey:resources){
				if(packagekey.startsWith("@android_tag_")){
					continue;
				}
				resource = dataCache.getInstallMustResource(packagekey);
				if(resource!=null && ResourceDownloadState.getState(context,resource.packageName, resource.versionCode)==6){
					if(!selectedMap.containsKey(resource.packageKey)){
						flag=2;
						break;
					}
					flag = 1;
				}
			}
		}
		return flag;
	}

	public void setOnItemCheckedListener(OnItemCheckedListener listener) {
		this.listener = listener;
	}

    /**
     * 获取列表元素个数
     */
	public int getCount() {
		// Header keys are rows too, so the count covers headers and apps together.
		if (resources == null || resources.size() == 0)
			return 0;
		return resources.size();
	}

	public Object getItem(int position) {
		if (resources == null || resources.size() == 0)
			return null;
		return resources.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Branches on view type; the list hands back a convertView only for the same type, so the tag
	 * cast matches the holder kind.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		this.parent = parent;
		ViewHolder holder;
		TagViewHolder tholder = null;
		Resource resource;
		final String key = resources.get(position);
		int type = getItemViewType(position);
		switch (type) {
		case VIEWTYPE_TAG:
			if(convertView==null){
				tholder = new TagViewHolder();
				convertView= inflater.inflate(R.layout.list_group_tag_layout, null);
				tholder.tagView = (TextView)convertView.findViewById(R.id.group_list_item_text);
				convertView.setTag(tholder);
			}else{
				tholder= (TagViewHolder) convertView.getTag();
			}
			// Shows the text after the prefix; for example "@android_tag_Games" becomes "Games".
			int index = key.indexOf("@android_tag_");
			tholder.tagView.setText(key.substring(index+"@android_tag_".length()));
			break;
		case VIEWTYPE_ITEM:
			if (convertView == null) {// 如果控件为空则赋值
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.installmust_item_layout,
						null);
				holder.name = (TextView) convertView
						.findViewById(R.id.adapter_home_res_title_tv);
				holder.action = (TextView) convertView
						.findViewById(R.id.adapter_home_res_action_tv);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.adapter_home_res_icon_iv);
				holder.size = (TextView) convertView
						.findViewById(R.id.adapter_home_res_size_tv);
				holder.subtitle = (TextView) convertView
						.findViewById(R.id.adapter_home_res_subtitle_tv);
				holder.imState = (ImageView) convertView
						.findViewById(R.id.adapter_home_res_state_iv);
				holder.txtState = (TextView) convertView
						.findViewById(R.id.adapter_home_res_state_tv);
				holder.stateLayout = (LinearLayout) convertView
						.findViewById(R.id.adapter_home_res_download_layout);
				holder.cbDownload = (CheckBox) convertView
						.findViewById(R.id.cb_resource_checked);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// May be null when DataCache has no entry; the row's fields then keep whatever the
			// recycled view showed.
			resource = dataCache.getInstallMustResource(key);
			// Set on every bind because the row may be recycled. It toggles this row's packageKey
			// in selectedMap, reports the new size and redraws the row so the checkbox reflects
			// selectedMap.
			holder.cbDownload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (resource == null) {
						return;
					}
					if (selectedMap == null) {
						selectedMap = new HashMap<String, String>();
					}
					if (selectedMap.containsKey(resource.packageKey)) {
						selectedMap.remove(resource.packageKey);
					} else {
						selectedMap.put(resource.packageKey,resource.packageKey);
					}
					listener.onItemChecked(selectedMap.size());
					setResourceState(holder, resource);
				}
			});
			if (resource != null && holder != null) {
				holder.name.setText(resource.appName);
				holder.size.setText(resource.size);
				holder.subtitle.setText(resource.subTitle);
				holder.action.setText(UIUtils.formatActionText(context,resource.categoryType, resource.downloadNumber));
				holder.action.setCompoundDrawablesWithIntrinsicBounds(UIUtils.formatActionDrawable(context,resource.categoryType), null,null, null);
				// The icon tag holds the URL so an async load that finishes after the row was
				// recycled can be matched to the right view; until it arrives the default icon is
				// shown.
				Bitmap bitmap = mCache.getBitmapFromMemory(resource.iconUrl);
				holder.icon.setTag(resource.iconUrl);
				if (bitmap != null) {
					holder.icon.setImageBitmap(bitmap);
				} else {
					holder.icon.setImageResource(R.drawable.uu_icon);
					mCache.asyncLoadImage(resource.iconUrl, this.parent, 1);
				}

				setResourceState(holder, resource);
			}
			break;
		
		}
		return convertView;
	}

    /**
     * Every refresh also lets the host recolour its one-key-install button, since states and
     * selection may have changed.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        listener.setOnkeyInstallBtnColor();
    }
    
	/**
	 * Together with isEnabled this makes header rows unclickable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return !resources.get(position).startsWith("@android_tag_");
	}
	
	@Override
	public boolean isEmpty() {
		return resources==null?true:resources.isEmpty();
	}
	
	@Override
	public int getItemViewType(int position) {
		return resources.get(position).startsWith("@android_tag_")?VIEWTYPE_TAG:VIEWTYPE_ITEM;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	/**
	 * Tags the state text and image with "stv" or "siv" plus the packageKey so onProgressUpdate
	 * can reach the text view without a rebind, then fills the row according to the state code.
	 */
	private void setResourceState(final ViewHolder holder, final Resource resource) {
		holder.txtState.setTag("stv"+resource.packageKey);
		holder.imState.setTag("siv"+resource.packageKey);
		int state = ResourceDownloadState.getState(context,
				resource.packageName, resource.versionCode);
		switch (state) {
		case 4:// 表示正在下载
			holder.cbDownload.setVisibility(View.GONE);
			holder.stateLayout.setVisibility(View.VISIBLE);
			// Reads the stored progress from the download database; with no record or an empty
			// progress the text falls back to the pause label.
			AppDownloader downloader = DownloadManager.getInstance(
					context).getAppDownloaderInDb(resource.packageKey);
			if (downloader != null
					&& !TextUtils.isEmpty(downloader.progress)) {
				holder.txtState.setText(downloader.progress + "%");
			} else {
				holder.txtState.setText(R.string.download_state_pause);
			}
			holder.imState
					.setImageResource(R.drawable.download_state_downloading);
			holder.stateLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Pausing moves the resource to state 3, and the refresh redraws the row with
					// the continue action.
					dm.pause(resource.packageKey);
					notifyDataSetChanged();
				}
			});
			break;
		case 6:// 表示尚未下载
			holder.cbDownload.setVisibility(View.VISIBLE);
			holder.stateLayout.setVisibility(View.GONE);
			// The checkbox is checked only when this packageKey is in selectedMap; an empty map
			// leaves it unchecked.
			boolean checked = false;
			if (this.selectedMap != null && this.selectedMap.size() != 0) {
				checked = this.selectedMap
						.containsKey(resource.packageKey);
			}
			holder.cbDownload.setChecked(checked);
			break;
		case 3:// 表示暂停状态
			holder.cbDownload.setVisibility(View.GONE);
			holder.stateLayout.setVisibility(View.VISIBLE);
			holder.imState
					.setImageResource(R.drawable.download_state_continue);
			holder.txtState.setText(R.string.download_state_continue);
			holder.stateLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Resumes the download tagged with fromModule; the refresh then shows the
					// downloading state.
					dm.downloadResource(resource,fromModule);
					notifyDataSetChanged();
				}
			});
			break;
		case 1:// 表示已下载 即 待安装
			holder.cbDownload.setVisibility(View.GONE);
			holder.stateLayout.setVisibility(View.VISIBLE);
			holder.imState
					.setImageResource(R.drawable.download_state_install);
			holder.txtState.setText(R.string.download_state_install);
			holder.stateLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppDownloader app = dm.getAppDownloaderInDb(resource.packageKey);
					UIUtils.installApk(context, app);
				}
			});
			break;
		case 5:// 已安装
			holder.cbDownload.setVisibility(View.GONE);
			holder.stateLayout.setVisibility(View.VISIBLE);
			holder.imState.setImageResource(R.drawable.download_state_open);
			holder.txtState.setText(R.string.download_state_installed);
			holder.stateLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ApkUtils.openInstalledPackage(context,
							resource.packageName);
				}
			});
			break;
		case 8:// 可更新
			holder.cbDownload.setVisibility(View.GONE);
			holder.stateLayout.setVisibility(View.VISIBLE);
			holder.imState.setImageResource(R.drawable.download_state_update);
			holder.txtState.setText(R.string.download_state_update);
			holder.stateLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Downloads the newer version through the same path used to resume.
					dm.downloadResource(resource,fromModule);
					notifyDataSetChanged();
				}
			});
			break;
		case 7:// 安装中
			holder.cbDownload.setVisibility(View.GONE);
			holder.stateLayout.setVisibility(View.VISIBLE);
			holder.imState
					.setImageResource(R.drawable.download_state_install);
			holder.txtState.setText(R.string.download_state_installing);
			break;
		}
	}

	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer t, String url, Bitmap bitmap, View view) {
			AdapterViewEvent.setImageForList(url, bitmap, view,
					1);
		}

		@Override
		public void onError(Integer t, String url, View view) {
		}
	};

	/**
	 * Pauses syncImageLoader while the user drags or flings, and releases it for the visible range
	 * once scrolling stops.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				syncImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				syncImageLoader.lock();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	};

	/**
	 * Limits loading to the visible rows. When the last visible position is at or past getCount(),
	 * end is clamped: with 10 rows and a last visible position of 10, end becomes 9.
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

	/**
	 * Each of these callbacks rebuilds the rows so that states read from ResourceDownloadState are
	 * redrawn.
	 */
	@Override
	public void onStart(Message msg) {
		notifyDataSetChanged();
	}

	/**
	 * msg.obj holds the packageKey, and only the matching text view is updated, found by its "stv"
	 * tag. parent is set only in getView, so before the first bind the lookup throws a
	 * NullPointerException, which is swallowed; rows not on screen have no such view and are
	 * skipped.
	 */
	@Override
	public void onProgressUpdate(Message msg, int progress) {
		String pk = msg.obj.toString();
		String tvKey = "stv"+pk;
		try {
			 TextView tv = (TextView)parent.findViewWithTag(tvKey);
			 if(tv!=null){
				 tv.setText(progress + "%");
			 }
		} catch(NullPointerException e){
			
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
