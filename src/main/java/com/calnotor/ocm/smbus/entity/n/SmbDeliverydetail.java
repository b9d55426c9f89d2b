/*
 * Full row for the detail record keyed by entId and bh, adding fourteen fields: nine strings, four
 * Long values and one Integer, with plain accessors and no checks.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbDeliverydetail extends SmbDeliverydetailKey {
    private String cid;
    private String clzt;
    private String fsnr;
    /**
     * Boxed, so it is null until set; unboxing it into an int without a check throws
     * NullPointerException.
     */
    private Integer fszt;
    /**
     * The four Long fields are boxed too and null until set; no unit or range is enforced here.
     */
    private Long kssj;
    private Long jssj;
    private Long fsks;
    private Long fsjs;
    private String rwbh;
    /**
     * src and suid, with ent_id, are the columns SmbDeliverydetailCriteria can filter on.
     */
    private String src;
    private String suid;
    private String tdbh;
    private String xm;
    private String xxlx;

    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public String getClzt() { return clzt; }
    public void setClzt(String clzt) { this.clzt = clzt; }
    public String getFsnr() { return fsnr; }
    public void setFsnr(String fsnr) { this.fsnr = fsnr; }
    public Integer getFszt() { return fszt; }
    public void setFszt(Integer fszt) { this.fszt = fszt; }
    public Long getKssj() { return kssj; }
    public void setKssj(Long kssj) { this.kssj = kssj; }
    public Long getJssj() { return jssj; }
    public void setJssj(Long jssj) { this.jssj = jssj; }
    public Long getFsks() { return fsks; }
    public void setFsks(Long fsks) { this.fsks = fsks; }
    public Long getFsjs() { return fsjs; }
    public void setFsjs(Long fsjs) { this.fsjs = fsjs; }
    public String getRwbh() { return rwbh; }
    public void setRwbh(String rwbh) { this.rwbh = rwbh; }
    public String getSrc() { return src; }
    public void setSrc(String src) { this.src = src; }
    public String getSuid() { return suid; }
    public void setSuid(String suid) { this.suid = suid; }
    public String getTdbh() { return tdbh; }
    public void setTdbh(String tdbh) { this.tdbh = tdbh; }
    public String getXm() { return xm; }
    public void setXm(String xm) { this.xm = xm; }
    public String getXxlx() { return xxlx; }
    public void setXxlx(String xxlx) { this.xxlx = xxlx; }
}
