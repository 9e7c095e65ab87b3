/*
 * Single-method callback a list calls when it needs its next page.
 */
package com.brariria.android.listener;

/** 列表需要下一页时调用 */
public interface LoadResourceListener {
	void loadResource();
}
