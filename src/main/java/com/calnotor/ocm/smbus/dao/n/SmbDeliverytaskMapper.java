/*
 * Declares MyBatis operations on SmbDeliverytask rows, found through an SmbDeliverytaskCriteria
 * filter or an SmbDeliverytaskKey. Insert, update and delete calls return the number of rows
 * affected.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbDeliverytask;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverytaskCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverytaskKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface SmbDeliverytaskMapper {
    int countByCriteria(SmbDeliverytaskCriteria example);

    int deleteByCriteria(SmbDeliverytaskCriteria example);

    int deleteByPrimaryKey(SmbDeliverytaskKey key);

    int insert(SmbDeliverytask record);

    int insertBatch(List<SmbDeliverytask> record);

    int insertSelective(SmbDeliverytask record);

    /**
     * Same filter as selectByCriteria; MyBatis keeps only the rows inside the offset and limit of
     * rowBounds.
     */
    List<SmbDeliverytask> selectByCriteriaWithRowbounds(SmbDeliverytaskCriteria example, RowBounds rowBounds);

    List<SmbDeliverytask> selectByCriteria(SmbDeliverytaskCriteria example);

    /**
     * Returns null when the key matches no row; MyBatis throws if several rows come back.
     */
    SmbDeliverytask selectByPrimaryKey(SmbDeliverytaskKey key);

    int updateByCriteriaSelective(@Param("record") SmbDeliverytask record, @Param("Criteria") SmbDeliverytaskCriteria example);

    int updateByCriteria(@Param("record") SmbDeliverytask record, @Param("Criteria") SmbDeliverytaskCriteria example);

    int updateByPrimaryKeySelective(SmbDeliverytask record);

    int updateByPrimaryKey(SmbDeliverytask record);
}
