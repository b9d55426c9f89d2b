/*
 * Same three calls for SmbTemplet2smstemp rows: delete or list by a criteria object and insert one
 * record; there is no update method.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbTemplet2smstemp;
import com.calnotor.ocm.smbus.entity.n.SmbTemplet2smstempCriteria;

import java.util.List;

public interface SmbTemplet2smstempMapper {
    int deleteByCriteria(SmbTemplet2smstempCriteria example);

    int insert(SmbTemplet2smstemp record);

    List<SmbTemplet2smstemp> selectByCriteria(SmbTemplet2smstempCriteria example);
}
