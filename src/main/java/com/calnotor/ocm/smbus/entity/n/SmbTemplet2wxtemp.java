/*
 * Holds bh, entId, mbbh, wxmb, wxmbmc and tdbh as strings and sx as a BigDecimal. Its fields match
 * SmbTemplet2smstemp one for one, but the classes share no code, so a field added to one does not
 * appear in the other.
 */
package com.calnotor.ocm.smbus.entity.n;

import java.math.BigDecimal;

public class SmbTemplet2wxtemp {
    private String bh;
    private String entId;
    private String mbbh;
    private String wxmb;
    private String wxmbmc;
    private String tdbh;
    /**
     * Compare sx with compareTo, because equals treats 2 and 2.0 as different. The field is null
     * until set.
     */
    private BigDecimal sx;

    public String getBh() { return bh; }
    public void setBh(String bh) { this.bh = bh; }
    public String getEntId() { return entId; }
    public void setEntId(String entId) { this.entId = entId; }
    public String getMbbh() { return mbbh; }
    public void setMbbh(String mbbh) { this.mbbh = mbbh; }
    public String getWxmb() { return wxmb; }
    public void setWxmb(String wxmb) { this.wxmb = wxmb; }
    public String getWxmbmc() { return wxmbmc; }
    public void setWxmbmc(String wxmbmc) { this.wxmbmc = wxmbmc; }
    public String getTdbh() { return tdbh; }
    public void setTdbh(String tdbh) { this.tdbh = tdbh; }
    public BigDecimal getSx() { return sx; }
    public void setSx(BigDecimal sx) { this.sx = sx; }
}
