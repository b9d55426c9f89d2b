/*
 * Declares MyBatis operations on SmbChannelreg rows, found through an SmbChannelregCriteria filter
 * or a String primary key. Reads come back as either SmbChannelreg or SmbChannelregWithBLOBs, and
 * each write takes the type its statement binds. Insert, update and delete calls return the number
 * of rows affected.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbChannelreg;
import com.calnotor.ocm.smbus.entity.n.SmbChannelregCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbChannelregWithBLOBs;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface SmbChannelregMapper {
    int countByCriteria(SmbChannelregCriteria example);

    int deleteByCriteria(SmbChannelregCriteria example);

    int deleteByPrimaryKey(String smbbReggwid);

    int insert(SmbChannelregWithBLOBs record);

    int insertBatch(List<SmbChannelregWithBLOBs> record);

    int insertSelective(SmbChannelregWithBLOBs record);

    /**
     * MyBatis applies the offset and limit held in rowBounds to the result, so a page can be taken
     * without changing the criteria.
     */
    List<SmbChannelregWithBLOBs> selectByCriteriaWithBLOBsWithRowbounds(SmbChannelregCriteria example, RowBounds rowBounds);

    List<SmbChannelregWithBLOBs> selectByCriteriaWithBLOBs(SmbChannelregCriteria example);

    List<SmbChannelreg> selectByCriteriaWithRowbounds(SmbChannelregCriteria example, RowBounds rowBounds);

    List<SmbChannelreg> selectByCriteria(SmbChannelregCriteria example);

    SmbChannelregWithBLOBs selectByPrimaryKey(String smbbReggwid);

    int updateByCriteriaSelective(@Param("record") SmbChannelregWithBLOBs record, @Param("Criteria") SmbChannelregCriteria example);

    int updateByCriteriaWithBLOBs(@Param("record") SmbChannelregWithBLOBs record, @Param("Criteria") SmbChannelregCriteria example);

    int updateByCriteria(@Param("record") SmbChannelreg record, @Param("Criteria") SmbChannelregCriteria example);

    int updateByPrimaryKeySelective(SmbChannelregWithBLOBs record);

    int updateByPrimaryKeyWithBLOBs(SmbChannelregWithBLOBs record);

    int updateByPrimaryKey(SmbChannelreg record);
}
