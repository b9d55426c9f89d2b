/*
 * Holds mc, lx, cl and zh on top of the entId and cjbm key inherited from SmbScenedefKey. All four
 * are plain strings whose setters store what they get without checks.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbScenedef extends SmbScenedefKey {
    private String mc;
    private String lx;
    private String cl;
    private String zh;

    public String getMc() { return mc; }
    public void setMc(String mc) { this.mc = mc; }
    public String getLx() { return lx; }
    public void setLx(String lx) { this.lx = lx; }
    public String getCl() { return cl; }
    public void setCl(String cl) { this.cl = cl; }
    public String getZh() { return zh; }
    public void setZh(String zh) { this.zh = zh; }
}
