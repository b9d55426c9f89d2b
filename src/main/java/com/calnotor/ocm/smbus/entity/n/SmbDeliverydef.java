/*
 * Full row for the record keyed by entId and tdbh, adding twelve fields to SmbDeliverydefKey: six
 * java.util.Date values and six strings, all with plain accessors and no checks.
 */
package com.calnotor.ocm.smbus.entity.n;

import java.util.Date;

public class SmbDeliverydef extends SmbDeliverydefKey {
    /**
     * mbbh is the one non-key column that SmbDeliverydefCriteria can filter on.
     */
    private String mbbh;
    private String tdfs;
    /**
     * Dates are stored and returned by reference, so changing a Date got from a getter also
     * changes this record.
     */
    private Date tdksrq;
    private Date tdjsrq;
    private Date tdkssj;
    private String zt;
    private String tjr;
    private Date tjsj;
    private String xgr;
    private Date xgsj;
    private String shr;
    private Date shsj;

    public String getMbbh() { return mbbh; }
    public void setMbbh(String mbbh) { this.mbbh = mbbh; }
    public String getTdfs() { return tdfs; }
    public void setTdfs(String tdfs) { this.tdfs = tdfs; }
    public Date getTdksrq() { return tdksrq; }
    public void setTdksrq(Date tdksrq) { this.tdksrq = tdksrq; }
    public Date getTdjsrq() { return tdjsrq; }
    public void setTdjsrq(Date tdjsrq) { this.tdjsrq = tdjsrq; }
    public Date getTdkssj() { return tdkssj; }
    public void setTdkssj(Date tdkssj) { this.tdkssj = tdkssj; }
    public String getZt() { return zt; }
    public void setZt(String zt) { this.zt = zt; }
    public String getTjr() { return tjr; }
    public void setTjr(String tjr) { this.tjr = tjr; }
    public Date getTjsj() { return tjsj; }
    public void setTjsj(Date tjsj) { this.tjsj = tjsj; }
    public String getXgr() { return xgr; }
    public void setXgr(String xgr) { this.xgr = xgr; }
    public Date getXgsj() { return xgsj; }
    public void setXgsj(Date xgsj) { this.xgsj = xgsj; }
    public String getShr() { return shr; }
    public void setShr(String shr) { this.shr = shr; }
    public Date getShsj() { return shsj; }
    public void setShsj(Date shsj) { this.shsj = shsj; }
}
