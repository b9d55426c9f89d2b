/*
 * Adds the string fields lx and pz to the entId and bh key inherited from SmbSourcechannelKey,
 * with unchecked setters.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbSourcechannelWithBLOBs extends SmbSourcechannelKey {
    private String lx;
    private String pz;

    public String getLx() { return lx; }
    public void setLx(String lx) { this.lx = lx; }
    public String getPz() { return pz; }
    public void setPz(String pz) { this.pz = pz; }
}
