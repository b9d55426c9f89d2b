/*
 * Carries the flbm and entId pair that SmbTempletcls extends, with plain unchecked accessors.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbTempletclsKey {
    private String flbm;
    private String entId;

    public String getFlbm() { return flbm; }
    public void setFlbm(String flbm) { this.flbm = flbm; }
    public String getEntId() { return entId; }
    public void setEntId(String entId) { this.entId = entId; }
}
