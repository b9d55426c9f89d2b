/*
 * Holds a row's values beyond the entId and mbbh key inherited from SmbTempletdefKey. There are
 * string fields, including cjbm, flbm, sfqy and mbnr, plus two name-and-Date pairs, tjr with tjsj
 * and xgr with xgsj. Setters store what they get without checks or defaults, so every field is
 * null until set.
 */
package com.calnotor.ocm.smbus.entity.n;

import java.util.Date;

public class SmbTempletdef extends SmbTempletdefKey {
    private String mc;
    private String mblx;
    private String cjbm;
    private String flbm;
    private String mbnr;
    private String xqurl;
    private String ext;
    /**
     * extAppid is a separate field from ext, so setting one leaves the other unchanged.
     */
    private String extAppid;
    /**
     * sfqy is a string, not a boolean, so it accepts any text.
     * SmbTempletdefCriteria.andSfqyEqualTo matches it only by exact equality.
     */
    private String sfqy;
    private String tjr;
    /**
     * Both Date fields are held by reference, so a caller who mutates a Date after setting it also
     * changes this object.
     */
    private Date tjsj;
    private String xgr;
    private Date xgsj;

    public String getMc() { return mc; }
    public void setMc(String mc) { this.mc = mc; }
    public String getMblx() { return mblx; }
    public void setMblx(String mblx) { this.mblx = mblx; }
    public String getCjbm() { return cjbm; }
    public void setCjbm(String cjbm) { this.cjbm = cjbm; }
    public String getFlbm() { return flbm; }
    public void setFlbm(String flbm) { this.flbm = flbm; }
    public String getMbnr() { return mbnr; }
    public void setMbnr(String mbnr) { this.mbnr = mbnr; }
    public String getXqurl() { return xqurl; }
    public void setXqurl(String xqurl) { this.xqurl = xqurl; }
    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }
    public String getExtAppid() { return extAppid; }
    public void setExtAppid(String extAppid) { this.extAppid = extAppid; }
    public String getSfqy() { return sfqy; }
    public void setSfqy(String sfqy) { this.sfqy = sfqy; }
    public String getTjr() { return tjr; }
    public void setTjr(String tjr) { this.tjr = tjr; }
    public Date getTjsj() { return tjsj; }
    public void setTjsj(Date tjsj) { this.tjsj = tjsj; }
    public String getXgr() { return xgr; }
    public void setXgr(String xgr) { this.xgr = xgr; }
    public Date getXgsj() { return xgsj; }
    public void setXgsj(Date xgsj) { this.xgsj = xgsj; }
}
