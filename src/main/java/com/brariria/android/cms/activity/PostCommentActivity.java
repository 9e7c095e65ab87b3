/*
 * Comment form for one resource. The send button checks the trimmed text. If it is not blank, the
 * text is posted in the background with the resource id and version name taken from the intent.
 * The screen closes when the post succeeds.
 */
package com.brariria.android.cms.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brariria.android.base.task.AsyncMockTask;
import com.brariria.android.base.task.TaskCallBack;
import com.brariria.android.base.utils.string.StringUtils;
import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.exception.AppException;
import com.brariria.android.request.CollectResource;
import com.brariria104768.android.cms.R;

/** 发表评论：发送到服务器后返回 */
public class PostCommentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.mModuleCode = "09140";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_comment);
		initHeader(getString(R.string.post_comment));
		final EditText edit = (EditText) findViewById(R.id.comment_edit);
		findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = edit.getText().toString().trim();
				// Whitespace-only input has already been trimmed to empty, so it shows the hint
				// instead of posting.
				if (StringUtils.isBlank(content)) {
					UIUtils.showCustomToast(PostCommentActivity.this, R.string.comment_hint);
					return;
				}
				send(content);
			}
		});
	}

	private void send(final String content) {
		final CollectResource collect = new CollectResource(this);
		// Both extras are read at send time; if absent, they are passed on as null.
		final String resId = getIntent().getStringExtra("resource_id_intent");
		final String version = getIntent().getStringExtra("resource_version_name_intent");
		new AsyncMockTask<Void, Void, Boolean>(new TaskCallBack<Boolean, Boolean>() {
			public void beforeDoingTask() {
			}

			public void endTask(Boolean result, AppException e) {
				if (e != null) {
					UIUtils.showCustomToast(PostCommentActivity.this, R.string.network_error_tip);
				} else {
					// On failure the screen stays open with the text intact, so the user can send
					// again.
					finish();
				}
			}
		}) {
			protected Boolean doTask(Void[] params) throws AppException {
				collect.postComment(resId, version, content);
				// Success is signalled only by the absence of an AppException; the returned value
				// is not inspected.
				return Boolean.TRUE;
			}
		}.execute();
	}

	@Override
	public void dispose() {
	}
}
