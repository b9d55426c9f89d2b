/*
 * Hands out increasing long numbers, seeded from the current time formatted by the given rule. It
 * reseeds whenever the calendar day changes.
 */
package com.calnotor.ocm.proxy.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/*
 * 单号生成器
 */
class UUIDBean {

	private volatile String prevDate;
	private volatile AtomicLong curVal = new AtomicLong(0);
	SimpleDateFormat rule = null;

	public UUIDBean(SimpleDateFormat rule) {
		this.rule = rule;

		Date d = new Date();

		// The rule's output must be all digits and fit in a long.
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

	/**
	 * The day is checked without a lock and then rechecked under it, so one thread reseeds per new
	 * day. Calls return seed+1, seed+2, and so on.
	 */
	public long value() {
		SimpleDateFormat sdf0 = new SimpleDateFormat("yyyyMMdd");
		Date d = new Date();
		String cdate = sdf0.format(d);
		if (!cdate.equals(prevDate)) {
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
