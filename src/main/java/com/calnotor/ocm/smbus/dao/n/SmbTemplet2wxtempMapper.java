/*
 * Same shape for SmbTemplet2wxtemp rows: delete or list through a criteria object, insert one
 * record, and no update call.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbTemplet2wxtemp;
import com.calnotor.ocm.smbus.entity.n.SmbTemplet2wxtempCriteria;

import java.util.List;

public interface SmbTemplet2wxtempMapper {
    int deleteByCriteria(SmbTemplet2wxtempCriteria example);

    int insert(SmbTemplet2wxtemp record);

    List<SmbTemplet2wxtemp> selectByCriteria(SmbTemplet2wxtempCriteria example);
}
