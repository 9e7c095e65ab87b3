/*
 * Base list adapter. getView builds each row in three steps: bindView returns the row view, new or
 * reused, then bindData fills it and bindEvent attaches its handlers, all on that same view. The
 * adapter also acts as an ApplicationDownloadTask.DownloadListener. Every download callback only
 * calls notifyDataSetChanged, so visible rows redraw their download state. The static loadMore
 * gives subclasses one shared rule for requesting the next page.
 */
package com.brariria.android.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brariria.android.cache.image.ImageCache;
import com.brariria.android.listener.LoadResourceListener;
import com.brariria.android.task.ApplicationDownloadTask;

/**
 * 列表适配器基类：getView依次执行bindView、bindData、bindEvent；绑定到末尾附近的行时请求下一页
 */
public abstract class UUBaseAdapter<T> extends BaseAdapter implements
		ApplicationDownloadTask.DownloadListener {
	protected Context mContext;
	protected LayoutInflater mLayoutInflater;
	protected ImageCache mCache;
	/** 最近一次getView的parent */
	protected ViewGroup mParent;
	/**
	 * Receives loadResource calls from loadMore. It may be null, in which case paging is never
	 * triggered.
	 */
	protected LoadResourceListener listener;
	protected String parentModuleCode;

	public UUBaseAdapter(Context context, LoadResourceListener listener, String parentModuleCode) {
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mCache = ImageCache.getInstance(context);
		this.listener = listener;
		this.parentModuleCode = parentModuleCode;
	}

	@Override
	public abstract T getItem(int position);

	/**
	 * Must return the view to use for the row. Its return value, not convertView, is what bindData
	 * and bindEvent receive.
	 */
	public abstract View bindView(int position, View convertView, ViewGroup parent);

	public abstract void bindData(int position, View convertView, ViewGroup parent);

	public abstract void bindEvent(int position, View convertView, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mParent = parent;
		View view = bindView(position, convertView, parent);
		bindData(position, view, parent);
		bindEvent(position, view, parent);
		return view;
	}

	/**
	 * Both add and remove throw unless a subclass overrides them.
	 */
	public void add(T item) {
		throw new UnsupportedOperationException();
	}

	public void remove(T item) {
		throw new UnsupportedOperationException();
	}

	/** 绑定最后两行之一时请求下一页 */
	public static void loadMore(int position, int count, LoadResourceListener listener) {
		// With count 10, positions 8 and 9 request more. With count 0 nothing is requested,
		// because an empty list has no last rows to reach.
		if (listener != null && count > 0 && position >= count - 2) {
			listener.loadResource();
		}
	}

	@Override
	public void onStart(Message msg) {
		notifyDataSetChanged();
	}

	@Override
	public void onProgressUpdate(Message msg, int percent) {
		notifyDataSetChanged();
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
