/*
 * Holds one row's values beyond its inherited entId and bh key: string fields, three BigDecimal
 * values cs3 to cs5, two Date values sj0 and sj1, and pz. Setters store what they are given
 * without checks, and getters return the stored objects themselves, so a Date taken from getSj0 or
 * getSj1 and then changed also changes this object.
 */
package com.calnotor.ocm.smbus.entity.n;

import java.math.BigDecimal;
import java.util.Date;

public class SmbSendchannelWithBLOBs extends SmbSendchannelKey {
    private String mc;
    private String lx;
    private String sfqy;
    private String sn0;
    private String sn1;
    private String mktid;
    private String ext0;
    private String ext1;
    private String cs0;
    /**
     * BigDecimal keeps exact decimals. Compare with compareTo, because equals treats 1.0 and 1.00
     * as different. Like every field here, it stays null until set.
     */
    private BigDecimal cs3;
    private BigDecimal cs4;
    private BigDecimal cs5;
    /**
     * The Date is kept by reference, so a caller who mutates the Date it passed in also changes
     * this field.
     */
    private Date sj0;
    private Date sj1;
    private String pz;

    public String getMc() { return mc; }
    public void setMc(String mc) { this.mc = mc; }
    public String getLx() { return lx; }
    public void setLx(String lx) { this.lx = lx; }
    public String getSfqy() { return sfqy; }
    public void setSfqy(String sfqy) { this.sfqy = sfqy; }
    public String getSn0() { return sn0; }
    public void setSn0(String sn0) { this.sn0 = sn0; }
    public String getSn1() { return sn1; }
    public void setSn1(String sn1) { this.sn1 = sn1; }
    public String getMktid() { return mktid; }
    public void setMktid(String mktid) { this.mktid = mktid; }
    public String getExt0() { return ext0; }
    public void setExt0(String ext0) { this.ext0 = ext0; }
    public String getExt1() { return ext1; }
    public void setExt1(String ext1) { this.ext1 = ext1; }
    public String getCs0() { return cs0; }
    public void setCs0(String cs0) { this.cs0 = cs0; }
    public BigDecimal getCs3() { return cs3; }
    public void setCs3(BigDecimal cs3) { this.cs3 = cs3; }
    public BigDecimal getCs4() { return cs4; }
    public void setCs4(BigDecimal cs4) { this.cs4 = cs4; }
    public BigDecimal getCs5() { return cs5; }
    public void setCs5(BigDecimal cs5) { this.cs5 = cs5; }
    public Date getSj0() { return sj0; }
    public void setSj0(Date sj0) { this.sj0 = sj0; }
    public Date getSj1() { return sj1; }
    public void setSj1(Date sj1) { this.sj1 = sj1; }
    public String getPz() { return pz; }
    public void setPz(String pz) { this.pz = pz; }
}
