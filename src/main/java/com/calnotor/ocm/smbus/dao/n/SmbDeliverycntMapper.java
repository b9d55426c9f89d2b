/*
 * Declares MyBatis operations on SmbDeliverycnt rows, found through an SmbDeliverycntCriteria
 * filter or an SmbDeliverycntKey. Insert, update and delete calls return the number of rows
 * affected.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbDeliverycnt;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverycntCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverycntKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface SmbDeliverycntMapper {
    int countByCriteria(SmbDeliverycntCriteria example);

    int deleteByCriteria(SmbDeliverycntCriteria example);

    int deleteByPrimaryKey(SmbDeliverycntKey key);

    int insert(SmbDeliverycnt record);

    /**
     * The whole list goes to one mapped statement, and the returned count covers all rows it
     * inserted.
     */
    int insertBatch(List<SmbDeliverycnt> record);

    int insertSelective(SmbDeliverycnt record);

    List<SmbDeliverycnt> selectByCriteriaWithRowbounds(SmbDeliverycntCriteria example, RowBounds rowBounds);

    List<SmbDeliverycnt> selectByCriteria(SmbDeliverycntCriteria example);

    SmbDeliverycnt selectByPrimaryKey(SmbDeliverycntKey key);

    int updateByCriteriaSelective(@Param("record") SmbDeliverycnt record, @Param("Criteria") SmbDeliverycntCriteria example);

    int updateByCriteria(@Param("record") SmbDeliverycnt record, @Param("Criteria") SmbDeliverycntCriteria example);

    int updateByPrimaryKeySelective(SmbDeliverycnt record);

    int updateByPrimaryKey(SmbDeliverycnt record);
}
