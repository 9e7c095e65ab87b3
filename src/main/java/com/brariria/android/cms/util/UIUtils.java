/*
 * Static helpers used across the market UI: installing a downloaded APK with event logging,
 * turning user counts into rounded "多/万多/多万" phrases with an icon per resource code, seeding
 * default settings, a styled toast, shutting the app down, dp-to-px conversion, a bounce animation
 * and ListView positioning. The methods keep no state between calls and work only through the
 * Context or views passed in. initSetting writes the "remind_update_key" value that
 * AppUpdateNotification.showNotify later reads.
 */
package com.brariria.android.cms.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.hfapservice.service.DataSyncService;
import com.brariria.android.base.utils.string.StringUtils;
import com.brariria.android.cache.DataCache;
import com.brariria.android.cms.UUApplication;
import com.brariria.android.cms.activity.MarketLoginAndRegisterActivity;
import com.brariria.android.log.api.CacheDataManage;
import com.brariria.android.log.api.MobEvent;
import com.brariria.android.manager.DownloadManager;
import com.brariria.android.manager.SharedStoreManager;
import com.brariria.android.model.AppDownloader;
import com.brariria.android.sharedstore.SharedStore;
import com.brariria.android.update.service.UpdateMarketService;
import com.brariria.android.utils.AppUtilities;
import com.brariria.android.utils.MarketLogUtil;
import com.brariria.android.utils.apkinfo.ApkUtils;
import com.brariria104768.android.cms.R;

public class UIUtils {
    
    /**
     * 安装应用并记录安装日志
     * @param  	context 				程序上下文
     * @param  	downloader 			downloader实例
     */
    public static void installApk(Context context, AppDownloader downloader){
        // A null downloader makes the call do nothing: no install is started and nothing is
        // logged.
        if(downloader != null){
            ApkUtils.installPackage(context, downloader.filePath);
            //记录：用户自行安装
            MobEvent.storeInstallInfo(context,downloader.packageName, false);
            //记录：弹出应用安装界面时
            MobEvent.popInstallScreenByUser(context, downloader.packageName, downloader.versionCode, downloader.packageUrl,downloader.resType);
        }
    }

    /**
     * 格式化"xx千用户在用"
     */
    public static String formatActionText(Context context,String resCode, String actionText){
        // Non-numeric text leaves count at 0, so the first branch returns actionText unchanged.
        long count = 0;
        try {
            count = Long.parseLong(actionText);
        } catch (NumberFormatException e) {}
        
        String str = actionText;
        String[] sumText ={"多","万多","多万"};
        // This branch also covers negative numbers, which are shown exactly as given.
        if(count <=9){//不超过9时原样显示
            str = actionText;
        }else if(count > 9 && count <= 9999){//10-9999:10的整倍数
        	   if(count > 9 && count <= 99){
                   count = (count/10)*10;
               }else if(count > 99 && count <= 999){
                   count = (count/100)*100;
               }else if(count > 999&&count <= 9999){
                   count = (count/1000)*1000;
               }
               str = count+ sumText[0];
        }else if(count > 9999 && count <= 999999){//10000-999999：万的倍数
               if(count > 9999&&count <= 999999){
                   count = count/10000;
               }
               str = count+ sumText[1];
        }else{//>=1000000：万万的倍数
        	if(count > 999999&&count <= 99999999){
                count = (count/100000)*10;
            }else{
                count = 9990;
            }
            str = count+ sumText[2];
        }
        actionText = "";
        // resCode must be non-null because equals is called on it. A code other than the three
        // returns an empty string rather than str.
        if(resCode.equals("007001")){
            actionText = context.getString(R.string.common_res_list_item_action_app, str);
        }else if(resCode.equals("007002")){
            actionText = context.getString(R.string.common_res_list_item_action_game, str);
        }else if(resCode.equals("007004")){
            actionText = context.getString(R.string.common_res_list_item_action_read, str);
        }
        return actionText;
    }
    
    /**
     * 格式化"xx千用户在用"左侧icon
     */
    public static Drawable formatActionDrawable(Context context, String resCode){
        Drawable d = null;
        if(resCode.equals("007001")){
            d = context.getResources().getDrawable(R.drawable.list_view_app_icon_app);
        }else if(resCode.equals("007002")){
            d = context.getResources().getDrawable(R.drawable.list_view_app_icon_game);
        }else if(resCode.equals("007004")){
            d = context.getResources().getDrawable(R.drawable.list_view_app_icon_read);
        }else{
            d = context.getResources().getDrawable(R.drawable.list_view_app_icon_app);
        }
        return d;
    }
    
    // 初始化设置是否自动安装，wifi下是否自动下载
    public static void initSetting(Context context){
        // All three keys are written unconditionally, so each run overwrites earlier user choices.
        SharedStore sharedStore = SharedStoreManager.getSettingSharedStore(context);
        sharedStore.putBoolean("auto_install_key", true);
        sharedStore.putBoolean("auto_wifi_download_key", true);
        // The remind default comes from the manifest value "com.market.notify_update" read through
        // AppUtilities.
        boolean isRemind= AppUtilities.getBooleanFromManifest(context,"com.market.notify_update");
        sharedStore.putBoolean("remind_update_key", isRemind);
        // None of the puts above are persisted until commit runs.
        sharedStore.commit();
    }
    
    /**
     * 显示自定义样式的Toast
     */
    public static void showCustomToast(Context context, int stringId){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the Toast supplies the root's window layout.
        View customToastView = inflater.inflate(R.layout.custom_toast_layout, null);
        TextView tv = (TextView)customToastView.findViewById(R.id.toast_tv_id);
        tv.setText(stringId);
        Toast toast = new Toast(context);
        toast.setView(customToastView);
        // The 80 is a raw pixel offset from the bottom edge, not dp.
        toast.setGravity(Gravity.BOTTOM, 0, 80);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
    
    /**
     * 关闭市场，释放资源
     */
    public static void closeApplication(final Context context){
    	final DownloadManager manager = DownloadManager.getInstance(context);
    	// Downloads are stopped and the cache cleared on the calling thread before the background
    	// thread starts.
    	manager.removeAllTask();//退出所有下载
    	DataCache.getInstance().clearAll();
		new Thread(){
			public void run() {
				// The rest runs off the caller's thread in this order: close activities, create
				// the shortcut, save logs, then the optional full exit.
				UUApplication.closeAllActivity();
				String appName = context.getString(R.string.market_name);
				AppUtilities.createShortcut(context, MarketLoginAndRegisterActivity.class,appName, R.drawable.icon);
				
				CacheDataManage.getInstance(context).saveLog();
				MarketLogUtil.saveAppCloseLog(context);
				// Without the "com.market.full_exit" manifest flag, the process and both services
				// keep running.
				boolean isFullExit = AppUtilities.getBooleanFromManifest(context, "com.market.full_exit");
				if(isFullExit){
				    //退出市场则关闭UpdateService
				    Intent intent = new Intent(context,UpdateMarketService.class);
				    context.stopService(intent);
				    
				    //退出市场则关闭DataSyncService
				    intent = new Intent(context, DataSyncService.class);
				    context.stopService(intent);
                    // The exit runs only after both stopService calls have been made.
                    System.exit(0);
				}
			};
		}.start();
    }
    
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values. For
        // example, 10dp at density 1.5 gives 15.5, which becomes 15.
        return (int) (dpValue * scale + 0.5f);
    }
    
    /**
     * 横向弹跳动画效果
     */
    public static void spaceAnimation(View view,Context context){  
        // The view starts 150 px to the right and slides back to its own x over 700 ms with a
        // bounce. fillAfter false leaves it at its layout position afterwards.
        Animation animation = new TranslateAnimation(150, 0, 0, 0);
        animation.setDuration(700);  
        animation.setFillAfter(false);  
        Interpolator interpolator=AnimationUtils.loadInterpolator(context, android.R.anim.bounce_interpolator);   
        animation.setInterpolator(interpolator);   
        view.startAnimation(animation); 
    } 
    
    /**
     * 设置TextView的内容
     */
    public static void setTextViewTxt(TextView txtView,String value) {
        // Values that StringUtils.isBlank(value, true) treats as blank are shown as empty text
        // instead of the raw value.
        if(StringUtils.isBlank(value, true)){
            txtView.setText("");
        }else{
            txtView.setText(value);
        }
    }
    
    /**
     * 设置listview的定位位置
     */
    public static void setListViewLocation(Activity context,ListView listView,int position){
        if(listView!=null){
            int lastVisiblePosition=listView.getLastVisiblePosition();
            float density = context.getResources().getDisplayMetrics().density;
            // h is the new top offset: 130dp above the list's bottom. For example, bottom 800 at
            // density 2 gives 800 - 260 = 540.
            int h=listView.getBottom()-(int) (130*density);

            // Only the last visible row, or the row just before it when more than two rows precede
            // it, is moved up. Other positions leave the list as it is.
            if (position==lastVisiblePosition){
                listView.setSelectionFromTop(position,h);
            }

            if (lastVisiblePosition>1 && position==(lastVisiblePosition-1)){
                listView.setSelectionFromTop(position,h);
            }

        }
    }
    
}
