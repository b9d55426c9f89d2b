/*
 * Passes null to UUID.getIds and returns its result unchanged.
 */
package com.calnotor.ocm.proxy.comm;

import com.calnotor.ocm.proxy.service.UUID;

/**
 * @description 有序编号生成
 * 
 */
public class UUIDUtils {

	/**
	 * 按时间递增的唯一编号(本机标识取自calnotor.uuid.conf或本机地址)
	 */
	public static String getUUIDInOrderId() {
		return UUID.getIds(null);
	}
}
