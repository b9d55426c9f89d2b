/*
 * Declares MyBatis operations on SmbDeliveryctype rows, found through an SmbDeliveryctypeCriteria
 * filter or an SmbDeliveryctypeKey. Insert, update and delete calls return the number of rows
 * affected.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbDeliveryctype;
import com.calnotor.ocm.smbus.entity.n.SmbDeliveryctypeCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbDeliveryctypeKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface SmbDeliveryctypeMapper {
    int countByCriteria(SmbDeliveryctypeCriteria example);

    int deleteByCriteria(SmbDeliveryctypeCriteria example);

    /**
     * A result of zero means no row matched the key.
     */
    int deleteByPrimaryKey(SmbDeliveryctypeKey key);

    int insert(SmbDeliveryctype record);

    int insertBatch(List<SmbDeliveryctype> record);

    int insertSelective(SmbDeliveryctype record);

    /**
     * Same filter as selectByCriteria, with MyBatis keeping only the rows inside the offset and
     * limit of rowBounds.
     */
    List<SmbDeliveryctype> selectByCriteriaWithRowbounds(SmbDeliveryctypeCriteria example, RowBounds rowBounds);

    List<SmbDeliveryctype> selectByCriteria(SmbDeliveryctypeCriteria example);

    SmbDeliveryctype selectByPrimaryKey(SmbDeliveryctypeKey key);

    int updateByCriteriaSelective(@Param("record") SmbDeliveryctype record, @Param("Criteria") SmbDeliveryctypeCriteria example);

    int updateByCriteria(@Param("record") SmbDeliveryctype record, @Param("Criteria") SmbDeliveryctypeCriteria example);

    int updateByPrimaryKeySelective(SmbDeliveryctype record);

    int updateByPrimaryKey(SmbDeliveryctype record);
}
