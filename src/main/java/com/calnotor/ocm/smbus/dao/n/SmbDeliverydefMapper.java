/*
 * Declares MyBatis operations on SmbDeliverydef rows, found through an SmbDeliverydefCriteria
 * filter or an SmbDeliverydefKey. Insert, update and delete calls return the number of rows
 * affected.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbDeliverydef;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverydefCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverydefKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface SmbDeliverydefMapper {
    /**
     * Returns how many rows the criteria match without loading them.
     */
    int countByCriteria(SmbDeliverydefCriteria example);

    int deleteByCriteria(SmbDeliverydefCriteria example);

    int deleteByPrimaryKey(SmbDeliverydefKey key);

    int insert(SmbDeliverydef record);

    int insertBatch(List<SmbDeliverydef> record);

    int insertSelective(SmbDeliverydef record);

    /**
     * MyBatis trims the result to the offset and limit in rowBounds, which gives paging over the
     * same criteria.
     */
    List<SmbDeliverydef> selectByCriteriaWithRowbounds(SmbDeliverydefCriteria example, RowBounds rowBounds);

    List<SmbDeliverydef> selectByCriteria(SmbDeliverydefCriteria example);

    SmbDeliverydef selectByPrimaryKey(SmbDeliverydefKey key);

    int updateByCriteriaSelective(@Param("record") SmbDeliverydef record, @Param("Criteria") SmbDeliverydefCriteria example);

    int updateByCriteria(@Param("record") SmbDeliverydef record, @Param("Criteria") SmbDeliverydefCriteria example);

    int updateByPrimaryKeySelective(SmbDeliverydef record);

    int updateByPrimaryKey(SmbDeliverydef record);
}
