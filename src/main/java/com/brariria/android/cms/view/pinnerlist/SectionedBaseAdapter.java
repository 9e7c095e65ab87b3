/*
 * Flattens sections into one list: each section adds one header row followed by its
 * getCountForSection rows. getSectionForPosition and getPositionInSectionForPosition map a flat
 * position back by walking the sections from the start. getItem, getItemId, getView and
 * getItemViewType route through these mappings to the section-based abstract methods. Subclasses
 * supply the counts, items and both kinds of views.
 */
package com.brariria.android.cms.view.pinnerlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brariria.android.adapter.UUBaseAdapter;
import com.brariria.android.cache.image.ImageCache;
import com.brariria.android.listener.LoadResourceListener;

/**
 * 分段列表适配器：每段先是一行段头，再是该段的行。平铺位置上的段头对应段内位置-1
 */
public abstract class SectionedBaseAdapter<T> extends BaseAdapter {
	/**
	 * Separate view types keep header and item views from being recycled into each other's slots;
	 * getViewTypeCount reports these two.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;
	protected Context mContext;
	protected LayoutInflater mLayoutInflater;
	protected ImageCache mCache;
	protected ViewGroup mParent;
	protected LoadResourceListener listener;
	protected String parentModuleCode;

	public SectionedBaseAdapter(Context context, LoadResourceListener listener,
			String parentModuleCode) {
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mCache = ImageCache.getInstance(context);
		this.listener = listener;
		this.parentModuleCode = parentModuleCode;
	}

	public abstract T getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView,
			ViewGroup parent);

	public abstract ViewGroup getSectionHeaderView(int section, View convertView,
			ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		for (int s = 0; s < getSectionCount(); s++) {
			// One extra row per section for its header; for example, sections of 2 and 3 rows give
			// 7.
			count += getCountForSection(s) + 1;
		}
		return count;
	}

	/** position所在的段 */
	public int getSectionForPosition(int position) {
		int start = 0;
		// Walks the sections from the start on every call, so each lookup costs time in proportion
		// to the section count.
		for (int s = 0; s < getSectionCount(); s++) {
			int end = start + getCountForSection(s) + 1;
			if (position < end) {
				return s;
			}
			start = end;
		}
		// A position past the end falls into the last section; with no sections this gives -1.
		return getSectionCount() - 1;
	}

	/** position在段内的位置，段头为-1 */
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int s = 0; s < getSectionCount(); s++) {
			int end = start + getCountForSection(s) + 1;
			if (position < end) {
				// With sections of 2 and 3 rows: position 0 gives -1 (header of section 0), 1
				// gives 0, 3 gives -1 (header of section 1), and 6 gives 2.
				return position - start - 1;
			}
			start = end;
		}
		// A position past the end also gives -1, so isSectionHeader is true there.
		return -1;
	}

	public boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) == -1;
	}

	@Override
	public T getItem(int position) {
		// For a header position this calls getItem(section, -1), so subclasses must accept -1.
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Keeps the parent of the latest getView call for subclasses to use.
		mParent = parent;
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	protected void loadMore(int position, int count, LoadResourceListener listener) {
		// Delegates to UUBaseAdapter.loadMore with the same arguments.
		UUBaseAdapter.loadMore(position, count, listener);
	}
}
