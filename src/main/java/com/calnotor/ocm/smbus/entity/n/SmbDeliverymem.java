/*
 * Row bean extending the three-part key entId, tdbh and cid with six plain string fields,
 * including mktid and mktname like CommonMessage.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbDeliverymem extends SmbDeliverymemKey {
    /**
     * copenid, cmobile and appid are kept exactly as set, with no format check.
     */
    private String copenid;
    private String cmobile;
    private String appid;
    private String sfxt;
    private String mktid;
    private String mktname;

    public String getCopenid() { return copenid; }
    public void setCopenid(String copenid) { this.copenid = copenid; }
    public String getCmobile() { return cmobile; }
    public void setCmobile(String cmobile) { this.cmobile = cmobile; }
    public String getAppid() { return appid; }
    public void setAppid(String appid) { this.appid = appid; }
    public String getSfxt() { return sfxt; }
    public void setSfxt(String sfxt) { this.sfxt = sfxt; }
    public String getMktid() { return mktid; }
    public void setMktid(String mktid) { this.mktid = mktid; }
    public String getMktname() { return mktname; }
    public void setMktname(String mktname) { this.mktname = mktname; }
}
