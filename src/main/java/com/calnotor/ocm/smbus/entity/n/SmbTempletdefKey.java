/*
 * Carries the entId and mbbh pair that SmbTempletdef extends, with plain unchecked accessors.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbTempletdefKey {
    private String entId;
    private String mbbh;

    public String getEntId() { return entId; }
    public void setEntId(String entId) { this.entId = entId; }
    public String getMbbh() { return mbbh; }
    public void setMbbh(String mbbh) { this.mbbh = mbbh; }
}
