package com.brariria.android.cms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.brariria.android.cms.view.pinnerlist.SectionedBaseAdapter;

/**
 * 当前段的段头滚出顶部后固定画在列表顶部
 */
public class FlowHeaderListView extends UUListView {
	/** 固定在顶部的段头，段头在原位显示时为null */
	public View mCurrentHeader;
	private View mPinned;
	private int mPinnedSection = -1;

	public FlowHeaderListView(Context context) {
		super(context);
	}

	public FlowHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		mCurrentHeader = null;
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionedBaseAdapter) || getChildCount() == 0) {
			return;
		}
		SectionedBaseAdapter<?> sectioned = (SectionedBaseAdapter<?>) adapter;
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= sectioned.getCount()
				|| (sectioned.isSectionHeader(first) && getChildAt(0).getTop() >= 0)) {
			return;
		}
		int section = sectioned.getSectionForPosition(first);
		mPinned = sectioned.getSectionHeaderView(section, section == mPinnedSection ? mPinned
				: null, this);
		mPinnedSection = section;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mPinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mPinned.getMeasuredHeight();
		mPinned.layout(0, 0, width, height);
		int offset = 0;
		View next = getChildAt(1);
		if (next != null && first + 1 < sectioned.getCount() && sectioned.isSectionHeader(first + 1)
				&& next.getTop() < height) {
			offset = next.getTop() - height;
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), offset);
		mPinned.draw(canvas);
		canvas.restore();
		mCurrentHeader = mPinned;
	}
}
