/*
 * Polls the stored alarm table every two seconds and turns due alarms into a dialog or a
 * status-bar notification, then checks whether a stored app launch is due. A shared Timer thread
 * only posts DO_TASK to a main-looper Handler, so the database reads and all UI calls run on the
 * main thread. doAlarmThings reads every active alarm and posts SHOW_DIALOG or SHOW_NOTIFICATION
 * messages that carry the alarm DTO; those are handled after the current poll returns. One-shot
 * alarms are deleted once handled, while repeating ones stay and can match again later.
 */
package com.bp.sdkmini.timing;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.bp.sdkmini.autorun.BPMiniAppDBUtil;
import com.bp.sdkmini.autorun.BPMiniAppDTO;
import com.bp.sdkmini.autorun.BPMiniAppUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class BPMiniActionService extends Service {
  private BPMiniAlarmDBUtil alarmDBUtil = null;
  private BPMiniAppDBUtil appDBUtil = null;
  // Handler消息类型
  private final static int DO_TASK                = 0x00000001;
  private final static int SHOW_DIALOG            = 0x00000002;
  private final static int SHOW_NOTIFICATION      = 0x00000003;
  
  /**
   * Static, so every instance of the service schedules onto the same timer thread; onDestroy
   * cancels only that instance's task.
   */
  private static Timer timer = new Timer();
  /**
   * Bound to the main looper, so messages posted from the timer thread or from doAlarmThings are
   * all processed on the UI thread in order.
   */
  Handler handler = new Handler(Looper.getMainLooper()) {
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case DO_TASK:
            doAlarmThings();
            break;
          case SHOW_DIALOG:
            BPMiniAlarmDTO dto = (BPMiniAlarmDTO) msg.obj;
            BPMiniActionUtil.showDialogIntent(BPMiniActionService.this.getApplicationContext(), dto.getTitle(), dto.getContent());
            break;
          case SHOW_NOTIFICATION:
            BPMiniAlarmDTO notificationDto = (BPMiniAlarmDTO) msg.obj;
            BPMiniActionUtil.showNotification(BPMiniActionService.this.getApplicationContext(), notificationDto.getTitle(), notificationDto.getContent());        
            break;
        }
      }
  };

  /**
   * Calling this again while the service is running does not create a second instance, so
   * onCreate, and with it the schedule, runs once per instance.
   */
  public static void startAlarmService(Context ctx){
    // 启动定时服务
    Intent alarmService = new Intent(ctx, BPMiniActionService.class);
    ctx.startService(alarmService);
  }
  
  
  @Override
  public IBinder onBind(Intent arg0) {
    return null;
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
    // The first poll comes after 3 seconds and then one comes every 2 seconds; the windows in
    // BPMiniTimeUtil are sized against this 2-second period.
    timer.schedule(timerTask, 3000, 2000);
  }
  
  @Override
  public void onDestroy() {
    // 停止本实例的轮询，再次启动时onCreate重新安排
    timerTask.cancel();
    super.onDestroy();
  }
  
  /**
   * An instance field, so a service recreated after onDestroy gets a fresh task, because a
   * cancelled TimerTask cannot be scheduled again.
   */
  private TimerTask timerTask = new TimerTask() {
    @Override
    public void run() {
      handler.sendEmptyMessage(DO_TASK);
    }
  };
  
  private void doAlarmThings() {
    if(null == alarmDBUtil){
      alarmDBUtil = BPMiniAlarmDBUtil.getInstance(getApplicationContext());
    }
    ArrayList<BPMiniAlarmDTO> alarmList = alarmDBUtil.queryAlarms();
    
    int size = alarmList.size();
    for(int i=0;i<size;i++){
      BPMiniAlarmDTO dto = alarmList.get(i);
      
      String uuid        = dto.getUuid();
      String alarmTime   = dto.getTime();
      String hour        = dto.getHour();
      String minute      = dto.getMinute();
      String second      = dto.getSecond();
      
      String repeat      = dto.getRepeat();               // 循环提醒 或 一次性提醒
      String actionType  = dto.getActionType();           // 弹出对话框 或 发送通知栏消息
      
      // 只有在home界面才弹出对话框
      boolean isHome = BPMiniAppUtil.isHome(getApplicationContext());
        // A one-shot alarm fires when its epoch-second time is 1 to 4 seconds away. If that time
        // has already passed, it is shown as a notification and deleted. A time equal to now, or
        // one that isNotNull rejects, gives a difference of 0 and takes neither branch on this
        // poll.
        if(BPMiniActionType.DOING_SINGLE.equals(repeat)){
          // 一次性提醒
          if(BPMiniTimeUtil.isTimeUp(alarmTime)) {
            if(BPMiniActionType.SHOW_DIALOG.equals(actionType)){
              if(isHome){
                handler.obtainMessage(SHOW_DIALOG, dto).sendToTarget();
              }else{
                handler.obtainMessage(SHOW_NOTIFICATION, dto).sendToTarget();
              }
            }else if(BPMiniActionType.SHOW_NOTIFICATION.equals(actionType)){
              handler.obtainMessage(SHOW_NOTIFICATION, dto).sendToTarget();
            }
            // Deleted right after posting; the message still holds the DTO, so the later handler
            // call still has the title and content.
            alarmDBUtil.deleteAlarm(uuid);
            
          } else if(BPMiniTimeUtil.calculateTimeDiffer(alarmTime) < 0){
            handler.obtainMessage(SHOW_NOTIFICATION, dto).sendToTarget();
            alarmDBUtil.deleteAlarm(uuid);
          }
          
        } else if (BPMiniActionType.DOING_REPEAT.equals(repeat)) {
          // 循环提醒
          if(BPMiniTimeUtil.isTimeUpForRepeat(hour, minute, second)){
            // Repeating rows are never deleted here, so the same row can match again whenever the
            // clock returns to its hour, minute and second.
            if(BPMiniActionType.SHOW_DIALOG.equals(actionType)){
              if(isHome){
                handler.obtainMessage(SHOW_DIALOG, dto).sendToTarget();
              }else{
                handler.obtainMessage(SHOW_NOTIFICATION, dto).sendToTarget();
              }
            }else if(BPMiniActionType.SHOW_NOTIFICATION.equals(actionType)){
              handler.obtainMessage(SHOW_NOTIFICATION, dto).sendToTarget();
            }
          }
        }
    }
    
    autoRunApps();
  }

  /**
   * Handles one stored app record. Once its time is 1 to 4 seconds away, the app is opened only if
   * the home screen is showing and this app is not in the foreground. The record is deleted either
   * way.
   */
  private void autoRunApps (){
    if(null == appDBUtil){
      appDBUtil = BPMiniAppDBUtil.getInstance(getApplicationContext());
    }
    BPMiniAppDTO appDTO = appDBUtil.query();
    if(appDTO != null){
      String appTime = appDTO.getTime();
      if(BPMiniTimeUtil.isTimeUp(appTime)){
        boolean isHome = BPMiniAppUtil.isHome(getApplicationContext());
        boolean isOnForeground = BPMiniAppUtil.isAppOnForeground(getApplicationContext());
        // 只有在应用到HOME或者桌面时才弹下一个APP
        if(isHome) {
          if(!isOnForeground){
            BPMiniAppUtil.BPOpenApp(getApplicationContext());
          }
        }
        appDBUtil.delete();
      }
    }
  }
  
}
