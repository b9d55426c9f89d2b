/*
 * Carries the entId and cjbm pair that SmbScenedef extends, with plain getters and setters.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbScenedefKey {
    private String entId;
    private String cjbm;

    public String getEntId() { return entId; }
    public void setEntId(String entId) { this.entId = entId; }
    public String getCjbm() { return cjbm; }
    public void setCjbm(String cjbm) { this.cjbm = cjbm; }
}
