/*
 * Hands out rising long values seeded from the current time, formatted by the given pattern.
 * value() increments a shared AtomicLong. When the yyyyMMdd day text changes, it reseeds the
 * counter from the pattern. The pattern must format to digits that fit a long, or Long.valueOf
 * throws NumberFormatException.
 */
package com.calnotor.ocm.smbus.comm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

class UUIDBean {

	private String prevDate;
	private AtomicLong curVal = new AtomicLong(0);
	SimpleDateFormat rule = null;

	public UUIDBean(SimpleDateFormat rule) {

		this.rule = rule;

		Date d = new Date();

		// The seed is the formatted time read as a number, and the first value() returns the seed
		// plus one.
		long cid = Long.valueOf(this.rule.format(d));

		curVal = new AtomicLong(cid);

		SimpleDateFormat sdf0 = new SimpleDateFormat("yyyyMMdd");

		prevDate = sdf0.format(d);
	}

	public String getPrevDate() {
		return prevDate;
	}

	public void setPrevDate(String prevDate) {
		this.prevDate = prevDate;
	}

	public AtomicLong getCurVal() {
		return curVal;
	}

	public long value() {

		SimpleDateFormat sdf0 = new SimpleDateFormat("yyyyMMdd");

		Date d = new Date();

		String cdate = sdf0.format(d);

		// 日期变化时按新日期重置计数起点
		if (!cdate.equals(prevDate)) {
			// Only the first thread to see the new day reseeds. Inside the lock the day is read
			// again and compared, so a thread that waited here does not reset the counter a second
			// time.
			synchronized (this) {
				Date d0 = new Date();
				cdate = sdf0.format(d0);
				if (!cdate.equals(prevDate)) {
					long cid = Long.valueOf(rule.format(d0));
					curVal = new AtomicLong(cid);
					prevDate = cdate;
				}
			}
		}

		return curVal.incrementAndGet();
	}
}
