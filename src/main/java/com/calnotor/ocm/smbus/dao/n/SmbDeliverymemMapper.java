/*
 * Declares MyBatis operations on SmbDeliverymem rows, found through an SmbDeliverymemCriteria
 * filter or an SmbDeliverymemKey. Insert, update and delete calls return the number of rows
 * affected.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbDeliverymem;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverymemCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverymemKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface SmbDeliverymemMapper {
    int countByCriteria(SmbDeliverymemCriteria example);

    /**
     * Returns how many rows the delete removed, zero when the criteria matched none.
     */
    int deleteByCriteria(SmbDeliverymemCriteria example);

    int deleteByPrimaryKey(SmbDeliverymemKey key);

    int insert(SmbDeliverymem record);

    int insertBatch(List<SmbDeliverymem> record);

    int insertSelective(SmbDeliverymem record);

    List<SmbDeliverymem> selectByCriteriaWithRowbounds(SmbDeliverymemCriteria example, RowBounds rowBounds);

    List<SmbDeliverymem> selectByCriteria(SmbDeliverymemCriteria example);

    SmbDeliverymem selectByPrimaryKey(SmbDeliverymemKey key);

    int updateByCriteriaSelective(@Param("record") SmbDeliverymem record, @Param("Criteria") SmbDeliverymemCriteria example);

    int updateByCriteria(@Param("record") SmbDeliverymem record, @Param("Criteria") SmbDeliverymemCriteria example);

    int updateByPrimaryKeySelective(SmbDeliverymem record);

    /**
     * Takes only the record, so the values that locate the row must be set on it.
     */
    int updateByPrimaryKey(SmbDeliverymem record);
}
