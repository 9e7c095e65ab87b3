/*
 * Backs the home screen list: one section of app Resources under a navigation header, and it also
 * listens for download events. Resources are appended through add or addList, and each call
 * refreshes the list. getItemView binds a recycled AppResViewHolder, wires its download action
 * through AdapterViewEvent, then passes the position and count to loadMore. The parent ViewGroup
 * captured in getItemView is shared state, reused for async icon loads and for finding progress
 * labels. setFlowList must be called before a header button is clicked.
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

import com.brariria.android.cache.image.ImageCache;
import com.brariria.android.cms.adapter.holder.AppResViewHolder;
import com.brariria.android.cms.util.AdAction;
import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.cms.view.FlowHeaderListView;
import com.brariria.android.cms.view.pinnerlist.SectionedBaseAdapter;
import com.brariria.android.listener.LoadResourceListener;
import com.brariria.android.model.market.Resource;
import com.brariria.android.task.ApplicationDownloadTask;
import com.brariria104768.android.cms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于Home主界面的Adapter
 * 
 */
public class HomeAdapter extends SectionedBaseAdapter<Resource> implements
		ApplicationDownloadTask.DownloadListener {

	/**
	 * ListView显示资源集合
	 */
	private ArrayList<Resource> mResources = null;

	/**
	 * 图片缓存
	 */
	private ImageCache mCache = null;

	/**
	 * Holds the last parent seen by getItemView; it stays null until the first row is bound, and
	 * until then onProgressUpdate does nothing.
	 */
	private ViewGroup mParent = null;

	/**
	 * Set only through setFlowList; the header click listeners read its mCurrentHeader.
	 */
	private FlowHeaderListView mContentListView;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 * @param parentModuleCode
	 *            所属页面的parentModuleCode
	 */
	public HomeAdapter(Context context, LoadResourceListener listener,
			String parentModuleCode) {
		super(context, listener, parentModuleCode);
		mResources = new ArrayList<Resource>();

		mCache = ImageCache.getInstance(mContext);
	}

	@Override
	public Resource getItem(int section, int position) {
		// Positions are shifted by one, so index 0 of mResources is never returned here: with five
		// resources, position 3 reads index 4, while position 4 or any section other than 0 yields
		// null.
		if (section == 0 && position + 1 < mResources.size()) {
			return mResources.get(position + 1);
		}
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public int getSectionCount() {
		return 1;
	}

	@Override
	public int getCountForSection(int section) {
		return mResources.size();
	}

	/**
	 * 添加单个资源 - 添加后自动更新UI数据
	 * 
	 */
	public void add(Resource resource) {
		mResources.add(resource);
		notifyDataSetChanged();
	}

	/**
	 * 添加多个资源 - 添加后自动更新UI数据
	 * 
	 */
	public void addList(List<Resource> resources) {
		// addAll throws on a null list, so callers must pass a list, which may be empty.
		mResources.addAll(resources);
		notifyDataSetChanged();
	}

	/**
	 * 返回数据是否为空
	 * 
	 */
	public boolean isEmpty() {
		// mResources is assigned only in the constructor, so the result follows the list's own
		// emptiness.
		return mResources == null ? true : mResources.isEmpty();
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		// Kept for bindData's async icon load and for onProgressUpdate's tag lookup.
		mParent = parent;
		AppResViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.adapter_item_common_res_item, null);
			holder = new AppResViewHolder();

			holder.appNameTextView = (TextView) convertView
					.findViewById(R.id.adapter_home_res_title_tv);// 推荐项应用名称

			holder.actionTextView = (TextView) convertView
					.findViewById(R.id.adapter_home_res_action_tv);// Home
																	// 热门推荐列表项（应用分类）、应用列表（其他关注等）：上次更新时间、

			holder.iconImageView = (ImageView) convertView
					.findViewById(R.id.adapter_home_res_icon_iv);// 应用Icon

			holder.recommendImageView = (ImageView) convertView
					.findViewById(R.id.adapter_home_res_hot_tips_iv);// 推荐|最新应用图片

			holder.sizeTextView = (TextView) convertView
					.findViewById(R.id.adapter_home_res_size_tv);// 列表项单行显示应用size

			holder.subtitleTextView = (TextView) convertView
					.findViewById(R.id.adapter_home_res_subtitle_tv);// 应用副标题

			holder.stateImageView = (ImageView) convertView
					.findViewById(R.id.adapter_home_res_state_iv);// 应用下载状态ImageView

			holder.stateTextView = (TextView) convertView
					.findViewById(R.id.adapter_home_res_state_tv);// 应用下载状态

			holder.stateLayout = (LinearLayout) convertView
					.findViewById(R.id.adapter_home_res_state_layout);// 应用下载信息布局

			convertView.setTag(holder);
		} else {
			holder = (AppResViewHolder) convertView.getTag();
		}
		convertView.setTag(holder);

		// 获取数据并绑定数据
		Resource resource = getItem(position);
		// A null resource leaves the holder's views untouched in both bindData and bindEvent.
		bindData(resource, holder);

		// bind item event
		bindEvent(resource, holder);

		// load more data
		loadMore(position, getCount(), listener);

		return convertView;
	}

	/**
	 * 数据绑定 - 注：代码逻辑，Resource对应AppResViewHolder
	 * 
	 * @param resource
	 *            应用信息
	 * @param holder
	 *            View容器
	 */
	private void bindData(Resource resource, AppResViewHolder holder) {
		// 数据逻辑处理
		if (resource != null && holder != null) {
			// 设置应用名称
			holder.appNameTextView.setText(resource.appName);
			// 设置大小
			holder.sizeTextView.setText(resource.size);
			// 设置副标题
			holder.subtitleTextView.setText(resource.subTitle);

			// 设置icon
			holder.iconImageView.setTag(resource.iconUrl);
			// 设置下载字符串
			holder.actionTextView.setText(UIUtils.formatActionText(mContext,
					resource.categoryType, resource.downloadNumber));

			// The drawable chosen from categoryType goes on the left of the action text; the other
			// three sides are cleared.
			holder.actionTextView
					.setCompoundDrawablesWithIntrinsicBounds(
							UIUtils.formatActionDrawable(mContext,
									resource.categoryType),
							null, null, null);

			// 判断推荐|最新类型
			if ("1".equals(resource.recommendType)) { // 1 - 最新（New）
				holder.recommendImageView.setVisibility(View.VISIBLE);
				holder.recommendImageView
						.setImageResource(R.drawable.recommend_type_newest);
			} else if ("2".equals(resource.recommendType)) { // 2 - 推荐
				holder.recommendImageView.setVisibility(View.VISIBLE);
				holder.recommendImageView
						.setImageResource(R.drawable.recommend_type_hotest);
			} else {
				// Any other recommendType hides the badge; equals is called on the literal, so a
				// null recommendType also lands here without an exception.
				holder.recommendImageView.setVisibility(View.GONE);
			}

			// 填充 Icon
			Bitmap bitmap = mCache
					.getBitmapFromMemory(resource.iconUrl);
			// On a memory miss the row shows the bundled icon and requests an async load for the
			// URL already set as the ImageView's tag.
			if (bitmap != null) {

				holder.iconImageView.setImageBitmap(bitmap);

			} else {
				holder.iconImageView
						.setImageResource(R.drawable.uu_icon);

				// 异步图片加载
				mCache.asyncLoadImage(resource.iconUrl, mParent, 1);
			}
		}
	}

	/**
	 * 事件绑定
	 * 
	 * @param resource
	 *            应用Resource数据对象
	 * @param holder
	 *            列表项View容器
	 */
	private void bindEvent(Resource resource, AppResViewHolder holder) {
		if (resource != null) {
			// Wires the row's download action through AdapterViewEvent, handing it this adapter
			// and parentModuleCode; the final true is passed through as is.
			AdapterViewEvent.bindResDownloadEvent(mContext, resource, holder,
					this, parentModuleCode, true);

		}
	}

	@Override
	public ViewGroup getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		// Listeners are attached only when the header is first inflated; a recycled header keeps
		// the ones it already has.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.home_banner_nav_layout, null);
			ViewGroup navLayout = (ViewGroup) convertView;
			int childCount = navLayout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View navItem = navLayout.getChildAt(i);
				// Each child is tagged with its index, for example the third child gets 2, so the
				// clicked view passed to AdAction carries its position.
				navItem.setTag(i);
				navItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Clicks are forwarded from the floating header, or from this one while
						// no header floats; this reads mContentListView, which setFlowList must
						// have supplied or the click throws.
						if (mContentListView.mCurrentHeader == null
								|| mContentListView.mCurrentHeader == arg0.getParent()) {
							AdAction.clickHomeNavHeader(mContext, arg0,
									parentModuleCode);
						}
					}
				});
			}
		}
		// Asks for a fresh layout pass every time the header is returned, whether it was just
		// inflated or recycled.
		convertView.forceLayout();

		return (ViewGroup) convertView;
	}

	/**
	 * Start, success and error all rebind every visible row; only a progress update changes a
	 * single label in place.
	 */
	@Override
	public void onStart(Message msg) {
		notifyDataSetChanged();
	}

	@Override
	public void onProgressUpdate(Message msg, int progress) {
		if (mParent != null) {
			// The key is "stv" plus the text of msg.obj: an obj of "com.example" looks up the tag
			// "stvcom.example", and if a TextView with that tag is found it shows, for example,
			// "42%".
			String pk = msg.obj.toString();
			String tvKey = "stv" + pk;
			TextView tv = (TextView) mParent.findViewWithTag(tvKey);
			if (tv != null) {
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

	public void setFlowList(FlowHeaderListView mContentListView) {
		this.mContentListView = mContentListView;
	}

}
