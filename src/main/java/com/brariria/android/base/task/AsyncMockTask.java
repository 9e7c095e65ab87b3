/*
 * AsyncTask wrapper that runs doTask on the background thread and reports to an optional
 * TaskCallBack on the main thread. beforeDoingTask is called before the work, and endTask after it
 * with the result and any AppException.
 */
package com.brariria.android.base.task;

import android.os.AsyncTask;

import com.brariria.android.exception.AppException;

/**
 * 市场的异步任务：后台执行doTask，前后在主线程回调TaskCallBack
 */
public abstract class AsyncMockTask<P, G, R> extends AsyncTask<P, G, R> {
	private final TaskCallBack<?, R> mCallBack;
	private AppException mException;

	public AsyncMockTask(TaskCallBack<?, R> callBack) {
		mCallBack = callBack;
	}

	protected abstract R doTask(P[] params) throws AppException;

	@Override
	protected void onPreExecute() {
		if (mCallBack != null) {
			mCallBack.beforeDoingTask();
		}
	}

	@Override
	protected final R doInBackground(P... params) {
		try {
			return doTask(params);
		} catch (AppException e) {
			// Only AppException is caught; the stored exception reaches endTask together with a
			// null result. Any other exception escapes doInBackground.
			mException = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(R result) {
		if (mCallBack != null) {
			mCallBack.endTask(result, mException);
		}
	}
}
