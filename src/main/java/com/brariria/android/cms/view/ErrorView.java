/*
 * Builds a status page for error states from error_statu_layout, choosing the text, icon and
 * visible buttons from an integer errorType. The constructor calls init at once, and the caller
 * then takes the view with getView and adds it to its own layout. The network-settings button
 * opens wireless settings through NetWorkInfo. The retry button calls the OnTryListener set with
 * setRetryListener, which the caller uses to reload.
 */
package com.brariria.android.cms.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brariria.android.exception.AppException;
import com.brariria.android.utils.networkinfo.NetWorkInfo;
import com.brariria104768.android.cms.R;

/**
*统一处理应用中错误状态页面
*/
public final class ErrorView implements View.OnClickListener{
	
	private ImageView iconImage;
	private View parent;
	private TextView txtDesc;
	private Context context;
	private LayoutInflater inflater;
	//错误类型
	private int errorType ;
	private OnTryListener listener;
	
	public ErrorView(Context context,int errorType){
		this.context = context;
		this.errorType = errorType;
		this.init();
	}

	private void init() {
		inflater = LayoutInflater.from(context);
		
		this.parent = inflater.inflate(R.layout.error_statu_layout, null);
		Button btnSetNetwork = (Button)parent.findViewById(R.id.btn_set_network);
		Button btnRetry = (Button)parent.findViewById(R.id.btn_retry);
		txtDesc = (TextView) parent.findViewById(R.id.error_status_text_tv);
		iconImage = (ImageView)parent.findViewById(R.id.error_status_icon_iv);
		
		//网络错误
		if(this.errorType == AppException.NETWORK){
			
			btnSetNetwork.setVisibility(View.VISIBLE);
			btnRetry.setVisibility(View.VISIBLE);
			
			btnRetry.setText(R.string.try_again_text);
			txtDesc.setText(R.string.check_networking);
			this.iconImage.setBackgroundResource(R.drawable.no_networking_icon);
		}
		//没有内容
		else if(this.errorType == AppException.NO_CONTENT || this.errorType == 7){
			btnSetNetwork.setVisibility(View.GONE);
			btnRetry.setVisibility(View.VISIBLE);
			btnRetry.setText(R.string.refresh);
			txtDesc.setText(R.string.no_data_back);
			this.iconImage.setBackgroundResource(R.drawable.no_content_icon);
		}else if(this.errorType == 800) {//未参加活动
		    btnSetNetwork.setVisibility(View.GONE);
		    btnRetry.setVisibility(View.VISIBLE);
		    btnRetry.setText(R.string.goto_activity_list);
		    txtDesc.setText(R.string.unjoined_activity);
		    iconImage.setBackgroundResource(R.drawable.no_content_icon);
		}else{
			btnSetNetwork.setVisibility(View.GONE);
			btnRetry.setVisibility(View.VISIBLE);
			btnRetry.setText(R.string.try_again_text);
			txtDesc.setText(R.string.click_try_again);
			this.iconImage.setBackgroundResource(R.drawable.no_networking_icon);
		}
		
		// Listeners are attached to both buttons even when one is hidden.
		btnSetNetwork.setOnClickListener(this);
		btnRetry.setOnClickListener(this);
	}
	
	/**
	 * 设置重试按钮的回调事件
	 * @param listener
	 */
	public void setRetryListener(OnTryListener listener){
		this.listener = listener;
	} 
	
	/**
	 * 获取当前的View
	 * @return
	 */
	public View getView(){
		// Returns the view inflated by the constructor; init runs again only if parent is null.
		if(parent == null){
			this.init();
		}
		return parent;
	} 
	

	public static interface OnTryListener{
		/**
		 * 点击按钮时候动作
		 */
		public void retry();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		   case R.id.btn_set_network :{
			   NetWorkInfo.startWirelessSetting(context);
			   break; 
			}
			
		   case R.id.btn_retry:{
			  // Pressing retry with no listener set does nothing.
			  if(listener != null){
				  listener.retry();
			  }
			  break;
		   }
		   
		   default:
			break;
		}
	}
	
}
