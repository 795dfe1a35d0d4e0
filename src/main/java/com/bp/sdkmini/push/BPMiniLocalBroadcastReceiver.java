/*
 * Receives the system-message broadcast from BPMiniHandlePushMsg and posts a notification with a
 * custom layout. Tapping it opens the app's launch activity with BPMiniClickNoViewActivity on top.
 * A static counter gives each message a new notification id, and the previous id is cancelled, so
 * only the newest stays listed. context is taken from the latest onReceive, so the show methods
 * depend on onReceive having run first.
 */
package com.bp.sdkmini.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import com.bp.sdkmini.R;
import com.bp.sdkmini.chat.BPMiniChatUtil;

public class BPMiniLocalBroadcastReceiver extends BroadcastReceiver 
{	
	/**
	 * Static, so the count is shared by every instance; it starts at 0, so the first message gets
	 * id 1.
	 */
	public static int mNotificationID = 0;// 这个是设置通知栏显示的条数	
	public static BPMiniLocalBroadcastReceiver receiver = null;	
	private Context context = null;
	private NotificationManager mNotificationManager = null;
	
	public BPMiniChatUtil chatUtil=null;
	
	
	public static BPMiniLocalBroadcastReceiver getInstance() 
	{
		if (null==receiver) 
		{
			// Created on first call; later calls return the same instance.
			receiver = new BPMiniLocalBroadcastReceiver();
		}
		return receiver;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		this.context = context;	
		
		String sysMsgType = intent.getStringExtra("systype");
		// The null check comes first because a broadcast may lack the systype extra.
		if(null!=sysMsgType&&sysMsgType.equals("systemMsgType"))
		{
			String content = intent.getStringExtra("content");
			String title = intent.getStringExtra("title");
			// Incremented before showing: for the third message, id 3 is posted and id 2 is
			// cancelled.
			mNotificationID++;
			showNotificationOnBackground(title, content);
		}
	}
	
	
	@SuppressLint("NewApi")
	public void showNotificationOnBackground(String title, String content)
	{
		mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (mNotificationID > 0)
		{
			mNotificationManager.cancel(mNotificationID-1);
		}
			Intent i,notificationIntent;
			Notification notification = new Notification();    
			notification.tickerText = title;
			notification.icon = R.drawable.bp_gameicon_64;
			notification.when = System.currentTimeMillis();//设置消息显示时间
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			// The plain assignment leaves FLAG_AUTO_CANCEL as the only flag, so the notification
			// disappears once it is tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;       //点击后自动清除通知
			
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			i = pm.getLaunchIntentForPackage(packageName);
			
			//设置布局的文件
			RemoteViews contentViews = new RemoteViews(packageName,R.layout.bp_notification);
			contentViews.setImageViewResource(R.id.icon, R.drawable.bp_gameicon_64);
			contentViews.setTextViewText(R.id.title,title);
			contentViews.setTextViewText(R.id.content,content);
			
			i.setAction(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK);// 这2个Flag一定要有，不然不会回到程序的Activity的
			
			//点击完了之后，需要这个没有用户界面的类执行一些逻辑操作，所以，将这个也加入了进去
			notificationIntent = new Intent(context, BPMiniClickNoViewActivity.class);

			//建立两个Intent数组，当要打开通知是，需要先打开聊天界面，然后再执行notificationIntent的操作，这样就能保证在返回是返回到聊天界面
			Intent intentArray[] = new Intent[2];
			intentArray[0] = i;
			intentArray[1] = notificationIntent;	
			// getActivities starts both intents, putting the last one on top, so pressing back
			// from it lands on the launch activity.
			PendingIntent contentIntent = PendingIntent.getActivities(context, 0, intentArray, 0);
			// setLatestEventInfo sets the standard layout, so the custom one is set after it.
			notification.setLatestEventInfo(context,title, content, contentIntent);		
			notification.contentView = contentViews;
			   	 
			// The badge number equals the id, so it reflects how many messages have arrived since
			// the counter started.
			notification.number = mNotificationID;  
			mNotificationManager.notify(mNotificationID,notification); 
	}
	 
	 
	public void showNotificationOnFront(String title, String content)
	{
		// Uses the context stored by the latest onReceive.
		mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();       
		notification.icon = R.drawable.bp_gameicon_64;
		notification.tickerText = title;    
		notification.when = System.currentTimeMillis();
		
		Intent notificationIntent = new Intent();
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context,title, content, contentIntent);     
			
		notification.number = -1;
		   
		// It is cancelled right after posting, so the notification does not stay in the list.
		mNotificationManager.notify(-1,notification);  
		    
		mNotificationManager.cancel(-1);  
	}
}
