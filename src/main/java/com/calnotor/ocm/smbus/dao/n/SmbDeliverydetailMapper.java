/*
 * Declares MyBatis operations on SmbDeliverydetail rows, found through an
 * SmbDeliverydetailCriteria filter or an SmbDeliverydetailKey. Insert, update and delete calls
 * return the number of rows affected.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbDeliverydetail;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverydetailCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverydetailKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface SmbDeliverydetailMapper {
    int countByCriteria(SmbDeliverydetailCriteria example);

    int deleteByCriteria(SmbDeliverydetailCriteria example);

    int deleteByPrimaryKey(SmbDeliverydetailKey key);

    int insert(SmbDeliverydetail record);

    int insertBatch(List<SmbDeliverydetail> record);

    int insertSelective(SmbDeliverydetail record);

    List<SmbDeliverydetail> selectByCriteriaWithRowbounds(SmbDeliverydetailCriteria example, RowBounds rowBounds);

    List<SmbDeliverydetail> selectByCriteria(SmbDeliverydetailCriteria example);

    /**
     * Returns null when no row has the key; more than one matching row makes MyBatis throw.
     */
    SmbDeliverydetail selectByPrimaryKey(SmbDeliverydetailKey key);

    int updateByCriteriaSelective(@Param("record") SmbDeliverydetail record, @Param("Criteria") SmbDeliverydetailCriteria example);

    int updateByCriteria(@Param("record") SmbDeliverydetail record, @Param("Criteria") SmbDeliverydetailCriteria example);

    int updateByPrimaryKeySelective(SmbDeliverydetail record);

    int updateByPrimaryKey(SmbDeliverydetail record);
}
