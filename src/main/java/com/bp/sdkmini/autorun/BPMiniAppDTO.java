/*
 * Holds one launch record as three strings; only the time can be read back through this class,
 * while uuid and status can only be set.
 */
package com.bp.sdkmini.autorun;

/**
 * appinfo 表的一行：uuid、启动时间（秒）、状态
 */
public class BPMiniAppDTO {

	private String uuid;
	private String time;
	private String status;

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
