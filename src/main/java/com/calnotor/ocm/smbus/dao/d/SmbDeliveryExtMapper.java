/*
 * Declares MyBatis queries and updates for delivery work that take and return loosely typed maps
 * instead of entities, so every argument key and result column is bound by name in the mapped SQL.
 * For the insert, update and delete methods, the int result is the number of rows affected. For
 * the select methods, the int result is the value the query returns. List queries give an empty
 * list when nothing matches.
 */
package com.calnotor.ocm.smbus.dao.d;

import com.calnotor.ocm.smbus.entity.n.SmbDeliverycnt;

import java.util.List;
import java.util.Map;

public interface SmbDeliveryExtMapper {

	List<Map<String, Object>> getDeliveryByVaule(Map<String, Object> map);

	/* 查询所有的场景 */
	List<Map<String, Object>> getWxSceneList(Map<String, Object> map);

	/* 根据模板分类和模板类型查询模板字段 */
	List<Map<String, Object>> getKeywordByTemplateclass(Map<String, Object> map);

	/* 查询新加定时任务 */
	List<Map<String, Object>> selectTaskManage(Map<String, Object> param);

	int insertTaskManage(Map<String, Object> param);

	/* 生成微信推送数据生成器 */
	int insertBatch(List<Map<String, Object>> list);

	/* 添加wx_deliverymem成员表 */
	int insertDeliverMember(List<Map<String, Object>> list);

	/* 删除成员表 */
	int deleteDeliverMember(Map<String, Object> param);

	int selectCountDeliverMember(Map<String, Object> param);

	/* 根据模板编号查询TPID和场景 */
	Map<String, Object> selectTpidAndSceneByMbbh(Map<String, Object> param);

	/* 根据模板编号查询关键词 */
	List<Map<String, Object>> selectGjzAndXxbmByMbbh(Map<String, Object> param);

	/* sms推送 */
	List<Map<String, Object>> selectSmsTemplate(Map<String, Object> param);

	/* wechat推送 */
	List<Map<String, Object>> selectWechatTemplate(Map<String, Object> param);

	List<Map<String, Object>> selectSmsMsgTemplateByMbbh(Map<String, Object> param);

	/**
	 * Each element is one value from a single selected column, not a full row.
	 */
	List<String> selectSmsKeywords(Map<String, Object> param);

	List<String> selectSmsPhone(Map<String, Object> param);

	/* <!-- MQ推送配置 --> */
	Map<String, Object> selectMblxBytdbh(Map<String, Object> param);

	List<String> selectNowBill(Map<String, Object> param);

	int selectSuccessTask(Map<String, Object> param);

	int selectDefaultTask(Map<String, Object> param);

	/**
	 * Returns one row as a map keyed by column; MyBatis gives null when no row matches and throws
	 * if the query yields more than one.
	 */
	Map<String, Object> selectChannel(Map<String, Object> param);

	int updateDelivermember(Map<String, Object> param);

	int updateDeliverymemByTdbh(Map<String, Object> param);

	/**
	 * Unlike the other methods here it takes entity objects rather than maps, so the batch
	 * statement reads SmbDeliverycnt properties by name.
	 */
	int insertCntBatch(List<SmbDeliverycnt> deliverycnt);

	/* <!-- sms --> */
	int insertTemplateData(Map<String, Object> param);

	int insertWxTemplateData(Map<String, Object> param);

	int insertMqTask(Map<String, Object> param);

	int deleteMqTask(Map<String, Object> param);

	List<Map<String, Object>> selectWxtemplate(Map<String, Object> param);

	int deleteMqWxtempate(Map<String, Object> param);

	int selectDeliveryMsg(Map<String, Object> param);

	int selectDaiDeliveryMsg(Map<String, Object> param);

	int selectErrorMsg(Map<String, Object> param);

	int selectDeliverMemberByTdbh(Map<String, Object> param);

	/**
	 * Single-row lookup: null when nothing matches, an exception from MyBatis when several rows
	 * come back.
	 */
	Map<String, Object> getSendchnnelByMbbh(Map<String, Object> param);

	/**
	 * Takes no arguments, so the caller cannot narrow which rows are returned.
	 */
	List<Map<String, Object>> getMiniproAppid();

	int updateAppid(Map<String, Object> param);

	List<Map<String, Object>> getErrorSendMsgCid(Map<String, Object> param);

}
