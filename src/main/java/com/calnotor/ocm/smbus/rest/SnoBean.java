/*
 * Issues numbers by incrementing an AtomicLong seeded from the current time formatted with rule,
 * and reseeds it on the first value() call of each new yyyyMMdd day. For example, a seed of 100
 * makes value() return 101, then 102.
 */
package com.calnotor.ocm.smbus.rest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

class SnoBean {
    private volatile String prevDate; // 发号器的当前日期
    private volatile AtomicLong curVal = new AtomicLong(0);
    SimpleDateFormat rule = null; // 发号规则

    public SnoBean(SimpleDateFormat rule) {
        this.rule = rule;

        // 初始化发号器
        Date d = new Date();
        // rule must format to digits only, because Long.valueOf otherwise throws
        // NumberFormatException.
        long cid = Long.valueOf(this.rule.format(d));
        curVal = new AtomicLong(cid);

        // 更新日期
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
     * 返回新值，当日期变动锁定后重新初始化发号器
     * 确保同一天的号码唯一
     */
    public long value() {
        // 解决跨天的问题
        SimpleDateFormat sdf0 = new SimpleDateFormat("yyyyMMdd");
        Date d = new Date();
        String cdate = sdf0.format(d);
        // Double-checked under the lock so that only one thread reseeds per day change; later
        // callers see the updated prevDate and skip.
        if (!cdate.equals(prevDate)) {
            synchronized (this) {
                // 再检查一次
                Date d0 = new Date();
                cdate = sdf0.format(d0);
                if (!cdate.equals(prevDate)) {
                    long cid = Long.valueOf(this.rule.format(d0));
                    curVal = new AtomicLong(cid);

                    // 更新日期
                    prevDate = cdate;
                }
            }
        }
        return curVal.incrementAndGet();
    }
}
