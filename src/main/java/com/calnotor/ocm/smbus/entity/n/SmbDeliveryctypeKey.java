/*
 * Key pair of entId and bh with plain accessors, extended by SmbDeliveryctype.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbDeliveryctypeKey {
    private String entId;
    private String bh;

    public String getEntId() { return entId; }
    public void setEntId(String entId) { this.entId = entId; }
    public String getBh() { return bh; }
    public void setBh(String bh) { this.bh = bh; }
}
