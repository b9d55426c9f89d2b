/*
 * Declares MyBatis operations on SmbDeliverycgrp rows, found through an SmbDeliverycgrpCriteria
 * filter or an SmbDeliverycgrpKey. Insert, update and delete calls return the number of rows
 * affected.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbDeliverycgrp;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverycgrpCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverycgrpKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface SmbDeliverycgrpMapper {
    int countByCriteria(SmbDeliverycgrpCriteria example);

    int deleteByCriteria(SmbDeliverycgrpCriteria example);

    int deleteByPrimaryKey(SmbDeliverycgrpKey key);

    int insert(SmbDeliverycgrp record);

    int insertBatch(List<SmbDeliverycgrp> record);

    int insertSelective(SmbDeliverycgrp record);

    List<SmbDeliverycgrp> selectByCriteriaWithRowbounds(SmbDeliverycgrpCriteria example, RowBounds rowBounds);

    List<SmbDeliverycgrp> selectByCriteria(SmbDeliverycgrpCriteria example);

    /**
     * Returns null when no row has the key; MyBatis throws if more than one row comes back.
     */
    SmbDeliverycgrp selectByPrimaryKey(SmbDeliverycgrpKey key);

    int updateByCriteriaSelective(@Param("record") SmbDeliverycgrp record, @Param("Criteria") SmbDeliverycgrpCriteria example);

    int updateByCriteria(@Param("record") SmbDeliverycgrp record, @Param("Criteria") SmbDeliverycgrpCriteria example);

    int updateByPrimaryKeySelective(SmbDeliverycgrp record);

    /**
     * Takes only the record, so whatever identifies the row to change must be carried inside it.
     */
    int updateByPrimaryKey(SmbDeliverycgrp record);
}
