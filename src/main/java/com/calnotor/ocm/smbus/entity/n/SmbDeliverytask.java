/*
 * Row bean adding tdbh, three Date fields and zt to the inherited entId and rwbh key; the Dates
 * are kept and returned by reference, not copied.
 */
package com.calnotor.ocm.smbus.entity.n;

import java.util.Date;

public class SmbDeliverytask extends SmbDeliverytaskKey {
    private String tdbh;
    private Date ksrq;
    private Date jsrq;
    private Date kssj;
    private String zt;

    public String getTdbh() { return tdbh; }
    public void setTdbh(String tdbh) { this.tdbh = tdbh; }
    public Date getKsrq() { return ksrq; }
    public void setKsrq(Date ksrq) { this.ksrq = ksrq; }
    public Date getJsrq() { return jsrq; }
    public void setJsrq(Date jsrq) { this.jsrq = jsrq; }
    public Date getKssj() { return kssj; }
    public void setKssj(Date kssj) { this.kssj = kssj; }
    public String getZt() { return zt; }
    public void setZt(String zt) { this.zt = zt; }
}
