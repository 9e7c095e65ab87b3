/*
 * A title-less dialog built from dialog_layout, with a title, a content text and two buttons. The
 * (Context) and (Context, String) constructors call init, which inflates the layout, looks up the
 * views and routes both buttons to onClick. The setters then change text, backgrounds and
 * visibility. A button click reports BUTTON_NEGATIVE or BUTTON_POSITIVE to the
 * OnDialogClickListener and then dismisses the dialog.
 */
package com.brariria.android.cms.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brariria.android.base.utils.string.StringUtils;
import com.brariria104768.android.cms.R;

/**
 * 统一风格的Dialog
 *
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	private TextView txtTitle, txtContent;
	
	private Button btnNegative,btnPositive;
	
	private OnDialogClickListener listener = null;
	
	private String msg;

    public CustomDialog(Context context,String msg) {
        super(context);
        // msg is assigned before init so that init can show it.
        this.msg = msg;
    	this.init();
    }
    public CustomDialog(Context context) {
        super(context);
        this.init();
    }
    
    /**
     * Unlike the two constructors above, this one and the next do not call init, so they set up no
     * layout or view fields.
     */
    public CustomDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
    
    public CustomDialog(Context context, int theme) {
    	super(context, theme);
	}
   
    
    private void init(){
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // A transparent decor background leaves only the layout's own background visible.
      this.getWindow().getDecorView().setBackgroundResource(R.drawable.transparent);
      this.setContentView(R.layout.dialog_layout);
      
	  txtTitle = (TextView)findViewById(R.id.dialog_txt_title);
	  txtContent = (TextView)findViewById(R.id.dialog_txt_content);
	  btnNegative = (Button)findViewById(R.id.dialog_btn_negtive);
	  btnPositive = (Button)findViewById(R.id.dialog_btn_positive);
	  
      // A blank msg keeps the layout's default content text.
      if(!StringUtils.isBlank(msg)){
    	   txtContent.setText(msg);
      }
	  btnNegative.setOnClickListener(this);
	  btnPositive.setOnClickListener(this);
      
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	/**
	 * Blank titles are ignored and the previous text stays. This overload takes String, so String
	 * arguments resolve here.
	 */
	public void setTitle(String title){
		if(!StringUtils.isBlank(title)){
		   txtTitle.setText(title);
		}
	}
    
    @Override
    public void setTitle(int resId){
    	// Non-positive ids are ignored and the current title is kept.
    	if(resId > 0){
    		txtTitle.setText(resId);
    	}
    }
    
    public void setContent(String content){
    	if(!StringUtils.isBlank(content)){
     	  txtContent.setText(content);
    	}
    }
    
    public void setContent(int resId){
    	if(resId > 0){
       	  txtContent.setText(resId);
    	}
    }
	
    public void setNegativeButtonBackground(int resId){
    	btnNegative.setBackgroundResource(resId);
    }
    
    public void setPositiveBackground(int resId){
    	
    	btnPositive.setBackgroundResource(resId);
    }
    
    public void setNegativeButtonVisibility(int visibility){
       this.btnNegative.setVisibility(visibility);
    }
    
    public void setPositiveButtonVisibility(int visibility){
        this.btnPositive.setVisibility(visibility);
     }
    
    public void setNegativeButtonText(String title){
        if(!StringUtils.isBlank(title)){
    	     btnNegative.setText(title);
        }
    }
    
    public void setNegativeButtonText(int resId){
    	if(resId > 0){
        	btnNegative.setText(resId);
    	}
    }
    
    public void setPositiveButtonText(String title){
        if(!StringUtils.isBlank(title)){
         btnPositive.setText(title);
        }
    }
    
    
    public void setPositiveButtonText(int resId){
    	if(resId > 0){
        	btnPositive.setText(resId);
    	}
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.dialog_btn_negtive:{
				
			   // The listener runs before dismiss, while the dialog is still showing. Without a
			   // listener, the click only dismisses.
			   if(this.listener != null){
					this.listener.onDialogClick(DialogInterface.BUTTON_NEGATIVE);
				}
				this.dismiss();
				break;
			}
			
			case R.id.dialog_btn_positive:{
				
				if(this.listener != null){
					this.listener.onDialogClick(DialogInterface.BUTTON_POSITIVE);
				}
				this.dismiss();
				break;
			}
				
			default:
				break;
		}
	}

	/**
	 * Passing null stops callbacks; the buttons then only dismiss.
	 */
	public void setOnDialogButtonClickListener(OnDialogClickListener clickListener) {
      this.listener = clickListener;
		
	}
	
	
	/**
	 * Dialog中的按钮点击事件
	 *
	 */
	public interface OnDialogClickListener {
		
		/**
		 * which is DialogInterface.BUTTON_NEGATIVE or BUTTON_POSITIVE, depending on the button
		 * pressed.
		 */
		public void onDialogClick(int which);
	}

}
