/*
 * Row bean adding four strings, mc, xxbm, flmc and bm, to the inherited entId and zdbm key, with
 * plain accessors and no checks.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbKeywords extends SmbKeywordsKey {
    private String mc;
    private String xxbm;
    private String flmc;
    private String bm;

    public String getMc() { return mc; }
    public void setMc(String mc) { this.mc = mc; }
    public String getXxbm() { return xxbm; }
    public void setXxbm(String xxbm) { this.xxbm = xxbm; }
    public String getFlmc() { return flmc; }
    public void setFlmc(String flmc) { this.flmc = flmc; }
    public String getBm() { return bm; }
    public void setBm(String bm) { this.bm = bm; }
}
