/*
 * Row bean adding tdbh, lx and mc to the inherited entId and bh key; all fields are strings with
 * plain accessors and no checks.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbDeliveryctype extends SmbDeliveryctypeKey {
    private String tdbh;
    private String lx;
    private String mc;

    public String getTdbh() { return tdbh; }
    public void setTdbh(String tdbh) { this.tdbh = tdbh; }
    public String getLx() { return lx; }
    public void setLx(String lx) { this.lx = lx; }
    public String getMc() { return mc; }
    public void setMc(String mc) { this.mc = mc; }
}
