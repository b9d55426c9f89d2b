/*
 * Adds mc and two name-and-Date pairs, tjr with tjsj and xgr with xgsj, to the flbm and entId key
 * inherited from SmbTempletclsKey. Setters store values unchecked.
 */
package com.calnotor.ocm.smbus.entity.n;

import java.util.Date;

public class SmbTempletcls extends SmbTempletclsKey {
    private String mc;
    private String tjr;
    /**
     * The Date is held by reference, so mutating the Date passed in also changes this field.
     */
    private Date tjsj;
    private String xgr;
    private Date xgsj;

    public String getMc() { return mc; }
    public void setMc(String mc) { this.mc = mc; }
    public String getTjr() { return tjr; }
    public void setTjr(String tjr) { this.tjr = tjr; }
    public Date getTjsj() { return tjsj; }
    public void setTjsj(Date tjsj) { this.tjsj = tjsj; }
    public String getXgr() { return xgr; }
    public void setXgr(String xgr) { this.xgr = xgr; }
    public Date getXgsj() { return xgsj; }
    public void setXgsj(Date xgsj) { this.xgsj = xgsj; }
}
