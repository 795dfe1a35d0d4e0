/*
 * Holds one reminder row as plain strings with no parsing or validation, so numeric columns such
 * as time, hour, minute and second keep whatever text was stored, and callers must parse them.
 * Every column except status has both a getter and a setter; status can only be set. Fields stay
 * null until they are set.
 */
package com.bp.sdkmini.timing;

/**
 * alarminfo 表的一行
 */
public class BPMiniAlarmDTO {

	private String uuid;
	private String title;
	private String content;
	private String time;// 延时提醒的时间（秒），循环提醒为 "0"
	private String hour;
	private String minute;
	private String second;
	private String repeat;
	private String actionType;
	private String status;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getRepeat() {
		return repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
