/*
 * Full set of calls for SmbTempletcls rows: count or list by criteria, insert, and update or
 * delete one row by its key.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbTempletcls;
import com.calnotor.ocm.smbus.entity.n.SmbTempletclsCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbTempletclsKey;

import java.util.List;

public interface SmbTempletclsMapper {
    int countByCriteria(SmbTempletclsCriteria example);

    int deleteByPrimaryKey(SmbTempletclsKey key);

    int insert(SmbTempletcls record);

    List<SmbTempletcls> selectByCriteria(SmbTempletclsCriteria example);

    int updateByPrimaryKey(SmbTempletcls record);
}
