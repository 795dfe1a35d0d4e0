/*
 * Time helpers for the alarm code. One-shot alarms compare an epoch-second string with the current
 * clock, and repeating alarms compare an hour, minute and second with the local wall clock. A
 * validator reports out-of-range times with a toast.
 */
package com.bp.sdkmini.timing;

import android.content.Context;
import android.widget.Toast;

import java.util.Calendar;

public class BPMiniTimeUtil {

  /**
   * Upper bound, in seconds, of the window before a target time in which isTimeUp reports true.
   */
  private static int TIME_DIFFERENCE = 5;    //预留时间差
  
  /**
   * True only when the target is 1 to 4 seconds ahead: a target 3 seconds away returns true, and
   * one 5 or 0 seconds away returns false.
   */
  public static boolean isTimeUp(String time) {
    boolean isTimeUp = false;
    
    long timeDiffer = calculateTimeDiffer(time);
    if(timeDiffer > 0) {
      if(timeDiffer < TIME_DIFFERENCE){
        isTimeUp = true;
      }
    }
    return isTimeUp;
  }
  
  // 秒
  public static long calculateTimeDiffer(String time) {
    long differ = 0;
    if(isNotNull(time)){
      long systime = System.currentTimeMillis()/1000;
      long targetTime = Long.valueOf(time.trim());
      differ = targetTime - systime;
    }
    return differ;
  }
  
  /**
   * True only for a value that is non-null, not blank and not the word null in any letter case.
   */
  public static boolean isNotNull(String msg) {
    return msg == null || "".equals(msg.trim()) || "null".equalsIgnoreCase(msg) ? false : true;
  }

  public static String getNextDayInCurrentTime(String time) {
    String currentTime = null;
    if(isNotNull(time)){
      // Adds 86400 seconds to the parsed value; an unset time yields the current epoch second
      // instead.
      int currentTimeInt = Integer.valueOf(time) + getOneDaySeconds();
      currentTime = String.valueOf(currentTimeInt);
    }else{
      currentTime = String.valueOf(System.currentTimeMillis()/1000);
    }
    return currentTime;
  }
  
  // 获取一天的秒数
  private static int getOneDaySeconds(){
    return 24 * 60 * 60; 
  }
  
  /**
   * 将 时、分、秒组合成一个变量（可以用来表示秒更方便后期计算）
   * 
   * @param hour
   * @param minute
   * @param second
   * @return
   */
  public static String parseToSeconds(int hour, int minute, int second) {
      String time = "0";
      
      // Example: 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723.
      int timeSeconds = hour * 60 * 60 + minute*60 + second;
      
      time = String.valueOf(timeSeconds);
      
      return time;
  }
  
  /**
   * 时间验证
   * 
   * @param mContext
   * @param hour
   * @param minute
   * @param second
   */
  public static void validateTimeFormat(Context mContext, int hour, int minute, int second) {
    if(hour <0 || hour > 23 || minute < 0 || minute >59 || second <0 || second > 59) {
      Toast.makeText(mContext, "时间格式有误", Toast.LENGTH_SHORT).show();
    }
  }


  /**
   * Only the branch where both hour and minute equal the local clock can set true; the other
   * branches only assign false. Non-numeric parts make Integer.valueOf throw
   * NumberFormatException.
   */
  public static boolean isTimeUpForRepeat(String hour, String minute, String second) {
    boolean isTimeUp = false;
    int hourInt = Integer.valueOf(hour).intValue();
    int minuteInt = Integer.valueOf(minute).intValue();
    int secondInt = Integer.valueOf(second).intValue();
    
    Calendar mCal = Calendar.getInstance();
    mCal.setTimeInMillis(System.currentTimeMillis());
    
    // 24小时制，与 validateTimeFormat 的 0-23 一致
    int currentHour = mCal.get(Calendar.HOUR_OF_DAY);
    int currentMinute = mCal.get(Calendar.MINUTE);
    int currentSecond = mCal.get(Calendar.SECOND);
    
    // Fires at the target second or the one after it in the same hour and minute: one 2-second
    // poll period, so exactly one poll matches.
    if(hourInt == currentHour) {
      if(minuteInt == currentMinute) {
        int s = currentSecond - secondInt;
        if(s < 2 && s >= 0) {
          isTimeUp = true;
        }
      }
    } else {
      int h = hourInt - currentHour;
      if(h > 0) {
        if(minuteInt > 1) {
          isTimeUp = false;
        }
      } else if(h < 0) {
        isTimeUp = false;
      } else if(h > 0) {
        if(secondInt > 2) {
          isTimeUp = false; 
        }
      }
    }
    return isTimeUp;
  }
  
}
