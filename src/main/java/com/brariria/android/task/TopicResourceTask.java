/*
 * Background task that fetches one topic page through CollectResource.getTopicResource. params[0]
 * is the page and params[1] the topic id, and the PageFetcher given at construction receives the
 * total page count. An AppException from the request, such as NO_CONTENT for an empty topic,
 * propagates out of doTask.
 */
package com.brariria.android.task;

import android.content.Context;

import com.brariria.android.base.task.AsyncMockTask;
import com.brariria.android.base.task.TaskCallBack;
import com.brariria.android.exception.AppException;
import com.brariria.android.model.market.TopicResource;
import com.brariria.android.request.CollectResource;

/** 取专题的一页资源，参数：页码、专题id */
public class TopicResourceTask extends AsyncMockTask<String, Void, TopicResource> {
	private final CollectResource mCollect;
	private final CollectResource.PageFetcher mFetcher;

	public TopicResourceTask(Context context, TaskCallBack<TopicResource, TopicResource> callBack,
			CollectResource.PageFetcher fetcher) {
		super(callBack);
		mCollect = new CollectResource(context);
		mFetcher = fetcher;
	}

	@Override
	protected TopicResource doTask(String[] params) throws AppException {
		// Needs at least two params; fewer throws ArrayIndexOutOfBoundsException.
		return mCollect.getTopicResource(params[0], params[1], mFetcher);
	}
}
