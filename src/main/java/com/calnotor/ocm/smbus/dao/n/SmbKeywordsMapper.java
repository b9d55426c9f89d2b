/*
 * Declares MyBatis operations on SmbKeywords rows, found through an SmbKeywordsCriteria filter or
 * an SmbKeywordsKey. Insert, update and delete calls return the number of rows affected.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbKeywords;
import com.calnotor.ocm.smbus.entity.n.SmbKeywordsCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbKeywordsKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface SmbKeywordsMapper {
    int countByCriteria(SmbKeywordsCriteria example);

    int deleteByCriteria(SmbKeywordsCriteria example);

    /**
     * A zero result means no row had this key.
     */
    int deleteByPrimaryKey(SmbKeywordsKey key);

    int insert(SmbKeywords record);

    int insertBatch(List<SmbKeywords> record);

    int insertSelective(SmbKeywords record);

    List<SmbKeywords> selectByCriteriaWithRowbounds(SmbKeywordsCriteria example, RowBounds rowBounds);

    List<SmbKeywords> selectByCriteria(SmbKeywordsCriteria example);

    SmbKeywords selectByPrimaryKey(SmbKeywordsKey key);

    int updateByCriteriaSelective(@Param("record") SmbKeywords record, @Param("Criteria") SmbKeywordsCriteria example);

    int updateByCriteria(@Param("record") SmbKeywords record, @Param("Criteria") SmbKeywordsCriteria example);

    int updateByPrimaryKeySelective(SmbKeywords record);

    /**
     * Takes only the record, so whatever identifies the row must be carried inside it.
     */
    int updateByPrimaryKey(SmbKeywords record);
}
