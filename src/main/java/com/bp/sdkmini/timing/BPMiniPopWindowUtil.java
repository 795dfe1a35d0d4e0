/*
 * Entry points for scheduling a dialog or notification alarm. Repeating variants take a
 * caller-chosen uuid and a time of day. Delayed variants take a delay and show the alarm at once
 * when it is zero; otherwise they store a one-shot row whose time is now plus the delay in epoch
 * seconds, under a newly generated uuid.
 */
package com.bp.sdkmini.timing;

import android.content.Context;

public class BPMiniPopWindowUtil {
  
  public static void BPShowDialogRepeat(Context ctx, String uuid, String title, String content, int hour, int minute, int second) {
    // 时间格式验证，若有误，弹出提示
    BPMiniTimeUtil.validateTimeFormat(ctx, hour, minute, second);
    // The caller's uuid lets the same repeat be registered again without duplicates and removed
    // later with stopAlarm.
    BPMiniAlarmDBUtil.getInstance(ctx).setRepeatAlarm(uuid, 
                                                  title, 
                                                  content, 
                                                  String.valueOf(hour), 
                                                  String.valueOf(minute), 
                                                  String.valueOf(second), 
                                                  BPMiniActionType.DOING_REPEAT,
                                                  BPMiniActionType.SHOW_DIALOG);
  }
  
  /**
   * 延时触发显示对话框
   * 
   * @param ctx       上下文
   * @param title     标题
   * @param content   内容
   * @param time      秒 
   */
  public static void BPShowDialogDelayed(Context ctx, String title, String content, long time) {
    // A zero delay skips storage and shows the dialog now.
    if (0 == time) {
      BPMiniActionUtil.showDialogIntent(ctx, title, content);
    } else {
      String uuid = BPMiniUUID.getUUID();
      // 当前时间 ＋ 延时秒数
      time +=  System.currentTimeMillis()/1000;
      BPMiniAlarmDBUtil.getInstance(ctx).setDelayedAlarm(uuid, title, content, String.valueOf(time), BPMiniActionType.DOING_SINGLE, BPMiniActionType.SHOW_DIALOG);
    }
  }
  
  /**
   * 延时触发显示对话框
   * 
   * @param ctx       上下文
   * @param title     标题
   * @param content   内容
   * @param hour      延时小时数
   * @param minute    延时分钟数
   * @param second    延时秒数
   */
  public static void BPShowDialogDelayed(Context ctx, String title, String content, int hour, int minute, int second) {
    if (hour == 0 && minute == 0 && second == 0) {
      BPMiniActionUtil.showDialogIntent(ctx, title, content);
    } else {
      String uuid = BPMiniUUID.getUUID();
      // Example: 0 h, 1 min, 30 s gives "90", so the row time is now plus 90 seconds, the same as
      // the single-delay overload with 90.
      String time = BPMiniTimeUtil.parseToSeconds(hour, minute, second);
      // 当前时间 ＋ 延时秒数
      long alarmTime =  System.currentTimeMillis()/1000 + Long.valueOf(time);
      BPMiniAlarmDBUtil.getInstance(ctx).setDelayedAlarm(uuid, title, content, String.valueOf(alarmTime), BPMiniActionType.DOING_SINGLE, BPMiniActionType.SHOW_DIALOG);
    }
  }
  
  /**
   * Same as BPShowDialogRepeat but stored with the notification action, so it shows as a
   * notification whether or not the home screen is up.
   */
  public static void BPShowNotificationRepeat(Context ctx, String uuid, String title, String content, int hour, int minute, int second) {
    
    // 时间格式验证，若有误，弹出提示
    BPMiniTimeUtil.validateTimeFormat(ctx, hour, minute, second);
    BPMiniAlarmDBUtil.getInstance(ctx).setRepeatAlarm(uuid, 
                                                  title, 
                                                  content, 
                                                  String.valueOf(hour), 
                                                  String.valueOf(minute), 
                                                  String.valueOf(second), 
                                                  BPMiniActionType.DOING_REPEAT,
                                                  BPMiniActionType.SHOW_NOTIFICATION);
  }
  
  /**
   * 延时触发显示通知栏消息
   * 
   * @param ctx       上下文
   * @param title     标题
   * @param content   内容
   * @param time      秒 
   */
  public static void BPShowNotificationDelayed(Context ctx, String title, String content, long time) {
    // A zero delay posts the notification immediately and stores no row.
    if (0 == time) {
      BPMiniActionUtil.showNotification(ctx, title, content);
    } else {
      String uuid = BPMiniUUID.getUUID();
      // 当前时间 ＋ 延时秒数
      time +=  System.currentTimeMillis()/1000;
      BPMiniAlarmDBUtil.getInstance(ctx).setDelayedAlarm(uuid, title, content, String.valueOf(time), BPMiniActionType.DOING_SINGLE, BPMiniActionType.SHOW_NOTIFICATION);
    }
  }
  
  /**
   * 延时触发显示通知栏消息
   * 
   * @param ctx       上下文
   * @param title     标题
   * @param content   内容
   * @param hour      延时小时数
   * @param minute    延时分钟数
   * @param second    延时秒数
   */
  public static void BPShowNotificationDelayed(Context ctx, String title, String content, int hour, int minute, int second) {
    if (hour == 0 && minute == 0 && second == 0) {
      BPMiniActionUtil.showNotification(ctx, title, content);
    } else {
      String uuid = BPMiniUUID.getUUID();
      // Same conversion as the dialog variant; all three parts being zero takes the immediate path
      // instead.
      String time = BPMiniTimeUtil.parseToSeconds(hour, minute, second);
      // 当前时间 ＋ 延时秒数
      long alarmTime =  System.currentTimeMillis()/1000 + Long.valueOf(time);
      BPMiniAlarmDBUtil.getInstance(ctx).setDelayedAlarm(uuid, title, content, String.valueOf(alarmTime), BPMiniActionType.DOING_SINGLE, BPMiniActionType.SHOW_NOTIFICATION);
    }
  }
  
}
