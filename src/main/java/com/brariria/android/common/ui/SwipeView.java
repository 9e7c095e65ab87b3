/*
 * Lays its children side by side, each as wide as the view, and shows one at a time by scrolling
 * to mCurrentScreen times the width. Horizontal moves past the touch slop are intercepted and drag
 * the content. On release, snapToScreen moves to the neighbouring screen or back to the current
 * one, and tells the listener only when the screen changed.
 */
package com.brariria.android.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 横向排列的一组屏，左右滑动切换当前屏
 */
public class SwipeView extends ViewGroup {
	private int mCurrentScreen;
	private float mDownX;
	private boolean mDragging;
	private final int mTouchSlop;
	private OnScreenSwitchListener mListener;

	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	public SwipeView(Context context) {
		this(context, null);
	}

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child gets exactly the view's width; the view's height becomes the tallest
			// child, resolved against the incoming spec.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans i times the width to the next multiple; for example, with width 480,
			// child 2 spans 960 to 1440.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Scrolling again after layout keeps the current screen aligned when the width changes.
		scrollTo(mCurrentScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mDragging = true;
		}
		// Once the move passes the slop, the rest of the gesture goes to onTouchEvent instead of
		// the children.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// dx is measured from the down position; a negative value means the finger moved left.
		float dx = ev.getX() - mDownX;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			mDragging = mDragging || Math.abs(dx) > mTouchSlop;
			if (mDragging) {
				// The content follows the finger from the current screen's offset.
				scrollTo((int) (mCurrentScreen * getWidth() - dx), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release without a drag counts as a click on this view.
			if (!mDragging) {
				performClick();
			} else if (Math.abs(dx) > getWidth() / 4) {
				snapToScreen(mCurrentScreen + (dx < 0 ? 1 : -1));
			} else {
				snapToScreen(mCurrentScreen);
			}
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToScreen(mCurrentScreen);
			break;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		// Clamped to the existing screens, so dragging past the first or last screen snaps back;
		// with no children it clamps to 0.
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		boolean changed = screen != mCurrentScreen;
		mCurrentScreen = screen;
		scrollTo(screen * getWidth(), 0);
		if (changed && mListener != null) {
			mListener.onScreenSwitched(screen);
		}
	}
}
