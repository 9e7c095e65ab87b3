/*
 * Gives a banner header first claim on move events. When the list has headers and its first
 * visible child is tagged banner_layout_view, a move that lands inside that child is sent only to
 * it, and the list reports the event as unhandled. All other events go through normal ListView
 * dispatch.
 */
package com.brariria.android.cms.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brariria.android.base.utils.string.StringUtils;

public class UUListView extends ListView {

	public View group = null;

	public UUListView(Context context) {
		super(context);
	}

	public UUListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UUListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = false;
		// Only moves are checked, so down and up events always reach the list.
		if (MotionEvent.ACTION_MOVE == event.getAction() && getHeaderViewsCount() > 0) {
			View child = getChildAt(0);
			// A child with no tag becomes the string "null" here, so it never matches.
			if (StringUtils.equals(child.getTag() + "", "banner_layout_view")) {
				// 滑动时触点落在横幅内，则只交给横幅处理
				Rect frame = new Rect();
				child.getHitRect(frame);
				if (frame.contains((int) event.getX(), (int) event.getY())) {
					// The child takes the event in its own coordinates.
					event.offsetLocation(-child.getLeft(), -child.getTop());
					child.dispatchTouchEvent(event);
					event.offsetLocation(child.getLeft(), child.getTop());
					return handled;
				}
				handled = super.dispatchTouchEvent(event);
			} else {
				handled = super.dispatchTouchEvent(event);
			}
		} else {
			handled = super.dispatchTouchEvent(event);
		}
		return handled;
	}
}
