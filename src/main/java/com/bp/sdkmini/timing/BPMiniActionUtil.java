/*
 * Shows an alarm to the user in one of two ways. A dialog starts a no-UI activity that receives
 * the title and content as extras. A notification uses a custom layout, and tapping it opens the
 * app's launcher activity with that same activity on top.
 */
package com.bp.sdkmini.timing;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import com.bp.sdkmini.R;
import com.bp.sdkmini.push.BPMiniClickNoViewActivity;

@SuppressLint("NewApi")
public class BPMiniActionUtil {
  /**
   * Public and static. It is used as both the notification id and its number, and a positive value
   * first cancels the id just below it.
   */
  public static int mNotificationID = 0;

  public static void showDialogIntent(Context mContext, String title, String text) {
    
    Intent intent = new Intent(mContext, BPMiniClickNoViewActivity.class);
    intent.putExtra("actionType", BPMiniActionType.SHOW_DIALOG);
    intent.putExtra("title", title);
    intent.putExtra("content", text);
    // Needed because callers pass an application or service context, and starting an activity from
    // a non-activity context requires a new task.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    mContext.startActivity(intent);
  }

  public static void showNotification(Context context, String title, String text) {
    
    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    
    // 将之前的通知删除
    if(mNotificationID > 0){
      mNotificationManager.cancel(mNotificationID-1);
    }
    Notification notification = new Notification();
    notification.tickerText = title;
    
    // 自定义图标        
    notification.icon = R.drawable.bp_gameicon_64;
    notification.when = System.currentTimeMillis();
    notification.flags |= Notification.FLAG_ONGOING_EVENT;
    notification.flags = Notification.FLAG_AUTO_CANCEL;
    
    // 实现点击通知对应的操作 
    PackageManager pm = context.getPackageManager();
    String packageName = context.getPackageName();
    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);  
    
    // 通知栏显示指定开发者的布局
    RemoteViews contentViews = new RemoteViews(packageName, R.layout.bp_notification);
    contentViews.setImageViewResource(R.id.icon, R.drawable.bp_gameicon_64);
    contentViews.setTextViewText(R.id.title, title);
    contentViews.setTextViewText(R.id.content, text);
    
    // 配置notification的显示效果 
    launchIntent.setAction(Intent.ACTION_VIEW);  
    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    
    // 新增自定义的activity 
    Intent clickIntent = new Intent(context, BPMiniClickNoViewActivity.class);
    
    // getActivities builds a back stack: the launcher intent sits below, and clickIntent is the
    // activity shown on top when the notification is tapped.
    Intent[] intents = new Intent[] { launchIntent, clickIntent };
    PendingIntent contentIntent = PendingIntent.getActivities(
        context, 0, intents, 0);
    // It sets the standard title and text view, so the custom layout is set after it.
    notification.setLatestEventInfo(context, title, text, contentIntent);
    notification.contentView =contentViews; 
    
    // 自定义此ID，可以标志哪一个通知，故只需更改这个id值，即可创建多个不同的通知
    notification.number = mNotificationID ;
    
    // 发送通知
    mNotificationManager.notify(mNotificationID , notification);
    
  }
}
