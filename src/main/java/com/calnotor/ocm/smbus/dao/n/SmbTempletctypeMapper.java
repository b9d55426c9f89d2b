/*
 * Delete, insert and criteria-based select for SmbTempletctype rows; with no update call, changes
 * go through delete and insert.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbTempletctype;
import com.calnotor.ocm.smbus.entity.n.SmbTempletctypeCriteria;

import java.util.List;

public interface SmbTempletctypeMapper {
    int deleteByCriteria(SmbTempletctypeCriteria example);

    int insert(SmbTempletctype record);

    List<SmbTempletctype> selectByCriteria(SmbTempletctypeCriteria example);
}
