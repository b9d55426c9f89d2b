/*
 * Row bean adding only tdbh to the inherited entId and bh key.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbDeliverycnt extends SmbDeliverycntKey {
    private String tdbh;

    public String getTdbh() { return tdbh; }
    public void setTdbh(String tdbh) { this.tdbh = tdbh; }
}
