/*
 * Key of three strings, entId, tdbh and cid, each with plain accessors; SmbDeliverymem extends it
 * with the row's other fields.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbDeliverymemKey {
    private String entId;
    private String tdbh;
    private String cid;

    public String getEntId() { return entId; }
    public void setEntId(String entId) { this.entId = entId; }
    public String getTdbh() { return tdbh; }
    public void setTdbh(String tdbh) { this.tdbh = tdbh; }
    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
}
