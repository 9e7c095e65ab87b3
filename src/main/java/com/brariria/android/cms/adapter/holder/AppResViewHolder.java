/*
 * Groups the text, image and layout views of one app list row in public fields, with no behaviour
 * of its own, so a row's views can be kept together.
 */
package com.brariria.android.cms.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 应用列表项的控件 */
public class AppResViewHolder {
	public TextView appNameTextView;
	public TextView actionTextView;
	public ImageView iconImageView;
	public ImageView recommendImageView;
	public TextView sizeTextView;
	public TextView subtitleTextView;
	public ImageView stateImageView;
	public TextView stateTextView;
	public LinearLayout stateLayout;
}
