package com.calnotor.ocm.common.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/** The date moved by the given number of days. */
	public static Date addDays(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, days);
		return c.getTime();
	}
}
