/*
 * Key pair of entId and zdbm with plain accessors, extended by SmbKeywords.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbKeywordsKey {
    private String entId;
    private String zdbm;

    public String getEntId() { return entId; }
    public void setEntId(String entId) { this.entId = entId; }
    public String getZdbm() { return zdbm; }
    public void setZdbm(String zdbm) { this.zdbm = zdbm; }
}
