/*
 * Key pair of entId and rwbh, the same rwbh name that SmbDeliverydetail holds as a plain field.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbDeliverytaskKey {
    private String entId;
    private String rwbh;

    public String getEntId() { return entId; }
    public void setEntId(String entId) { this.entId = entId; }
    public String getRwbh() { return rwbh; }
    public void setRwbh(String rwbh) { this.rwbh = rwbh; }
}
