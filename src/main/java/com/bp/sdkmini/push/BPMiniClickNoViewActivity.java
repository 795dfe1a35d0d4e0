/*
 * Runs as an activity without a screen when a notification is tapped, so it does its work without
 * a visible flash. onCreate reads the actionType extra. With no extra, reportClick starts a worker
 * that waits one second and posts a click report, and the activity asks to close at once. With
 * SHOW_DIALOG, an AlertDialog is shown, and both of its buttons and its cancel send
 * CLOSE_ACTIVITY. The main-looper handler is the only place that calls finish.
 */
package com.bp.sdkmini.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bp.sdkmini.chat.BPMiniChatHelper;
import com.bp.sdkmini.chat.BPMiniGameInfo;
import com.bp.sdkmini.chat.BPMiniServerPath;
import com.bp.sdkmini.timing.BPMiniActionType;
import com.bp.sdkmini.util.Log;

import java.util.HashMap;

/**
 * 当点击通知栏时，需要显示这个界面，不让他看到界面的无界面的显示类
 * 因为，我们在发送通知栏消息的时候，可以设置点击通知栏时，显示一个类，如果这个类设置了界面的话，可以点击的时候看到一个白色的界面一闪而过
 * 所以做了一个没有用户界面的类，当点击了通知栏，就执行这个类，这个类中，什么界面都没有，只是做逻辑处理
 */
@SuppressLint("HandlerLeak")
public class BPMiniClickNoViewActivity extends Activity
{	
	/**
	 * Created only in reportClick; stays null on the showDialog path.
	 */
	private BPMiniGameInfo gameInfo = null;
	// 声明上下文
	private Context context = null;
	
	
	//记录是干什么类型的,就是这个activity显示的时候执行什么代码
	private String actionType=null;


    /**
     * The Message.what value the handler turns into finish.
     */
    public final static int CLOSE_ACTIVITY=1;
    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		context =this;
		Intent intent=getIntent();
		// The intent that BPMiniLocalBroadcastReceiver puts in its notification carries no extras,
		// so taps on that notification take the reportClick path.
		actionType=intent.getStringExtra("actionType");
		if(null==actionType)
		{
			reportClick();	
		}
		else if(BPMiniActionType.SHOW_DIALOG.equals(actionType))
		{
			String title=intent.getStringExtra("title");
			String content=intent.getStringExtra("content");
			// For any other non-null actionType, neither branch runs.
			showDialog(context, title, content);
		}
    }
    
    /**
     * 弹出一个自定义的弹出框
     */
    private void showDialog(Context context,String title,String msg)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(title);
    	builder.setMessage(msg);
    	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The handler finishes the activity on a later turn of the main loop, after the
				// dialog has been dismissed.
				handler.sendEmptyMessage(CLOSE_ACTIVITY);
			}
		});
    	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handler.sendEmptyMessage(CLOSE_ACTIVITY);
				
			}
		});
    	// 返回键或点击外部取消时也关闭
    	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// The back key or a touch outside the dialog triggers cancel instead of the button
				// listeners, so this third path closes the activity as well.
				handler.sendEmptyMessage(CLOSE_ACTIVITY);
			}
		});
    	builder.create().show();
    	
    }
    
    /**
     * 收到CLOSE_ACTIVITY时结束这个Activity
     */
    Handler handler=new Handler(Looper.getMainLooper())
    {
    	public void handleMessage(Message msg) 
    	{
    		// Any message code other than CLOSE_ACTIVITY is ignored.
    		switch (msg.what) 
    		{
			case CLOSE_ACTIVITY:
				finish();
				break;

			default:
				break;
			}
    		
		};
    };
    
    /**
	 * 点击通知栏的消息时，需要统计点击次数，并且向服务器发送一个统计请求
	 */
    private void reportClick() 
    {
    	// Created on the main thread before the worker starts, so the worker reads a field that is
    	// already set.
    	gameInfo = new BPMiniGameInfo(context);
    	new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				try
				{
					// The one-second wait happens on the worker, so the activity's finish below
					// does not wait for it.
					Thread.sleep(1000);  //延时后再发送点击统计
					
					String uid = gameInfo.getUid();//用户id
					Log.w("通知栏", "-------------------点击事件----------------"+uid);
					
					//获取msgId
					String msgId=gameInfo.getMsgId();
					
					//向服务器发送该点击事件
					sendClickRate(msgId);
					Log.w("通知栏", "-------------------点击发送成功----------------"+msgId);
					
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}).start();
    	// Finishing is requested right after the thread starts, not after the report completes;
    	// the worker keeps running on its own.
    	handler.sendEmptyMessage(CLOSE_ACTIVITY);
    	
	}
    
    /**
	 * 向服务器发送点击事件的请求
	 * @param msgId 点击的消息的id
	 */
	private void sendClickRate(String msgId)
	{
		try 
		{	
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("uid", gameInfo.getUid());
			map.put("msg_id", msgId);
			// The request carries uid and msg_id; the reply is only logged, and any exception is
			// caught here, so the worker never sees a failure.
			String result = BPMiniChatHelper.sendMsgToServer(BPMiniServerPath.SEND_NOTICE_TO_SERVER_FOR_CLICKING_NOTIFICATION, map);
			Log.w("通知栏", "-------------------发送结果----------------"+result);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
}
