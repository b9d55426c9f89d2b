/*
 * Holds bh, entId, mbbh, gjz, cz and zdbm as strings and sx as a BigDecimal, with plain getters
 * and setters. It extends no key class, so bh and entId are declared here directly.
 */
package com.calnotor.ocm.smbus.entity.n;

import java.math.BigDecimal;

public class SmbTemplet2keys {
    private String bh;
    private String entId;
    private String mbbh;
    private String gjz;
    private String cz;
    private String zdbm;
    /**
     * Compare sx values with compareTo, because equals treats 2 and 2.0 as different. The field is
     * null until set.
     */
    private BigDecimal sx;

    public String getBh() { return bh; }
    public void setBh(String bh) { this.bh = bh; }
    public String getEntId() { return entId; }
    public void setEntId(String entId) { this.entId = entId; }
    public String getMbbh() { return mbbh; }
    public void setMbbh(String mbbh) { this.mbbh = mbbh; }
    public String getGjz() { return gjz; }
    public void setGjz(String gjz) { this.gjz = gjz; }
    public String getCz() { return cz; }
    public void setCz(String cz) { this.cz = cz; }
    public String getZdbm() { return zdbm; }
    public void setZdbm(String zdbm) { this.zdbm = zdbm; }
    public BigDecimal getSx() { return sx; }
    public void setSx(BigDecimal sx) { this.sx = sx; }
}
