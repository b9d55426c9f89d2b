/*
 * Holds bh, entId, mbbh, lx and mc as plain strings with unchecked setters. It extends no key
 * class, so bh and entId are its own fields.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbTempletctype {
    private String bh;
    private String entId;
    private String mbbh;
    private String lx;
    private String mc;

    public String getBh() { return bh; }
    public void setBh(String bh) { this.bh = bh; }
    public String getEntId() { return entId; }
    public void setEntId(String entId) { this.entId = entId; }
    public String getMbbh() { return mbbh; }
    public void setMbbh(String mbbh) { this.mbbh = mbbh; }
    public String getLx() { return lx; }
    public void setLx(String lx) { this.lx = lx; }
    public String getMc() { return mc; }
    public void setMc(String mc) { this.mc = mc; }
}
