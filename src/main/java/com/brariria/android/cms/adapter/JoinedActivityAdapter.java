/*
 * Lists the activities the user has joined, with an icon, name and subtitle, and lets a long press
 * slide a row aside to uncover its delete button. At most one row is open at a time: showDeleteTag
 * holds that row's activity id, and initShowDelete finds the open row inside bodyLayout by the
 * id-based tags written in getView and slides it back. Confirming a delete removes the activity
 * from the list, the database and DataCache, then rebinds and notifies the OnAdapterEmpty callback
 * once nothing is left.
 */
package com.brariria.android.cms.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brariria.android.base.utils.string.StringUtils;
import com.brariria.android.cache.DataCache;
import com.brariria.android.cache.image.ImageCache;
import com.brariria.android.cms.util.PageAction;
import com.brariria.android.cms.view.CustomDialog;
import com.brariria.android.database.NewDbHelper;
import com.brariria.android.model.market.ActivityInfo;
import com.brariria.android.utils.AppImageUrlParse;
import com.brariria104768.android.cms.R;

import java.util.List;

/**主页面我的活动adpter  */
public class JoinedActivityAdapter extends BaseAdapter {

	/**
	 * layout is the content that slides, and deleteLayout is the button it uncovers.
	 */
	private static class ViewHolder {
		public LinearLayout deleteLayout;
		public LinearLayout layout;
		public ImageView icon;		// 图标
		public TextView name;		// 名称
		public TextView subtitle;	// 二级标题
	}

	private List<ActivityInfo> activities;
	private ImageCache imageCache;
	private LayoutInflater inflater;
	private String mParentModule; 	// 记录上次的模块
	private Context context;
	private LinearLayout bodyLayout;
	/**
	 * Id of the activity whose row currently shows its delete button, or null when no row does.
	 */
	private String showDeleteTag;
	/**
	 * Scale for the 80-unit slide distance, computed as density*2/3: at density 1.5 the row moves
	 * 80 pixels, and at density 3 it moves 160.
	 */
	private float ratio;
	
	private OnAdapterEmpty adapterEmpty = null;
	private AppImageUrlParse appImageUrlParse;

	public JoinedActivityAdapter(Context context,String parentModule,LinearLayout bodyLayout) {
		inflater = LayoutInflater.from(context);
		imageCache = ImageCache.getInstance(context);
		this.context = context;
		this.mParentModule = parentModule;
		this.bodyLayout = bodyLayout;
		
        float dis = context.getResources().getDisplayMetrics().density;
        dis*=2;
        ratio = dis/3.0f;
        
        appImageUrlParse = AppImageUrlParse.getInstance(context);
	}
	
	public void setAdapterEmpty(OnAdapterEmpty e){
		adapterEmpty = e;
	}
	
	/**
	 * Closes any open row before binding the new list. showDeleteTag is then cleared anyway, since
	 * initShowDelete only clears it when the id is still in the list.
	 */
	public void setData(List<ActivityInfo> datasource) {
		activities = datasource;
		initShowDelete();
		showDeleteTag = null;
		notifyDataSetChanged();
	}

	
	@Override
	public int getCount() {
		if (activities == null || activities.size() == 0)
			return 0;
		return activities.size();
	}

	
	@Override
	public Object getItem(int position) {
		if (activities == null || activities.size() == 0)
			return null;
		return activities.get(position);
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Does nothing when no row is open. Otherwise it hides that row's delete button and scrolls
	 * its content back by 80*ratio, looking the views up by tag because the row may have been
	 * recycled or rebuilt.
	 */
	private void initShowDelete(){
		if(!StringUtils.isBlank(showDeleteTag, true)){
			for(ActivityInfo each:activities){
				if(StringUtils.equals(each.id,showDeleteTag)){
					LinearLayout showDeleteLayout =(LinearLayout) bodyLayout.findViewWithTag(each.id+"deleteLayout");
					if(showDeleteLayout!=null){
						showDeleteLayout.setVisibility(View.GONE);
					}
					final LinearLayout showLayout =(LinearLayout) bodyLayout.findViewWithTag(each.id+"Layout");
					if(showLayout!=null){
						showLayout.scrollBy((int)(-80*ratio), 0);
					}
					showDeleteTag=null;
					break;
				}
			}
		}
		
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivityInfo activity;
		ViewHolder holder;

		// A convertView without a tag is inflated anew rather than reused.
		if (convertView != null && convertView.getTag() != null) {
			// 获得视图
			holder = (ViewHolder) convertView.getTag();
		} else {
			// 如果为空新建视图
			convertView = inflater.inflate(R.layout.activity_joined_list_item_layout, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.im_activity_icon);
			holder.name = (TextView) convertView.findViewById(R.id.txt_activity_name);
			holder.subtitle = (TextView) convertView.findViewById(R.id.txt_activity_subtitle);
			holder.layout = (LinearLayout)convertView.findViewById(R.id.layout_joined_activity_item);
			holder.deleteLayout =(LinearLayout) convertView.findViewById(R.id.delete_layout);
			holder.deleteLayout.requestFocus();
			holder.deleteLayout.setClickable(true);
			// 将视图放在缓存中
			convertView.setTag(holder);
		}
		activity = (ActivityInfo) getItem(position);
		// The icon URL is rewritten for the screen before the memory-cache lookup, so the cache
		// and the async load both use the rewritten URL.
		String activityIconUrl = appImageUrlParse.getTopicActivityResolutionImageUrl(activity.iconUrl); 
		Bitmap bitmap = imageCache.getBitmapFromMemory(activityIconUrl);
        if(bitmap!=null){
        	holder.icon.setImageBitmap(bitmap);
        }else{
        	holder.icon.setTag(activityIconUrl);
			holder.icon.setImageResource(R.drawable.icon_activity_default);
			imageCache.asyncLoadImage(activityIconUrl, holder.icon, 7);
        }

		holder.name.setText(activity.name);
		holder.subtitle.setText(activity.subtitle);
		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showConfirmDialog(activity, holder);
			}
		});
		// These tags let initShowDelete find this row's views by activity id later.
		holder.deleteLayout.setTag(activity.id+"deleteLayout");
		holder.layout.setTag(activity.id+"Layout");
		// A reused row shows whether this activity's row is the open one, not the state it was left in.
		boolean isOpen = StringUtils.equals(activity.id, showDeleteTag);
		holder.deleteLayout.setVisibility(isOpen ? View.VISIBLE : View.GONE);
		holder.layout.scrollTo(isOpen ? (int)(80*ratio) : 0, 0);
		// Opening a row first closes any other open one, then records this id and slides by
		// +80*ratio; a long press on a row that is already open does nothing but still consumes
		// the event.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(holder.deleteLayout.getVisibility()==View.GONE){
					initShowDelete();
					showDeleteTag = activity.id;
					holder.deleteLayout.setVisibility(View.VISIBLE);
					holder.layout.scrollBy((int)(+80*ratio), 0);
				}
				return true;
			}
		});
		// A tap on an open row closes it instead of opening the activity detail page.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(holder.deleteLayout.getVisibility()==View.VISIBLE){
					showDeleteTag = null;
					holder.deleteLayout.setVisibility(View.GONE);
					holder.layout.scrollBy((int)(-80*ratio), 0);
				}else{
					PageAction.goActivityDetailActivity(context, activity, mParentModule);
				}
				
			}
		});
		return convertView;
	}

	private void showConfirmDialog(final ActivityInfo activity,final ViewHolder vh) {
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setTitle(R.string.prompt_on_application_exit_title);
		dialog.setContent(R.string.activity_delete_confirm);
		dialog.setNegativeButtonText(R.string.cancel);
		dialog.setPositiveButtonText(R.string.confirm);
		dialog.setOnDialogButtonClickListener(new CustomDialog.OnDialogClickListener() {

			@Override
			public void onDialogClick(int i) {
				if (i == DialogInterface.BUTTON_NEGATIVE) {
					dialog.dismiss();
					return;
				}
				// The activity leaves the list before setData runs, so initShowDelete cannot find
				// it; the row is reset by hand through vh instead.
				if (i == DialogInterface.BUTTON_POSITIVE) {
					//删除指定活动
					activities.remove(activity);
					NewDbHelper.getInstance(context).deleteActivity(activity.id);
					DataCache.getInstance().removeJoinedActivity(activity.id);
					vh.deleteLayout.setVisibility(View.GONE);
					vh.layout.scrollBy((int)(-80*ratio), 0);
					setData(activities);
					dialog.dismiss();
					// Fires only on the delete that empties the list.
					if(getCount()<=0){
						if(adapterEmpty!=null){
							adapterEmpty.onEmpty();
						}
					}
				}

			}

		});

		dialog.show();
	}
	
	public interface OnAdapterEmpty {
		/** 当列表为空时调用 */
		void onEmpty();
	}
}
