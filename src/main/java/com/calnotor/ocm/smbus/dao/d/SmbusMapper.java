/*
 * Mapper with one query that returns a Date for a given type string.
 */
package com.calnotor.ocm.smbus.dao.d;

import java.util.Date;

public interface SmbusMapper {

	/**
	 * 获取当前日期
	 */
	public Date sysdate(final String type);

}
