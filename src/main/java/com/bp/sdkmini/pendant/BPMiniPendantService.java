/*
 * Shows a floating pendant window over other apps, but only while a home-screen app is in the
 * foreground. onCreate collects the launcher package names, registers a receiver for the two home
 * actions, builds the overlay window parameters and view, and then starts a polling thread. Every
 * 200 ms the thread compares the top task's package with the launcher list. It sends
 * ACTION_HOME_DISPLAY or ACTION_HOME_HIDDEN only when that result changes, and the receiver then
 * shows or removes the view. mHomePackages must be filled before initPendantParams and
 * HomeDetector run, because both call checkIsHome.
 */
package com.bp.sdkmini.pendant;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.bp.sdkmini.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BPMiniPendantService extends Service 
{
	/**
	 * 挂件显示在Home的action
	 */
	public static final String ACTION_HOME_DISPLAY = "com.bpmini.floating.ACTION_HOME_DIAPLY";
	/**
	 * 挂件隐藏时的action
	 */
	public static final String ACTION_HOME_HIDDEN = "com.bpmini.floating.ACTION_HOME_HIDDEN";
	
	private Context mContext;
	
	/**
	 * Home Activity的包名
	 */
	private ArrayList<String> mHomePackages;
	/**
	 * 用来Receiver上面两个Action的
	 */
	private BroadcastReceiver mHomeReceiver;
	/**
	 * 监测运行状态的线程
	 */
	private HomeDetector mDetectionThread;
	/**
	 * WindowManager
	 */
	private WindowManager mWindowManager;
	/**
	 * 挂件显示需要的参数
	 */
	private LayoutParams mParams;
	/**
	 * 挂件实体
	 */
	private BPMiniHomePendantView mPendantView;
	
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		// Must be set before getHomeActivities, which reads the package manager through mContext;
		// the inner classes also send their broadcasts through it.
		mContext = this;
		
		// 获取Home Activity对应的包名
		mHomePackages = getHomeActivities();
		
		// 监听Home的变化
		mHomeReceiver = new HomeReceiver(); 
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_HOME_DISPLAY);
		filter.addAction(ACTION_HOME_HIDDEN);
		// Registered before initPendantParams, because that method may send ACTION_HOME_DISPLAY
		// straight away and the receiver has to be listening for it.
		registerReceiver(mHomeReceiver, filter);
		
		// 初始化Params
		initPendantParams();
		
		// 开始检测线程
		mDetectionThread = new HomeDetector();
		// The detector's constructor records the current state, so its loop only reports later
		// changes; the starting state is handled by the broadcast in initPendantParams.
		mDetectionThread.start();	
		
		Log.i("111", "PendantService onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.i("111", "PendantService onStartCommand");
		
		// START_STICKY lets the system recreate the service after it is killed; onCreate then
		// rebuilds the receiver, view and thread.
		return START_STICKY;		
	}

	private void initPendantParams()
	{
		mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		mParams = new LayoutParams();
		
		mParams.type = LayoutParams.TYPE_PHONE;    //这里Window的类型
		mParams.format = PixelFormat.RGBA_8888;    //生成的Bitmap
		mParams.gravity = Gravity.LEFT|Gravity.TOP;//调整悬浮窗口至左上角
		// NOT_TOUCH_MODAL passes touches outside the pendant to the windows behind it, and
		// NOT_FOCUSABLE keeps key input with the foreground app.
		mParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL|LayoutParams.FLAG_NOT_FOCUSABLE;
		
		mParams.width = BPMiniHomePendantPrefUtil.getInstance(mContext).getPendantWidth();
		mParams.height = BPMiniHomePendantPrefUtil.getInstance(mContext).getPendantHeight();
		
		// With LEFT|TOP gravity these are pixel offsets from the top-left corner, so the pendant
		// starts 150 px right of it and 150 px below it.
		mParams.x = 150;
		mParams.y = 150;
		
		mPendantView = new BPMiniHomePendantView(mContext);
		mPendantView.init(mWindowManager, mParams, 70);
		
		// The detector reports only transitions, so if the launcher is already in front at start,
		// this broadcast is the one that first shows the pendant.
		if (checkIsHome()) 
		{
			sendBroadcast(new Intent(ACTION_HOME_DISPLAY));
		}
	}
	
	@Override
	public void onDestroy() 
	{
		// The loop checks the flag once per pass, so it exits after at most one more 200 ms sleep.
		mDetectionThread.stopTask();
		mDetectionThread = null;
		
		// Unregistered before the view is removed, so no later home broadcast can show it again.
		unregisterReceiver(mHomeReceiver);
		// 移除仍在显示的挂件
		mPendantView.remove();
		super.onDestroy();
	}

	/**
	 * 监听Home的动作的广播Receiver，收到后显示或移除挂件
	 */
	class HomeReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{	
			String action = intent.getAction();
			if (ACTION_HOME_DISPLAY.equals(action)) 
			{
				Log.i("111", "onReceive: ishome");
				mPendantView.show();
			} 
			else if (ACTION_HOME_HIDDEN.equals(action)) 
			{
				Log.i("111", "onReceive: not home");
				mPendantView.remove();			
			}			
		}
	}
	
	/**	 
	 * 
	 * 隔一段时间就会一次Home的状态，如果最新的状态变化了，就发出一个通知Broadcast
	 */
	class HomeDetector extends Thread 
	{
		/**
		 * volatile so that the flag written by stopTask on the main thread is seen by this thread.
		 */
		private volatile boolean stop = false;
		/**
		 * Set in the constructor on the creating thread and afterwards read and written only
		 * inside run.
		 */
		private boolean lastIsHome = false;
		public HomeDetector() 
		{
			lastIsHome = checkIsHome();
		}
		public void stopTask()
		{
			stop = true;
		}

		public void run() 
		{
			while (!stop) 
			{
				boolean curIsHome = checkIsHome();
				// Only a transition broadcasts: leaving the launcher for a game turns true into
				// false and sends one ACTION_HOME_HIDDEN, and staying in the game sends nothing
				// more.
				if(checkIsHome() != lastIsHome)
				{
					sendBroadcast(curIsHome);
					lastIsHome = curIsHome;
				}				
				
				try 
				{
					Thread.sleep(200);
				} 
				catch (InterruptedException e)
				{
					// An interrupt is only logged; the loop keeps going until stopTask sets the
					// flag.
					e.printStackTrace();
				}
			}
		}

		private void sendBroadcast(boolean isHome) 
		{
			if (isHome)
			{
				mContext.sendBroadcast(new Intent(ACTION_HOME_DISPLAY));
			}
			else
			{
				mContext.sendBroadcast(new Intent(ACTION_HOME_HIDDEN));
			}			
		}
	}
	
	// 检测前台的runningtask，看顶部的是不是home就行
	private boolean checkIsHome()
	{
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Index 0 of the running-task list is the most recently active task, whose top activity's
		// package is then checked.
		String topPackageName = activityManager.getRunningTasks(Integer.MAX_VALUE)
				.get(0).topActivity.getPackageName();
		
		// If no launcher was resolved, the list is empty and this is always false, so the pendant
		// is never shown.
		return mHomePackages.contains(topPackageName);
	}
	
	// 获取Home对应的ResolveInfo，其中就包括package_name
	private ArrayList<String> getHomeActivities() 
	{
		ArrayList<String> packages = new ArrayList<String>();
		PackageManager pm = mContext.getPackageManager();
        
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// MATCH_DEFAULT_ONLY keeps only home activities that also accept CATEGORY_DEFAULT; with
		// several launchers installed, each one's package is added.
		List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		
		int len = resolveInfo.size();
		for(int i = 0; i < len; i++)
		{
			ResolveInfo info = resolveInfo.get(i);
			packages.add(info.activityInfo.packageName);
		}
		
		return packages;
	}

}
