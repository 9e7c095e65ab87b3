/*
 * Fills an info panel with an app's icon, name, size, category, version, update date, download
 * count, rating and description, and lets a button fold or unfold the description panel.
 * setResourceInfo looks up every child on each call and fills it, and only then hooks the expand
 * button, so onClick can't run before the panel and button are bound.
 */
package com.brariria.android.cms.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brariria.android.cache.image.ImageCache;
import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.model.market.ResourceDetail;
import com.brariria104768.android.cms.R;

public class ResourceInfoLayout extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * True while the description panel is folded. Every setResourceInfo call reads it from the
	 * panel's visibility.
	 */
	private boolean mIsFold;
	private Button btnExpand;
	private LinearLayout mDetailLayout;
	
	public ResourceInfoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ResourceInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ResourceInfoLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.resource_info_layout, this);
		
	}

	public void setResourceInfo(ResourceDetail resource) {
		// A null resource leaves the inflated layout untouched.
		if (resource != null) {
			ImageView icon = (ImageView) findViewById(R.id.im_app_icon);
			TextView category = (TextView) findViewById(R.id.txt_app_category);
			TextView desc = (TextView) findViewById(R.id.txt_app_desc);
			TextView name = (TextView) findViewById(R.id.txt_app_name);
			TextView size = (TextView) findViewById(R.id.txt_app_size);
			TextView updateDate = (TextView) findViewById(R.id.txt_app_update_date);
			TextView version = (TextView) findViewById(R.id.txt_app_version);
			TextView downloadCount = (TextView) findViewById(R.id.txt_playing_people_count);
			
			btnExpand = (Button) findViewById(R.id.btn_expand);
			mDetailLayout = (LinearLayout)findViewById(R.id.layout_app_desc);
			
			btnExpand.setOnClickListener(this);
			mIsFold = mDetailLayout.getVisibility() != View.VISIBLE;
			
			RatingBar rating = (RatingBar) findViewById(R.id.rb_app_rating);
			ImageCache imageCache = ImageCache.getInstance(mContext);
			// A cached bitmap is used only if it hasn't been recycled. Otherwise the default icon
			// is shown and the image loads asynchronously into the view, which is tagged with the
			// URL first.
			Bitmap bm = imageCache.getBitmapFromMemory(resource.iconUrl);
			icon.setTag(resource.iconUrl);
			if(bm != null && !bm.isRecycled()){
				icon.setImageBitmap(bm);
			}else{
				icon.setImageResource(R.drawable.uu_icon);
				imageCache.asyncLoadImage(resource.iconUrl,
						icon, 1);
			}
			name.setText(resource.appName);
			size.setText(resource.size);
			category.setText(String.format(
					mContext.getString(R.string.detail_txt_type), resource.categoryName));
			version.setText(String.format(
					mContext.getString(R.string.comment_version), resource.versionName));
			updateDate.setText(String.format(
					mContext.getString(R.string.detail_txt_update_time), resource.update));
			// 下载次数显示
			downloadCount.setText(UIUtils.formatActionText(mContext,
					resource.categoryType, resource.dowmloadNumber));
			downloadCount.setCompoundDrawablesWithIntrinsicBounds(
					UIUtils.formatActionDrawable(mContext, resource.categoryType),
					null, null, null);
			rating.setRating(resource.rating);
			// The name and description go through Html.fromHtml, so markup in desc is rendered
			// rather than shown as text.
			desc.setText(Html.fromHtml(resource.appName + ":"
					+ resource.desc));
		}
	}

	@Override
	public void onClick(View v) {
		// Each click flips between showing the description with the fold icon and hiding it with
		// the expand icon.
		if(mIsFold){
			mDetailLayout.setVisibility(View.VISIBLE);
			btnExpand.setBackgroundResource(R.drawable.icon_fold);
		}else{
			mDetailLayout.setVisibility(View.GONE);
			btnExpand.setBackgroundResource(R.drawable.icon_expand);
		}
		mIsFold = mIsFold ? false : true;
	}
}
