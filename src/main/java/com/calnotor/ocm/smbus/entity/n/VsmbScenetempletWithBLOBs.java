/*
 * Holds one flat row of string fields and extends no key class, so entId, cjbm and mbbh are
 * declared here. The td-prefixed fields use the same names as lx, sfqy, sn0, sn1, mktid, ext0 and
 * ext1 in SmbSendchannelWithBLOBs. wxmb and wxmbmc match SmbTemplet2wxtemp, and mbnr matches
 * SmbTempletdef. Setters store values unchecked, and every field is null until set.
 */
package com.calnotor.ocm.smbus.entity.n;

public class VsmbScenetempletWithBLOBs {
    private String entId;
    private String cjbm;
    private String mbbh;
    private String sfqy;
    /**
     * tdbh is a plain string and is not tied to any other field in this class.
     */
    private String tdbh;
    private String tdlx;
    /**
     * tdsfqy is kept apart from sfqy, and VsmbScenetempletCriteria can filter on each of them
     * separately.
     */
    private String tdsfqy;
    private String tdsn0;
    private String tdsn1;
    private String tdmktid;
    private String tdext0;
    private String tdext1;
    private String wxmb;
    private String wxmbmc;
    /**
     * mbnr is a plain String, and this class puts no limit on its length.
     */
    private String mbnr;

    public String getEntId() { return entId; }
    public void setEntId(String entId) { this.entId = entId; }
    public String getCjbm() { return cjbm; }
    public void setCjbm(String cjbm) { this.cjbm = cjbm; }
    public String getMbbh() { return mbbh; }
    public void setMbbh(String mbbh) { this.mbbh = mbbh; }
    public String getSfqy() { return sfqy; }
    public void setSfqy(String sfqy) { this.sfqy = sfqy; }
    public String getTdbh() { return tdbh; }
    public void setTdbh(String tdbh) { this.tdbh = tdbh; }
    public String getTdlx() { return tdlx; }
    public void setTdlx(String tdlx) { this.tdlx = tdlx; }
    public String getTdsfqy() { return tdsfqy; }
    public void setTdsfqy(String tdsfqy) { this.tdsfqy = tdsfqy; }
    public String getTdsn0() { return tdsn0; }
    public void setTdsn0(String tdsn0) { this.tdsn0 = tdsn0; }
    public String getTdsn1() { return tdsn1; }
    public void setTdsn1(String tdsn1) { this.tdsn1 = tdsn1; }
    public String getTdmktid() { return tdmktid; }
    public void setTdmktid(String tdmktid) { this.tdmktid = tdmktid; }
    public String getTdext0() { return tdext0; }
    public void setTdext0(String tdext0) { this.tdext0 = tdext0; }
    public String getTdext1() { return tdext1; }
    public void setTdext1(String tdext1) { this.tdext1 = tdext1; }
    public String getWxmb() { return wxmb; }
    public void setWxmb(String wxmb) { this.wxmb = wxmb; }
    public String getWxmbmc() { return wxmbmc; }
    public void setWxmbmc(String wxmbmc) { this.wxmbmc = wxmbmc; }
    public String getMbnr() { return mbnr; }
    public void setMbnr(String mbnr) { this.mbnr = mbnr; }
}
