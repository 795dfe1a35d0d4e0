/*
 * Returns a new random UUID string on each call, 36 characters including hyphens.
 */
package com.bp.sdkmini.timing;

import java.util.UUID;

public class BPMiniUUID {

	/** 提醒、自动启动记录的唯一标识 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}
