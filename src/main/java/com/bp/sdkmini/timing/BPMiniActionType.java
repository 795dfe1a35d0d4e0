/*
 * Holds the string codes that are stored in the alarm table's repeat and actiontype columns and
 * compared against when alarms fire.
 */
package com.bp.sdkmini.timing;

public class BPMiniActionType {
  
  //循环提醒
  public final static String DOING_REPEAT                     = "doingRepeat";
  //一次性提醒
  public final static String DOING_SINGLE                     = "doingSingle";
  //弹出对话框
  public final static String SHOW_DIALOG                      = "showDialog";
  //发送通知栏消息
  public final static String SHOW_NOTIFICATION                = "showNotification";

}
