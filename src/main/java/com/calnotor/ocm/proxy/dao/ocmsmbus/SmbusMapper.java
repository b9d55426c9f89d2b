/*
 * Declares the data operations used around message sending. They read the database clock, query
 * pending and interrupted sends, delivery tasks, counts and target members, and read or delete
 * queued tasks. They also write message and trace records. Parameters and results are passed as
 * maps, or as lists of maps.
 */
package com.calnotor.ocm.proxy.dao.ocmsmbus;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface SmbusMapper {
    public Date sysdate(String param);

    public List<Map<String,Object> > querySending(Map param);

    public List<Map<String,Object> > queryBreakSending(Map param);

    public List<Map<String,Object>> queryDeliveryCnt(Map<String, Object> paramters);

    /**
     * Unlike most of the queries here, this one takes no parameters, so callers cannot narrow its
     * result.
     */
    public List<Map<String,Object>> queryDeliveryTask();

    public void updateDeliveryTask(Map<String,Object> param);

    public void updateDeliveryCnt(Map<String,Object> param);

    public List<Map<String,Object>> selectDeliveryAndTypeByTdbh(Map<String,Object> param);

    public List<Map<String,Object>> selectKeywordByScene(Map<String,Object> param);

    /**获取需要下发消息的会员信息*/
    public List<Map<String,Object>> selectDeliverMember(Map<String,Object> param);

    /**统计需要下发消息的会员数*/
    public int selectCountDeliverMember();

    public List<Map<String,Object>> selectMqTask(Map<String,Object> param);

    public int deleteMqTask(Map<String,Object> param);

    public int insertMsgTem(Map<String,Object> param);

    public List<Map<String,Object> > selectSmbMsgBykey(Map<String,Object>  mapParam);

    public int insertMsgTracelog(Map<String,Object> param);

}
