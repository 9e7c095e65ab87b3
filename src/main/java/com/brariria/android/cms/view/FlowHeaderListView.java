/*
 * After the list draws its rows, dispatchDraw finds the section of the first visible row and draws
 * that section's header over the top. It reuses the header view for the same section and pushes it
 * up as the next header arrives. It records the drawn header, its offset and its list position.
 * dispatchTouchEvent and pinnedViewAt use these to send touches on the header to its clicked
 * child, or to an item click on the header row. This works only when the adapter, possibly wrapped
 * in HeaderViewListAdapter, is a SectionedBaseAdapter.
 */
package com.brariria.android.cms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.brariria.android.cms.view.pinnerlist.SectionedBaseAdapter;

/**
 * 当前段的段头滚出顶部后固定画在列表顶部；点在它上面的触点交给它，不落到下面的行
 */
public class FlowHeaderListView extends UUListView {
	/** 固定在顶部的段头，段头在原位显示时为null */
	public View mCurrentHeader;
	private ViewGroup mPinned;
	private int mPinnedSection = -1;
	/** 固定段头画在列表中的上边与它在列表中的位置 */
	private int mPinnedTop;
	private int mPinnedPosition;
	/** 按下时点中的固定段头子项（或段头本身），抬起前的触点都归它 */
	private View mTouched;

	public FlowHeaderListView(Context context) {
		super(context);
	}

	public FlowHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Cleared on every draw, so when nothing is pinned this frame pinnedViewAt returns null
		// and touches reach the list.
		mCurrentHeader = null;
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionedBaseAdapter) || getChildCount() == 0) {
			return;
		}
		SectionedBaseAdapter<?> sectioned = (SectionedBaseAdapter<?>) adapter;
		// Converts to a position in the sectioned adapter by leaving out the list's own header
		// views.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= sectioned.getCount()
				|| (sectioned.isSectionHeader(first) && getChildAt(0).getTop() >= 0)) {
			return;
		}
		int section = sectioned.getSectionForPosition(first);
		// Within the same section the previous view is passed back as convertView for reuse; a new
		// section gets null.
		mPinned = sectioned.getSectionHeaderView(section, section == mPinnedSection ? mPinned
				: null, this);
		mPinnedSection = section;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Width is fixed to the list's content width, and an unspecified height lets the header
		// take its natural height.
		mPinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mPinned.getMeasuredHeight();
		mPinned.layout(0, 0, width, height);
		int offset = 0;
		View next = getChildAt(1);
		// When the next row is the next section's header and reaches into the pinned header, the
		// pinned header is pushed up by the overlap. For example, height 40 and next top 25 give
		// offset -15.
		if (next != null && first + 1 < sectioned.getCount() && sectioned.isSectionHeader(first + 1)
				&& next.getTop() < height) {
			offset = next.getTop() - height;
		}
		canvas.save();
		// pinnedViewAt subtracts the same left padding and offset to map touch points onto the
		// header.
		canvas.translate(getPaddingLeft(), offset);
		mPinned.draw(canvas);
		canvas.restore();
		mCurrentHeader = mPinned;
		mPinnedTop = offset;
		// Flat position of this section's header row: first, minus its index in the section, minus
		// one, plus the list header views. For example, first 5 with in-section index 1 gives 3
		// plus header views.
		mPinnedPosition = getHeaderViewsCount() + first
				- sectioned.getPositionInSectionForPosition(first) - 1;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// The target is chosen only on ACTION_DOWN, and the rest of the gesture follows that
			// choice.
			mTouched = pinnedViewAt(event.getX(), event.getY());
		}
		// A gesture that did not start on the pinned header gets the normal list handling.
		if (mTouched == null) {
			return super.dispatchTouchEvent(event);
		}
		// Clicks only if the finger is lifted over the same view it went down on.
		if (action == MotionEvent.ACTION_UP && mTouched == pinnedViewAt(event.getX(), event.getY())) {
			// 与原位段头一样：可点的子项自己处理，其余按点了段头这一行
			if (mTouched.isClickable()) {
				mTouched.performClick();
			} else {
				performItemClick(mPinned, mPinnedPosition, getItemIdAtPosition(mPinnedPosition));
			}
		}
		// The gesture's end clears the target. Returning true consumes every event of a header
		// gesture, so the rows underneath never see it.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouched = null;
		}
		return true;
	}

	/** 固定段头上(x, y)处的子项，落在段头别处时为段头本身，不在段头上时为null */
	private View pinnedViewAt(float x, float y) {
		if (mCurrentHeader == null) {
			return null;
		}
		// Undoes the translation used in dispatchDraw to get header-local coordinates.
		int px = (int) x - getPaddingLeft();
		int py = (int) y - mPinnedTop;
		Rect frame = new Rect();
		mPinned.getHitRect(frame);
		if (!frame.contains(px, py)) {
			return null;
		}
		// Scans from the last child so the child drawn on top wins where children overlap; only
		// VISIBLE children can be hit.
		for (int i = mPinned.getChildCount() - 1; i >= 0; i--) {
			View child = mPinned.getChildAt(i);
			child.getHitRect(frame);
			if (child.getVisibility() == VISIBLE && frame.contains(px, py)) {
				return child;
			}
		}
		return mPinned;
	}
}
