/*
 * Posts or clears one status-bar notification listing apps that have pending updates.
 * showNotify(Context) reads the "remind_update_key" setting and the update map from DataCache. It
 * builds a title and body with the total count and up to three app names, then posts them under
 * APPUPDATE_NOTIFICATION. The static notice and nm are shared with cancelNotify, which removes the
 * notification and drops notice so the next showNotify call rebuilds and reposts it. The
 * two-argument showNotify is separate: it posts a fixed-text notification whose tap sends a
 * broadcast carrying the module arguments.
 */
package com.brariria.android.cms.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brariria.android.cache.DataCache;
import com.brariria.android.manager.SharedStoreManager;
import com.brariria.android.model.market.AppUpdate;
import com.brariria.android.base.utils.string.StringUtils;
import com.brariria104768.android.cms.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * 系统状态栏推送应用更新提示
 * 需要进行的验证：1、推送开关是否打开的验证，设置模块。2、是否存在更新app的验证。3、通知栏推送时间间隔的验证。4、通知栏提示内容最多显示三个应用。
 */
public class AppUpdateNotification {
   public final static int APPUPDATE_NOTIFICATION = 5222;
   /**
    * Held across calls. While it is non-null it gates reposting in showNotify, and only
    * cancelNotify resets it to null.
    */
   static Notification notice;
   /**
    * Fetched lazily on first use by either showNotify or cancelNotify and reused afterwards.
    */
   static NotificationManager nm;
    /**
     * 显示应用更新通知
     */
    public static void showNotify(Context context){
        // 首先来验证是否需要提示
        boolean showUpdateNum=	SharedStoreManager.getSettingSharedStore(context).getBoolean("remind_update_key", true);
        //显示状态栏
        if(showUpdateNum){
            //所有需要更新app
            Map<String,AppUpdate> appUpdateMap= DataCache.getAllAppUpdate();
            if(appUpdateMap!=null){
                // The count shown is the full map size, not the number of names, so 5 updates give
                // three names plus "5" in both strings.
                int updateCount= appUpdateMap.size();
                List<AppUpdate> updateList=new ArrayList<AppUpdate>(appUpdateMap.values());
                if(updateList!=null && updateCount > 0){
                    StringBuilder sb=new StringBuilder();
                    // The i<=2 bound caps the names at indices 0 to 2, taken in the iteration
                    // order of the map's values.
                    for(int i=0;i<updateCount && i<=2;i++){
                        AppUpdate each=updateList.get(i);
                        sb.append(each.name).append(",");
                    }
                    // The "%1$d" placeholder is replaced as literal text rather than through
                    // String.format.
                    String showNotifyPromptTit= context.getResources().getString(R.string.manage_update_prompt_title).replace("%1$d", updateCount+"");
                    // Drops the trailing comma left by the loop, so "A,B,C," becomes "A,B,C".
                    String showNotifyPromptAppCon=	StringUtils.removeEnd(sb.toString(),",");
                    String showNotifyPromptCon=   showNotifyPromptAppCon + context.getResources().getString(R.string.manage_update_prompt_content).replace("%1$d", updateCount+"");
                    if(nm == null)
                        nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    //已有通知时按其时间判断是否重新弹出
                    if(notice == null || (System.currentTimeMillis() - notice.when >= 1000 * 60 * 60 * 24)){
                        // An existing object is reused, so the assignments below overwrite its
                        // previous values.
                        if(notice == null){
                            notice = new Notification();
                        }
                        notice.icon = R.drawable.icon;
                        notice.tickerText = showNotifyPromptTit;
                        // Auto-cancel removes the notification from the bar on tap, but notice
                        // stays non-null, so only cancelNotify re-enables an immediate post.
                        notice.flags = Notification.FLAG_AUTO_CANCEL;
                        //点击通知栏跳转到管理软件界面
                        Intent i = new Intent("com.brariria.android.action.manage_activity");
                        i.setData(Uri.parse("brariria://market?module_code=10200"));
                        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code
                        // 0 for this action, so a tap always carries the current data.
                        PendingIntent contentIntent = PendingIntent.getActivity(context,
                                0, i, PendingIntent.FLAG_CANCEL_CURRENT);
                        notice.contentIntent = contentIntent;
                        notice.extras.putString(Notification.EXTRA_TITLE, showNotifyPromptTit);
                        notice.extras.putString(Notification.EXTRA_TEXT, showNotifyPromptCon);
                        nm.notify(APPUPDATE_NOTIFICATION, notice);
                    }
                }
            }
        }
    }


    public static void cancelNotify(Context context){
        if(nm == null)
            nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id that showNotify posts under, so only the update notification is
        // removed.
        nm.cancel(APPUPDATE_NOTIFICATION);
        //重置，下次可立即重新弹出
        notice = null;
    }

    /**
     * 显示通知
     * @param context
     */
    public static void showNotify(Context context, String fromModule){
        Notification notice = new Notification();
        notice.icon = R.drawable.icon;
        notice.tickerText ="您有一条新的信息";
        Intent i = new Intent("com.brariria.android.cms.receiver.AppUpdateReceiver");

        // These extras reach the receiver only when the notification is tapped. Id 0 in notify
        // differs from APPUPDATE_NOTIFICATION, so the two notifications can show side by side.
        i.putExtra("from_module", fromModule);
        i.putExtra("module_code","10200");
        notice.contentIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        notice.extras.putString(Notification.EXTRA_TITLE, "通知");
        notice.extras.putString(Notification.EXTRA_TEXT, "开会啦");
        NotificationManager manager= (NotificationManager)context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.notify(0, notice);
    }
}
