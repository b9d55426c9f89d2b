/*
 * Row bean adding tdbh, qz and mc to the entId and bh key it inherits, so a full record can be
 * passed wherever SmbDeliverycgrpKey is expected.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbDeliverycgrp extends SmbDeliverycgrpKey {
    private String tdbh;
    private String qz;
    private String mc;

    public String getTdbh() { return tdbh; }
    public void setTdbh(String tdbh) { this.tdbh = tdbh; }
    public String getQz() { return qz; }
    public void setQz(String qz) { this.qz = qz; }
    public String getMc() { return mc; }
    public void setMc(String mc) { this.mc = mc; }
}
