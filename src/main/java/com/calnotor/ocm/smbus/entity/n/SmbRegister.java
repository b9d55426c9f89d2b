/*
 * Standalone row bean with no separate key class, holding eleven fields: five strings, three
 * Integers and three Dates, each with plain accessors and no checks.
 */
package com.calnotor.ocm.smbus.entity.n;

import java.util.Date;

public class SmbRegister {
    private String bh;
    private String sfhd;
    /**
     * The Integer fields stay null until set, so unboxing one into an int needs a null check
     * first.
     */
    private Integer sxjg;
    private String yybh;
    private String zcip;
    private Integer zcport;
    /**
     * Dates are stored and returned by reference; changing a Date got from a getter changes this
     * object.
     */
    private Date zcsj;
    private String zfw;
    private Date zjsj0;
    private Date zjsj1;
    private Integer gzport;

    public String getBh() { return bh; }
    public void setBh(String bh) { this.bh = bh; }
    public String getSfhd() { return sfhd; }
    public void setSfhd(String sfhd) { this.sfhd = sfhd; }
    public Integer getSxjg() { return sxjg; }
    public void setSxjg(Integer sxjg) { this.sxjg = sxjg; }
    public String getYybh() { return yybh; }
    public void setYybh(String yybh) { this.yybh = yybh; }
    public String getZcip() { return zcip; }
    public void setZcip(String zcip) { this.zcip = zcip; }
    public Integer getZcport() { return zcport; }
    public void setZcport(Integer zcport) { this.zcport = zcport; }
    public Date getZcsj() { return zcsj; }
    public void setZcsj(Date zcsj) { this.zcsj = zcsj; }
    public String getZfw() { return zfw; }
    public void setZfw(String zfw) { this.zfw = zfw; }
    public Date getZjsj0() { return zjsj0; }
    public void setZjsj0(Date zjsj0) { this.zjsj0 = zjsj0; }
    public Date getZjsj1() { return zjsj1; }
    public void setZjsj1(Date zjsj1) { this.zjsj1 = zjsj1; }
    public Integer getGzport() { return gzport; }
    public void setGzport(Integer gzport) { this.gzport = gzport; }
}
