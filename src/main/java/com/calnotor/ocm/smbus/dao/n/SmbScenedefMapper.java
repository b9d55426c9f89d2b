/*
 * Declares the MyBatis data access operations for SmbScenedef rows, mirroring the register mapper:
 * count, delete, insert, paged or plain select and update, each either by an SmbScenedefCriteria
 * filter or by key.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbScenedef;
import com.calnotor.ocm.smbus.entity.n.SmbScenedefCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbScenedefKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface SmbScenedefMapper {
    int countByCriteria(SmbScenedefCriteria example);

    int deleteByCriteria(SmbScenedefCriteria example);

    /**
     * Delete and select by key take an SmbScenedefKey object, while the key-based updates at the
     * end take a whole SmbScenedef record.
     */
    int deleteByPrimaryKey(SmbScenedefKey key);

    int insert(SmbScenedef record);

    int insertBatch(List<SmbScenedef> record);

    int insertSelective(SmbScenedef record);

    List<SmbScenedef> selectByCriteriaWithRowbounds(SmbScenedefCriteria example, RowBounds rowBounds);

    List<SmbScenedef> selectByCriteria(SmbScenedefCriteria example);

    SmbScenedef selectByPrimaryKey(SmbScenedefKey key);

    /**
     * The names record and Criteria given here are the ones the mapped SQL must refer to.
     */
    int updateByCriteriaSelective(@Param("record") SmbScenedef record, @Param("Criteria") SmbScenedefCriteria example);

    int updateByCriteria(@Param("record") SmbScenedef record, @Param("Criteria") SmbScenedefCriteria example);

    int updateByPrimaryKeySelective(SmbScenedef record);

    int updateByPrimaryKey(SmbScenedef record);
}
