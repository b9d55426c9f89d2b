/*
 * Declares the MyBatis data access operations for SmbRegister rows: count, delete, single and list
 * insert, select with optional paging, and update, each driven either by an SmbRegisterCriteria
 * filter or by the key.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbRegister;
import com.calnotor.ocm.smbus.entity.n.SmbRegisterCriteria;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

/**
 * MyBatis mapper for SmbRegister rows, whose primary key is the single string bh.
 */
public interface SmbRegisterMapper {
    int countByCriteria(SmbRegisterCriteria example);

    int deleteByCriteria(SmbRegisterCriteria example);

    int deleteByPrimaryKey(String bh);

    int insert(SmbRegister record);

    int insertBatch(List<SmbRegister> record);

    int insertSelective(SmbRegister record);

    /**
     * RowBounds makes MyBatis skip and cap the returned rows, which gives offset and limit paging
     * over the criteria query.
     */
    List<SmbRegister> selectByCriteriaWithRowbounds(SmbRegisterCriteria example, RowBounds rowBounds);

    List<SmbRegister> selectByCriteria(SmbRegisterCriteria example);

    SmbRegister selectByPrimaryKey(String bh);

    /**
     * The arguments are bound under the names record and Criteria, so the mapped SQL must use
     * exactly those names, including the capital C.
     */
    int updateByCriteriaSelective(@Param("record") SmbRegister record, @Param("Criteria") SmbRegisterCriteria example);

    int updateByCriteria(@Param("record") SmbRegister record, @Param("Criteria") SmbRegisterCriteria example);

    int updateByPrimaryKeySelective(SmbRegister record);

    int updateByPrimaryKey(SmbRegister record);
}
