/*
 * Declares MyBatis operations on SmbDeliverydetailhis rows, found through an
 * SmbDeliverydetailhisCriteria filter or an SmbDeliverydetailhisKey. Insert, update and delete
 * calls return the number of rows affected.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbDeliverydetailhis;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverydetailhisCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverydetailhisKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface SmbDeliverydetailhisMapper {
    int countByCriteria(SmbDeliverydetailhisCriteria example);

    int deleteByCriteria(SmbDeliverydetailhisCriteria example);

    int deleteByPrimaryKey(SmbDeliverydetailhisKey key);

    int insert(SmbDeliverydetailhis record);

    int insertBatch(List<SmbDeliverydetailhis> record);

    int insertSelective(SmbDeliverydetailhis record);

    /**
     * MyBatis applies the offset and limit in rowBounds to the matched rows.
     */
    List<SmbDeliverydetailhis> selectByCriteriaWithRowbounds(SmbDeliverydetailhisCriteria example, RowBounds rowBounds);

    List<SmbDeliverydetailhis> selectByCriteria(SmbDeliverydetailhisCriteria example);

    /**
     * Null means no row has this key; more than one result row makes MyBatis throw.
     */
    SmbDeliverydetailhis selectByPrimaryKey(SmbDeliverydetailhisKey key);

    int updateByCriteriaSelective(@Param("record") SmbDeliverydetailhis record, @Param("Criteria") SmbDeliverydetailhisCriteria example);

    int updateByCriteria(@Param("record") SmbDeliverydetailhis record, @Param("Criteria") SmbDeliverydetailhisCriteria example);

    int updateByPrimaryKeySelective(SmbDeliverydetailhis record);

    int updateByPrimaryKey(SmbDeliverydetailhis record);
}
