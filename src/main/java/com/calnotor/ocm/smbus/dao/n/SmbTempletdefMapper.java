/*
 * Access to SmbTempletdef rows: delete or list by criteria, insert one, load one by
 * SmbTempletdefKey, and update one by its key.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbTempletdef;
import com.calnotor.ocm.smbus.entity.n.SmbTempletdefCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbTempletdefKey;

import java.util.List;

public interface SmbTempletdefMapper {
    int deleteByCriteria(SmbTempletdefCriteria example);

    int insert(SmbTempletdef record);

    List<SmbTempletdef> selectByCriteria(SmbTempletdefCriteria example);

    SmbTempletdef selectByPrimaryKey(SmbTempletdefKey key);

    int updateByPrimaryKey(SmbTempletdef record);
}
