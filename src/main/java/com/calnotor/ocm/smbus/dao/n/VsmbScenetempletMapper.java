/*
 * Read-only interface with one call, listing VsmbScenetempletWithBLOBs records that match a
 * criteria object.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.VsmbScenetempletCriteria;
import com.calnotor.ocm.smbus.entity.n.VsmbScenetempletWithBLOBs;

import java.util.List;

public interface VsmbScenetempletMapper {
    List<VsmbScenetempletWithBLOBs> selectByCriteriaWithBLOBs(VsmbScenetempletCriteria example);
}
