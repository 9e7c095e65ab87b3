/*
 * Draws a three-button footer for one ResourceDetail and drives its download, pause, resume,
 * install, open, share and delete actions. setFooter stores the resource, registers this view as
 * the static ApplicationDownloadTask listener, loads any saved progress and calls
 * setFootByDownloadState. setFootByDownloadState re-reads the state from ResourceDownloadState and
 * sets the icons, labels and progress bar. Clicks re-read the same state, act through
 * DownloadManager and then redraw, and download callbacks redraw as well. setFooter must run
 * before download is called or any click does work, since those paths read mResourceDetail;
 * setParentPage should be called before the first draw because it decides the right button.
 */
package com.brariria.android.cms.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brariria.android.cms.adapter.RemarkAdapter;
import com.brariria.android.cms.util.PageAction;
import com.brariria.android.cms.util.ResourceDownloadState;
import com.brariria.android.cms.util.UIUtils;
import com.brariria.android.manager.AppDownloadConvert;
import com.brariria.android.manager.DownloadManager;
import com.brariria.android.model.AppDownloader;
import com.brariria.android.model.market.ResourceDetail;
import com.brariria.android.task.ApplicationDownloadTask;
import com.brariria.android.utils.apkinfo.ApkUtils;
import com.brariria.android.utils.networkinfo.NetWorkInfo;
import com.brariria104768.android.cms.R;

public class ResourceDetailFooter extends RelativeLayout
		implements
			View.OnClickListener, ApplicationDownloadTask.DownloadListener {
	private Context mContext;
	private LayoutInflater mInflater;

	private LinearLayout mLeftLayout;
	private RelativeLayout mMiddleLayout;
	private LinearLayout mRightLayout;

	private ImageView mLeftIcon;
	private ImageView mMiddleIcon;
	private ImageView mRightIcon;

	private TextView mLeftText;
	private TextView mMiddleText;
	private TextView mRightText;
	private ProgressBar mDownloadProgress;

	private ResourceDetail mResourceDetail;
	/**
	 * Last state number read from ResourceDownloadState. The code treats 3 and 4 as the states
	 * that show a progress bar, and every redraw or click overwrites this value.
	 */
	private int mState;
	/**
	 * Percent shown in the progress bar, the middle label and the delete dialog. It is clamped to
	 * 0..100 only when states 3 and 4 are drawn.
	 */
	private int mProgress;
	/**
	 * Chooses the right button in idle states: true shows the evaluate entry, which opens a new
	 * page; false shows the detail entry, which finishes mActivity.
	 */
	private boolean mIsDetailPage = true;
	private Activity mActivity = null;
	/**
	 * Created on first use and reused for every delete confirmation.
	 */
	private CustomDialog dialog = null;
	/**
	 * Optional adapter that is refreshed when a download succeeds.
	 */
	private RemarkAdapter mNeedChangeAdapter = null;

	private DownloadManager mDownloadManager;

	public ResourceDetailFooter(Context context) {
		super(context);
		init(context);
	}

	public ResourceDetailFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ResourceDetailFooter(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setNeedChangeAdapter(RemarkAdapter needChangeAdapter) {
		this.mNeedChangeAdapter = needChangeAdapter;
	}

	/**
	 * Inflates the footer layout into this view, binds its children, and makes the three column
	 * layouts, not the icons, the click targets. Each id must exist in resource_detail_footer, or
	 * findViewById returns null and the listener calls fail.
	 */
	private void init(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.resource_detail_footer, this);
		mDownloadManager = DownloadManager.getInstance(mContext);
		// 获取相关控件
		mLeftLayout = (LinearLayout) findViewById(R.id.resource_detail_footer_left_layout);
		mMiddleLayout = (RelativeLayout) findViewById(R.id.resource_detail_footer_middle_layout);
		mRightLayout = (LinearLayout) findViewById(R.id.resource_detail_footer_right_layout);

		mLeftIcon = (ImageView) findViewById(R.id.im_resouce_detail_footer_1);
		mMiddleIcon = (ImageView) findViewById(R.id.im_resouce_detail_footer_2);
		mRightIcon = (ImageView) findViewById(R.id.im_resouce_detail_footer_3);

		mLeftText = (TextView) findViewById(R.id.txt_resouce_detail_footer_1);
		mMiddleText = (TextView) findViewById(R.id.txt_resouce_detail_footer_2);
		mRightText = (TextView) findViewById(R.id.txt_resouce_detail_footer_3);
		mDownloadProgress = (ProgressBar) findViewById(R.id.pb_download_progress);
		// 设置监听器
		mLeftLayout.setOnClickListener(this);
		mMiddleLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
	}

	/**
	 * 设置底部信息栏的逻辑及显示效果
	 * 
	 * @param resDetail
	 */
	public void setFooter(ResourceDetail resDetail) {
		mResourceDetail = resDetail;
		// The listener slot is static, so only the footer that called setFooter last receives
		// download callbacks; an earlier footer stops updating.
		ApplicationDownloadTask.DOWNLOAD_LISTENER = this;
		// 根据本地是否存在该应用以及是否下载判断应该显示的效果
		mState = ResourceDownloadState.getState(mContext,
				mResourceDetail.packageName, mResourceDetail.versionCode);
		// Saved downloads are keyed by the package name joined to the version code; for example,
		// package a.b with version 12 gives the key a.b12. No record means progress 0.
		AppDownloader appDownloader = DownloadManager.getInstance(mContext)
				.getAppDownloaderInDb(resDetail.packageName+resDetail.versionCode);
		if (appDownloader == null) {
			mProgress = 0;
		} else {
			mProgress = Integer.valueOf(appDownloader.progress);
		}
		setFootByDownloadState();
	}
	
	public void download(){
		// Nothing is queued while the state is 4, the state that draws the pause button. The code
		// 09100 is passed to the converter as it stands.
		if (mState != 4) {
			AppDownloader appDownloader = AppDownloadConvert
					.convertResourceDetail2Downloader(mContext,
							mResourceDetail, "09100");
			mDownloadManager.addDownloadTask(appDownloader);
			setFootByDownloadState();
		}
	}
	// 设置是否位于详情页面
	public void setParentPage(boolean isDetailPage){
		this.mIsDetailPage = isDetailPage;
	}
	
	public void setActivity(Activity activity){
		this.mActivity = activity;
	}
	
	private void setFootByDownloadState() {
		// The state is fetched again instead of taken from mState, so every caller draws from a
		// fresh reading. Unknown states fall to default and leave the views as they were.
		this.mState = ResourceDownloadState.getState(mContext,
				mResourceDetail.packageName, mResourceDetail.versionCode);
		switch (mState) {
			// States 1, 5, 6, 7 and 8 share one layout: share on the left, an action icon in the
			// middle, and evaluate or detail on the right depending on mIsDetailPage. They differ
			// only in the middle icon and its label.
			case 1 :
				// 第一个按钮的显示效果
				mLeftIcon.setImageResource(R.drawable.icon_resource_detail_share);
				// 第二个按钮的显示效果
				mMiddleIcon.setVisibility(View.VISIBLE);
				mMiddleIcon.setImageResource(R.drawable.icon_resource_detail_install);
				// 第三个按钮的显示效果
				if(mIsDetailPage){
					mRightIcon.setImageResource(R.drawable.icon_resource_detail_remark);
					mRightText.setText(R.string.resource_evaluate);
				}else{
					mRightIcon.setImageResource(R.drawable.icon_resource_detail);
					mRightText.setText(R.string.resource_detail);
				}
				// 第一个按钮的文字
				mLeftText.setText(R.string.share_btn);
				// 第二个按钮的文字
				mMiddleText.setText(R.string.download_state_install);
				// 是否显示进度
				mDownloadProgress.setVisibility(View.GONE);
				break;
			case 5 :
				// 第一个按钮的显示效果
				mLeftIcon.setImageResource(R.drawable.icon_resource_detail_share);
				// 第二个按钮的显示效果
				mMiddleIcon.setVisibility(View.VISIBLE);
				mMiddleIcon.setImageResource(R.drawable.icon_resource_detail_open);
				// 第三个按钮的显示效果
				if(mIsDetailPage){
					mRightIcon.setImageResource(R.drawable.icon_resource_detail_remark);
					mRightText.setText(R.string.resource_evaluate);
				}else{
					mRightIcon.setImageResource(R.drawable.icon_resource_detail);
					mRightText.setText(R.string.resource_detail);
				}
				// 第一个按钮的文字
				mLeftText.setText(R.string.share_btn);
				// 第二个按钮的文字
				mMiddleText.setText(R.string.download_state_installed);
				// 是否显示进度
				mDownloadProgress.setVisibility(View.GONE);
				break;
			case 6 :
				// 第一个按钮的显示效果
				mLeftIcon.setImageResource(R.drawable.icon_resource_detail_share);
				// 第二个按钮的显示效果
				mMiddleIcon.setVisibility(View.VISIBLE);
				mMiddleIcon.setImageResource(R.drawable.icon_resource_detail_download);
				// 第三个按钮的显示效果
				if(mIsDetailPage){
					mRightIcon.setImageResource(R.drawable.icon_resource_detail_remark);
					mRightText.setText(R.string.resource_evaluate);
				}else{
					mRightIcon.setImageResource(R.drawable.icon_resource_detail);
					mRightText.setText(R.string.resource_detail);
				}
				// 第一个按钮的文字
				mLeftText.setText(R.string.share_btn);
				// 第二个按钮的文字
				mMiddleText.setText(R.string.download_state_download);
				// 是否显示进度
				mDownloadProgress.setVisibility(View.GONE);
				break;
			// In states 4 and 3 the middle icon is hidden and its label shows the percent, while
			// the right button becomes delete.
			case 4 :
				// 第一个按钮的显示效果
				mLeftIcon.setImageResource(R.drawable.icon_resource_detail_pause);
				// 第二个按钮的显示效果
				mMiddleIcon.setVisibility(View.GONE);
				// 第三个按钮的显示效果
				mRightIcon.setImageResource(R.drawable.icon_resource_detail_delete);
				// 第一个按钮的文字
				mLeftText.setText(R.string.download_state_pause);
				// 第三个按钮的文字
				mRightText.setText(R.string.delete);
				// 是否显示进度

				mDownloadProgress.setVisibility(View.VISIBLE);
				// Out-of-range progress is drawn as 0; for example, -1 and 150 both show 0%.
				if (mProgress < 0 || mProgress > 100)
					mProgress = 0;
				mDownloadProgress.setProgress(mProgress);
				mMiddleText.setText(mProgress + "%");
				break;
			case 3 :
				// 第一个按钮的显示效果
				mLeftIcon.setImageResource(R.drawable.icon_resource_detail_continue);
				// 第二个按钮的显示效果
				mMiddleIcon.setVisibility(View.GONE);
				// 第三个按钮的显示效果
				mRightIcon.setImageResource(R.drawable.icon_resource_detail_delete);
				// 第一个按钮的文字
				mLeftText.setText(R.string.download_state_continue);
				// 第三个按钮的文字
				mRightText.setText(R.string.delete);
				// 是否显示进度
				mDownloadProgress.setVisibility(View.VISIBLE);
				if (mProgress < 0 || mProgress > 100)
					mProgress = 0;
				mDownloadProgress.setProgress(mProgress);
				mMiddleText.setText(mProgress + "%");
				break;
			case 7 :
				// 第一个按钮的显示效果
				mLeftIcon.setImageResource(R.drawable.icon_resource_detail_share);
				// 第二个按钮的显示效果
				mMiddleIcon.setVisibility(View.VISIBLE);
				mMiddleIcon.setImageResource(R.drawable.icon_resource_detail_install);
				// 第三个按钮的显示效果
				if(mIsDetailPage){
					mRightIcon.setImageResource(R.drawable.icon_resource_detail_remark);
					mRightText.setText(R.string.resource_evaluate);
				}else{
					mRightIcon.setImageResource(R.drawable.icon_resource_detail);
					mRightText.setText(R.string.resource_detail);
				}
				// 第一个按钮的文字
				mLeftText.setText(R.string.share_btn);
				// 第二个按钮的文字
				mMiddleText.setText(R.string.download_state_installing);
				// 是否显示进度
				mDownloadProgress.setVisibility(View.GONE);
				break;
			case 8 :
				// 第一个按钮的显示效果
				mLeftIcon.setImageResource(R.drawable.icon_resource_detail_share);
				// 第二个按钮的显示效果
				mMiddleIcon.setVisibility(View.VISIBLE);
				mMiddleIcon.setImageResource(R.drawable.icon_resource_detail_install);
				// 第三个按钮的显示效果
				if(mIsDetailPage){
					mRightIcon.setImageResource(R.drawable.icon_resource_detail_remark);
					mRightText.setText(R.string.resource_evaluate);
				}else{
					mRightIcon.setImageResource(R.drawable.icon_resource_detail);
					mRightText.setText(R.string.resource_detail);
				}
				// 第一个按钮的文字
				mLeftText.setText(R.string.share_btn);
				// 第二个按钮的文字
				mMiddleText.setText(R.string.download_state_update);
				// 是否显示进度
				mDownloadProgress.setVisibility(View.GONE);
				break;
			default :
				break;
		}
	}
	
	private void share(){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, mResourceDetail.appName);
		intent.putExtra(Intent.EXTRA_TEXT, mResourceDetail.shareStr);
		intent.setType("text/plain");
		// Sends the app name as the subject and shareStr as the text through the system chooser.
		// No new-task flag is set, so mContext is expected to be an Activity context.
		mContext.startActivity(Intent.createChooser(intent,mContext.getString(R.string.select_how_to_share)));
	}
	@Override
	public void onClick(View v) {
			// Clicks before setFooter are ignored. Otherwise the state is re-read so the action
			// matches the current download, and the footer is redrawn at the end unless a branch
			// returns early.
			if (mResourceDetail != null) {
				mState = ResourceDownloadState.getState(mContext,
						mResourceDetail.packageName, mResourceDetail.versionCode);
				switch (v.getId()) {
					case R.id.resource_detail_footer_left_layout :
						// Left button: pauses in state 4, resumes by queuing the task again in
						// state 3 when the network is up, and shares in every other state.
						if (mState == 4) {
							// 暂停下载
							DownloadManager.getInstance(mContext)
									.pause(mResourceDetail.packageKey);
						} else if (mState == 3) {
							// 继续下载
							if (!NetWorkInfo.isNetworkAvailable(mContext)) {
								UIUtils.showCustomToast(mContext, R.string.network_error_tip);
								// Returning here skips the final redraw, so the footer stays as it
								// was.
								return;
							}
							AppDownloader appDownloader = AppDownloadConvert
									.convertResourceDetail2Downloader(mContext,
											mResourceDetail, "09100");
							mDownloadManager.addDownloadTask(appDownloader);
						} else { // 分享
							share();
						}
						break;
					case R.id.resource_detail_footer_middle_layout :
						// The middle button does nothing in states 4 and 3. States 8 and 6 queue a
						// download, state 1 installs the saved package, and state 5 launches the
						// installed app.
						if (mState == 4
								|| mState == 3) {
							return;
						} else if (mState == 8
								|| mState == 6) {
							if (!NetWorkInfo.isNetworkAvailable(mContext)) {
								UIUtils.showCustomToast(mContext, R.string.network_error_tip);
								return;
							}
							AppDownloader appDownloader = AppDownloadConvert
									.convertResourceDetail2Downloader(mContext,
											mResourceDetail, "09100");
							mDownloadManager.addDownloadTask(appDownloader);
						} else if (mState == 1) {
							AppDownloader appDownloader = DownloadManager.getInstance(mContext)
									.getAppDownloaderInDb(mResourceDetail.packageKey);

							UIUtils.installApk(mContext, appDownloader);
						} else if (mState == 5) {
							// 打开该应用
							ApkUtils.openInstalledPackage(mContext, mResourceDetail.packageName);
						}
						break;

					case R.id.resource_detail_footer_right_layout :
						// In states 4 and 3 the right button asks to delete, showing mProgress in
						// the message. In other states it opens the detail page with the resource
						// in the bundle, or finishes mActivity when this footer is not on the
						// detail page.
						if (mState == 4
								|| mState == 3) {
							String msg = String.format(mContext
									.getString(R.string.donwload_percent_dialog), mProgress+"%");
							if(dialog == null){
								dialog = new CustomDialog(mContext);
							}
							// A dialog still showing from an earlier click is dismissed before its
							// text and listener are replaced.
							if(dialog.isShowing()){
								dialog.dismiss();
							}
							dialog.setContent(msg);
							dialog.setNegativeButtonText(R.string.cancel);
							dialog.setPositiveButtonText(R.string.confirm);
							dialog.setOnDialogButtonClickListener(new CustomDialog.OnDialogClickListener() {
								@Override
								public void onDialogClick(int which) {
									if(which == Dialog.BUTTON_NEGATIVE){
										dialog.dismiss();
									}else if(which == Dialog.BUTTON_POSITIVE){
										DownloadManager
											.getInstance(mContext)
											.deleteTask(mResourceDetail.packageName,
													mResourceDetail.versionCode);
										// Resetting the stored percent makes later draws show 0
										// rather than the old value.
										mProgress = 0;
										
										// The redraw is needed here because the redraw at the end
										// of onClick ran when the dialog opened, before the delete
										// happened.
										setFootByDownloadState();
									}
								}
							});
							dialog.show();
						} else {
							if(mIsDetailPage){
								Bundle bundle = new Bundle();
								bundle.putSerializable("resource_detail", mResourceDetail);
								PageAction.goActivityByModuleCodeWithBundle(mContext,
										"09110","09100", bundle);
							}else{
								if(mActivity != null)
								mActivity.finish();
							}
						}
						break;

					default :
						break;
				}
				setFootByDownloadState();// 设定底部显示内容
			}
	}

	@Override
	public void onStart(Message msg) {

	}

	@Override
	public void onProgressUpdate(Message msg, int progress) {
		// msg.obj carries the task key, which is compared with the package name plus version code,
		// as in setFooter. Callbacks for other resources skip the update but still cause a redraw.
		String key = (String) msg.obj;
		if (mResourceDetail != null
				&& key.equals(mResourceDetail.packageName
						+ mResourceDetail.versionCode)) {
			mMiddleIcon.setVisibility(View.GONE);
			if (mDownloadProgress != null) {
				mDownloadProgress.setProgress(progress);
				mProgress = progress;
			}
			if (mMiddleText != null) {
				mMiddleText.setVisibility(View.VISIBLE);
				mMiddleText.setText(progress + "%");
			}
		}
		// Redraws from the fresh state. In states 3 and 4 this writes the same percent again; in
		// other states it replaces the progress text with that state's label.
		setFootByDownloadState();
	}

	@Override
	public void onSuccess(Message msg) {
		if (mResourceDetail != null) {
			mState = ResourceDownloadState.getState(mContext,
					mResourceDetail.packageName, mResourceDetail.versionCode);
			setFootByDownloadState();
			// A finished download changes the middle action, and notifying this adapter makes
			// whatever it shows rebuild as well.
			if(mNeedChangeAdapter != null){
				mNeedChangeAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onError(Message msg) {
		// Errors only trigger a redraw from the re-read state; mProgress keeps its last value.
		if (mResourceDetail != null) {
			mState = ResourceDownloadState.getState(mContext,
					mResourceDetail.packageName, mResourceDetail.versionCode);
			setFootByDownloadState();
		}
	}
}
