/*
 * Turns one push payload, decoded from bytes as JSON, into local effects. handleMessage parses the
 * payload and then, if the app is in the foreground, cancels notification 0. A "service" payload
 * addressed to this user is saved as a chat message and announced with "personalChat". A
 * "systemMsg" payload is broadcast for a notification, its receipt is reported to the server on a
 * worker thread, and it is stored in the database. A "markReaded" payload only sends a broadcast.
 * Any other systype is ignored. Every broadcast is limited to this app's package.
 */
package com.bp.sdkmini.push;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bp.sdkmini.chat.BPMiniChatHelper;
import com.bp.sdkmini.chat.BPMiniGameInfo;
import com.bp.sdkmini.chat.BPMiniServerPath;
import com.bp.sdkmini.db.BPMiniDBUtil;
import com.bp.sdkmini.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理推送的消息，根据不同的消息类型做不同的处理
 */

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class BPMiniHandlePushMsg 
{
	private Context context;
	private String payload;
	private boolean isAppOnForeground=false;
	private BPMiniDBUtil dbUtil=null;
	private BPMiniGameInfo gameInfo = null;
	
	// Leaves context, payload and both helpers null, while parsing and notification cancelling use
	// all of them.
	public BPMiniHandlePushMsg(){}
	
	public BPMiniHandlePushMsg(String topicName, byte[] payload, int qos,
			boolean retained, boolean isAppOnForeground, Context context,
			NotificationManager mNotificationManager,String mac) 
	{
		this.context = context;
		// new String(byte[]) decodes with the platform default charset.
		this.payload = new String(payload);
		this.isAppOnForeground = isAppOnForeground;
		dbUtil=new BPMiniDBUtil(context);
		gameInfo = new BPMiniGameInfo(context); // 游戏上下文件信息的封装类
	}
	

	/**
	 * 解析消息，应用在前台时取消通知栏
	 */
	public void handleMessage() 
	{
		parseMessage();
		// Runs whether or not parsing succeeded, because parseJsonObject catches its own
		// JSONException.
		cancelNotificationIfForeground();
	}

	private void parseMessage() {
		Log.i("BPMiniHandlePushMsg", "payload=" + payload);
		parseJsonObject();
	}

	private void parseJsonObject() 
	{
		try
		{
			JSONObject json = new JSONObject(payload);
			// getString throws when the key is missing, so a payload without systype is dropped
			// after a stack trace.
			String sysMsgType = json.getString("systype");
			if ("service".equals(sysMsgType))
			{
				handleOnlineService(json);
			}
			else if("systemMsg".equals(sysMsgType))
			{
               String content=json.getString("content");
               String title=json.getString("title");
               // The broadcast goes out before the remaining fields are read, so if msg_id, fid,
               // msgtype or time is missing, the notification still appears but nothing is
               // reported or saved.
               sendSystemBroadCast("systemMsgType", content, title);
               String msgId=json.getString("msg_id");
               String fid=json.getString("fid");
               String type=json.getString("msgtype");
               
             //向服务器发送收到这条信息的请求
     		   String uid = gameInfo.getUid();//用户id
     		   // The report runs on its own thread, so saving to the database below does not wait
     		   // for the network.
     		   sendReceiveNoteToServer(uid,msgId,type);
               String time=json.getString("time");
               
               HashMap<String, String> map=new HashMap<String, String>();
               map.put("fid", fid);
               map.put("msgid",msgId);
               map.put("title", title);
               map.put("type",type);
               map.put("content", content);
               map.put("time",time);
               // Stored under the keys fid, msgid, title, type, content and time; note that the
               // server request above uses msg_id instead.
               dbUtil.saveSystemMsg(map);
			}
			else if ("markReaded".equals(sysMsgType))
			{ // 客服已读
				sendBroadCast("markReaded");
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	private void handleOnlineService(JSONObject json) 
	{
		try 
		{
			HashMap<String, String> map=new HashMap<String, String>();
			String tid = json.getString("tid");
			String myUid = gameInfo.getUid();//用户id
			// Chat messages whose tid does not equal this user's uid are silently skipped.
			if (tid.equals(myUid))
			{
               String msgType = json.getString("msgtype");
               map.put("msgtype",msgType);
               if (null!=msgType)
               {
					// Codes 1 to 4 add text, picture, voice or GPS fields; any other code stores
					// only the common fields added below.
					if (msgType.equals("1")) 
					{ // 消息类型为1,就是文字消息
						String content = json.getString("content");
						map.put("content", content);
					} 
					else if (msgType.equals("2"))
					{ // 消息类型为2,就是图片消息
						String picName = json.getString("picname");
						map.put("picname", picName);
					}
					else if (msgType.equals("3")) 
					{ // 消息类型为3,就是语音消息
						String audioName = json.getString("soundfile");
						String soundLength = json.getString("soundlength");
						map.put("soundfile", audioName);
						map.put("soundlength", soundLength);
					} 
					else if (msgType.equals("4")) 
					{ // 消息类型为4,就是gps消息
						String gps = json.getString("gps");
						String position = json.getString("position");
						map.put("gps", gps);
						map.put("position", position);
					}
               }
               
               String fid = json.getString("fid");
               String image = json.getString("image");
               String nickName = json.getString("nickname");
               String msgTime = json.getString("time");
               
               map.put("fid", fid);
               map.put("tid", tid);
               map.put("image", image);
               map.put("nickname", nickName);
               map.put("time", msgTime);
               // Saved before the broadcast, so a listener that reloads from the database finds
               // the new row.
               dbUtil.saveChatMsgToDB(map);
               this.sendBroadCast("personalChat");
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * 用来给游戏更新界面的消息
	 */
	private void sendBroadCast(String systemMsgType) 
	{
		Intent intent = new Intent();
		intent.setAction("onlineService");
		// setPackage restricts delivery to receivers inside this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra("systype", systemMsgType);
		context.sendBroadcast(intent);
	}

	/**
	 * 给后台弹出通知用的广播
	 */
	private void sendSystemBroadCast(String systemMsgType,String msg,String title)
	{
		Intent intent = new Intent();
		// BPMiniLocalBroadcastReceiver reacts to this only when systype is "systemMsgType", which
		// is the value parseJsonObject passes.
		intent.setAction("systemBroad");
		intent.setPackage(context.getPackageName());
		intent.putExtra("systype", systemMsgType);
		intent.putExtra("content",msg);
		intent.putExtra("title", title);
		context.sendBroadcast(intent);
	}
	
	private void cancelNotificationIfForeground() 
	{
		try 
		{
			// Only while the app is in the foreground; any exception from the notification manager
			// is printed and dropped.
			if (isAppOnForeground)
				cancelNotification();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void cancelNotification() 
	{
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(0);
	}
	
	private void sendReceiveNoteToServer(final String uid, final String msgId, final String type)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("uid", uid);
					map.put("msg_id", msgId);
					map.put("type", type);
					// The server's reply is ignored, and failures are only printed.
					BPMiniChatHelper.sendMsgToServer(BPMiniServerPath.SEND_RECEIVE_NOTE_TO_SERVER_PATH, map);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
	
}
