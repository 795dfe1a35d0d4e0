/*
 * Keeps one MQTT connection, identified by the device MAC without colons, subscribed to the topic
 * named by the current uid. Each start request, whether from startPushService or actionPing, calls
 * connectIfNeeded. That method starts a background connect only when no connect is running and the
 * client is either disconnected or subscribed to a different uid. topic records the subscribed
 * uid, so a role change swaps the subscription. Each message that arrives is handed to
 * BPMiniHandlePushMsg along with whether the app is in the foreground.
 */
package com.bp.sdkmini.push;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bp.sdkmini.BPMiniCommon;
import com.bp.sdkmini.autorun.BPMiniAppUtil;
import com.bp.sdkmini.util.BPMiniConstant;
import com.bp.sdkmini.util.BPMiniHttpUtil;
import com.bp.sdkmini.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 保持推送连接的服务：以 MAC 为客户端 id 连接 MQTT 服务器，订阅玩家的 uid 主题，
 * 每条消息交给 BPMiniHandlePushMsg 处理
 */
public class BPMiniPushService extends Service implements MqttCallback {

	private static final String TAG = "BPMiniPushService";

	private static final int KEEP_ALIVE = 60;// 秒

	private MqttClient mqttClient = null;
	private String mac = null;
	private NotificationManager notificationManager = null;
	private boolean connecting = false;
	private String topic = null;// 已订阅的 uid

	/**
	 * 聊天界面每 10 秒调用：连接断开时重新连接
	 */
	public static void actionPing(Context context) {
		context.startService(new Intent(context, BPMiniPushService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mac = BPMiniHttpUtil.getLocalMacAddress(this);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		connectIfNeeded();
		// START_STICKY asks the system to recreate the service after it is killed and to call
		// onStartCommand again, possibly with a null intent, which is unused here.
		return START_STICKY;
	}

	/** 未连接或 uid 已变时在后台线程连接、订阅 */
	private synchronized void connectIfNeeded() {
		// Returns early while a connect thread is still running, so repeated pings never run two
		// connects at once.
		if (connecting || (mqttClient != null && mqttClient.isConnected()
				&& BPMiniCommon.getUid(this).equals(topic))) {
			return;
		}
		// Set before the thread starts and cleared in finally, so a failed connect still lets the
		// next ping retry.
		connecting = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					connect();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					synchronized (BPMiniPushService.this) {
						connecting = false;
					}
				}
			}
		}).start();
	}

	private void connect() throws MqttException {
		// 玩家主题：postRoleInfo 存下的 uid
		String uid = BPMiniCommon.getUid(this);
		if (mqttClient == null) {
			// Created once per service instance with in-memory persistence, so no session state
			// outlives the process.
			mqttClient = new MqttClient(BPMiniConstant.BP_PATH_PUSH,
					mac.replace(":", ""), new MemoryPersistence());
			mqttClient.setCallback(this);
		}
		// While the client is still connected, only the subscription changes and the connection is
		// reused.
		if (mqttClient.isConnected()) {
			// 换了角色：退订旧 uid 的主题
			mqttClient.unsubscribe(topic);
		} else {
			MqttConnectOptions options = new MqttConnectOptions();
			// With a clean session the broker keeps no subscriptions across reconnects, which is
			// why subscribe runs after every connect.
			options.setCleanSession(true);
			options.setKeepAliveInterval(KEEP_ALIVE);
			mqttClient.connect(options);
		}
		// QoS 1 delivers each message at least once, so the same message can reach messageArrived
		// more than once.
		mqttClient.subscribe(uid, 1);
		topic = uid;
		Log.i(TAG, "connected " + BPMiniConstant.BP_PATH_PUSH + " topic=" + uid);
	}

	@Override
	public void connectionLost(Throwable cause) {
		// 由 actionPing 重新连接
		Log.w(TAG, "connection lost: " + cause);
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		try {
			// Any exception from the handler is caught here, so it does not propagate out of the
			// MQTT callback.
			new BPMiniHandlePushMsg(topic, message.getPayload(), message.getQos(),
					message.isRetained(), BPMiniAppUtil.isAppOnForeground(this),
					this, notificationManager, mac).handleMessage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		// 只订阅，不发布消息
	}

	@Override
	public void onDestroy() {
		// The field is cleared first, so a later connect in this instance would build a new
		// client. Disconnect and close run on their own thread because they can block on the
		// network.
		final MqttClient client = mqttClient;
		mqttClient = null;
		if (client != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (client.isConnected()) {
							client.disconnect();
						}
						client.close();
					} catch (MqttException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		super.onDestroy();
	}
}
