/*
 * Holds bh, entId, flbm and zdbm as plain strings with unchecked setters. It extends no key class,
 * so every field is declared here.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbTempletkeys {
    private String bh;
    private String entId;
    private String flbm;
    private String zdbm;

    public String getBh() { return bh; }
    public void setBh(String bh) { this.bh = bh; }
    public String getEntId() { return entId; }
    public void setEntId(String entId) { this.entId = entId; }
    public String getFlbm() { return flbm; }
    public void setFlbm(String flbm) { this.flbm = flbm; }
    public String getZdbm() { return zdbm; }
    public void setZdbm(String zdbm) { this.zdbm = zdbm; }
}
