/*
 * Callback pair that AsyncMockTask calls around its background work; the type parameter T appears
 * in neither method.
 */
package com.brariria.android.base.task;

import com.brariria.android.exception.AppException;

public interface TaskCallBack<T, R> {
	/** 任务开始前，在主线程调用 */
	void beforeDoingTask();

	/** 任务结束后在主线程调用；失败时result为null，e为失败原因 */
	void endTask(R result, AppException e);
}
