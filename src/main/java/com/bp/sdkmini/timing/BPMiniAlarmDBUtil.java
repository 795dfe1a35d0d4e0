/*
 * Stores alarms as rows of the alarminfo table and gives the service and the scheduling helpers
 * one shared accessor. One-shot rows carry an absolute epoch-second time with hour, minute and
 * second set to "0", and repeating rows carry a time of day with time set to "0". The status
 * column marks a row active ("0") or inactive ("1"), and queryAlarms returns only active rows.
 * Rows are found by uuid for deletion, updates and the duplicate check.
 */
package com.bp.sdkmini.timing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bp.sdkmini.db.BPMiniDBUtil;

import java.util.ArrayList;

public class BPMiniAlarmDBUtil {
  /**
   * Static and reassigned by the constructor; getInstance recreates it if it is null while the
   * singleton already exists.
   */
  private static BPMiniDBUtil     bpMiniDBUtil = null;
  private static BPMiniAlarmDBUtil  alarmDBUtil = null;
  private static String ALARM_YES = "0";
  private static String ALARM_NO = "1";
  
  private BPMiniAlarmDBUtil (Context mContext){
    bpMiniDBUtil = new BPMiniDBUtil(mContext);
  }
  
  /**
   * 获取单例对象
   * 
   * @param mContext
   * @return
   */
  public static BPMiniAlarmDBUtil getInstance(Context mContext) {
    // The database helper is built with the context from the first call; later contexts are
    // ignored unless the helper is null.
    if (null == alarmDBUtil){
      alarmDBUtil = new BPMiniAlarmDBUtil(mContext);
    }
    if(null == bpMiniDBUtil) {
      bpMiniDBUtil = new BPMiniDBUtil(mContext);
    }
    return alarmDBUtil;
  }

  private void addAlarm(String uuid, String title, String content, String time, String hour, String minute, String second, String repeat, String actionType){
    ContentValues cv = new ContentValues();
    cv.put("uuid", uuid);
    cv.put("title", title);
    cv.put("content", content);
    cv.put("time", time);
    cv.put("hour", hour);
    cv.put("minute", minute);
    cv.put("second", second);
    cv.put("repeat", repeat);
    cv.put("actiontype", actionType);
    // Every new row starts active, so queryAlarms picks it up on the service's next poll.
    cv.put("status", ALARM_YES);
    bpMiniDBUtil.getSqLiteDatabase().insert("alarminfo", null, cv);
  }
  
  // 循环闹铃
  private void addRepeatAlarm(String uuid, String title, String content, String hour, String minute, String second, String repeat, String actionType){
    // 时间：默认为0，表示为循环性的闹铃
    String time = "0";
    addAlarm(uuid, title, content, time, hour, minute, second, repeat, actionType);
  }
  // 延时闹铃
  private void addDelayedAlarm(String uuid, String title, String content, String time, String repeat, String actionType){
    // 延时性的闹铃 
    String hour = "0", minute = "0", second = "0";
    addAlarm(uuid, title, content, time, hour, minute, second, repeat, actionType);
  }
  
  public void deleteAlarm(String uuid) {
    bpMiniDBUtil.getSqLiteDatabase().delete("alarminfo", "uuid = ? ", new String[] { uuid });
  }
  
  /**
   * Reactivates a row with a new time; for a uuid that has no row, nothing changes.
   */
  public void updateAlarm(String uuid, String time){
    ContentValues cv =new ContentValues();
    cv.put("uuid", uuid);
    cv.put("time", time);
    cv.put("status", ALARM_YES);
    bpMiniDBUtil.getSqLiteDatabase().update("alarminfo", cv, "uuid = ? ", new String[] { uuid });
  }
  
  public void updateAlarm(String uuid, String time, String status, String repeat){
    ContentValues cv =new ContentValues();
    cv.put("uuid", uuid);
    cv.put("time", time);
    cv.put("repeat", repeat);
    cv.put("status", status);
    bpMiniDBUtil.getSqLiteDatabase().update("alarminfo", cv, "uuid = ? ", new String[] { uuid });
  }
  
  /**
   * Marks the row inactive: queryAlarms stops returning it, but the row stays in the table and
   * still counts for isStored.
   */
  public void updateAlarm(String uuid){
    ContentValues cv =new ContentValues();
    cv.put("uuid", uuid);
    cv.put("status", ALARM_NO);
    bpMiniDBUtil.getSqLiteDatabase().update("alarminfo", cv, "uuid = ? ", new String[] { uuid });
  }
  
  /**
   * Returns a new list, empty when no row is active; status is set from the filter value rather
   * than read from the cursor.
   */
  public ArrayList<BPMiniAlarmDTO> queryAlarms(){
    ArrayList<BPMiniAlarmDTO> alarmList = new ArrayList<BPMiniAlarmDTO>();
    Cursor cursor = bpMiniDBUtil.getSqLiteDatabase().query("alarminfo", null, "status = ? ", new String[] { ALARM_YES }, null, null, null);
    while(cursor.moveToNext()) {
      String uuid        = cursor.getString(cursor.getColumnIndex("uuid"));
      String title       = cursor.getString(cursor.getColumnIndex("title"));
      String content     = cursor.getString(cursor.getColumnIndex("content"));
      String time        = cursor.getString(cursor.getColumnIndex("time"));
      String hour        = cursor.getString(cursor.getColumnIndex("hour"));
      String minute      = cursor.getString(cursor.getColumnIndex("minute"));
      String second      = cursor.getString(cursor.getColumnIndex("second"));
      String repeat      = cursor.getString(cursor.getColumnIndex("repeat"));
      String actionType  = cursor.getString(cursor.getColumnIndex("actiontype"));
      
      BPMiniAlarmDTO  dto = new BPMiniAlarmDTO();
      dto.setUuid(uuid);
      dto.setTitle(title);
      dto.setContent(content);
      dto.setTime(time);
      dto.setHour(hour);
      dto.setMinute(minute);
      dto.setSecond(second);
      dto.setRepeat(repeat);
      dto.setActionType(actionType);
      dto.setStatus(ALARM_YES);
      
      alarmList.add(dto);
    }
    if(cursor != null) {
      cursor.close();
    }
    return alarmList;
  }
  
  /**
   * True if any row has this uuid, whether active or not.
   */
  private boolean isStored(String uuid) {
    boolean stored = false;
    Cursor cursor = bpMiniDBUtil.getSqLiteDatabase().query("alarminfo", null, "uuid = ? ", new String[] { uuid }, null, null, null);
    if(cursor.moveToNext()) {
      stored = true;
    }
    if(null != cursor) {
      cursor.close(); 
    }
    return stored;
  }
  
  /**
   * 停止闹铃,或是删除下个循环提醒
   * @param uuid
   */
  public void stopAlarm(String uuid) {
    if(isStored(uuid)) {
      deleteAlarm(uuid);
    }
  }
  
  /**
   * 延时性的闹铃
   * @param uuid
   * @param title
   * @param content
   * @param time
   */
  public void setDelayedAlarm(String uuid, String title, String content, String time, String repeat, String actionType) {
    // Always inserts a new row, so callers supply a fresh uuid each time.
    addDelayedAlarm(uuid, title, content, time, repeat, actionType);
  }
  
  /**
   * 循环性的闹铃
   * @param uuid
   * @param title
   * @param content
   */
  public void setRepeatAlarm(String uuid, String title, String content, String hour, String minute, String second, String repeat, String actionType) {
    // If a row with this uuid already exists, active or inactive, the call does nothing, and that
    // row keeps its old time and action.
    if(!isStored(uuid)) {
      addRepeatAlarm(uuid, title, content, hour, minute, second, repeat, actionType);
    }
  }
}
