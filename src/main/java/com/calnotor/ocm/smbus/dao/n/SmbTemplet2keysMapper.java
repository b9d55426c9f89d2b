/*
 * Offers delete and select by criteria plus single inserts but no update, so changing a row means
 * deleting it and inserting it again.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbTemplet2keys;
import com.calnotor.ocm.smbus.entity.n.SmbTemplet2keysCriteria;

import java.util.List;

public interface SmbTemplet2keysMapper {
    int deleteByCriteria(SmbTemplet2keysCriteria example);

    int insert(SmbTemplet2keys record);

    List<SmbTemplet2keys> selectByCriteria(SmbTemplet2keysCriteria example);
}
