/*
 * Key pair of entId and tdbh; here tdbh is part of the key, unlike the beans keyed by entId and
 * bh.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbDeliverydefKey {
    private String entId;
    private String tdbh;

    public String getEntId() { return entId; }
    public void setEntId(String entId) { this.entId = entId; }
    public String getTdbh() { return tdbh; }
    public void setTdbh(String tdbh) { this.tdbh = tdbh; }
}
