/*
 * Declares MyBatis operations on SmbDeliverytaskhis rows, found through an
 * SmbDeliverytaskhisCriteria filter or an SmbDeliverytaskhisKey. Insert, update and delete calls
 * return the number of rows affected.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbDeliverytaskhis;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverytaskhisCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverytaskhisKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface SmbDeliverytaskhisMapper {
    /**
     * Counts the rows the criteria match without loading them.
     */
    int countByCriteria(SmbDeliverytaskhisCriteria example);

    int deleteByCriteria(SmbDeliverytaskhisCriteria example);

    int deleteByPrimaryKey(SmbDeliverytaskhisKey key);

    int insert(SmbDeliverytaskhis record);

    int insertBatch(List<SmbDeliverytaskhis> record);

    int insertSelective(SmbDeliverytaskhis record);

    List<SmbDeliverytaskhis> selectByCriteriaWithRowbounds(SmbDeliverytaskhisCriteria example, RowBounds rowBounds);

    List<SmbDeliverytaskhis> selectByCriteria(SmbDeliverytaskhisCriteria example);

    /**
     * Null means no row has the key; more than one result makes MyBatis throw.
     */
    SmbDeliverytaskhis selectByPrimaryKey(SmbDeliverytaskhisKey key);

    int updateByCriteriaSelective(@Param("record") SmbDeliverytaskhis record, @Param("Criteria") SmbDeliverytaskhisCriteria example);

    int updateByCriteria(@Param("record") SmbDeliverytaskhis record, @Param("Criteria") SmbDeliverytaskhisCriteria example);

    int updateByPrimaryKeySelective(SmbDeliverytaskhis record);

    int updateByPrimaryKey(SmbDeliverytaskhis record);
}
