/*
 * Converts a raw JSON message into a CommonMessage after first enriching it by topic.
 * PACKACCNTLOGMSG, SALEORDERS and COUPON_EXPIRE_MSG each go through their own ProxyMsgService
 * call, whose result replaces the input. Other topics, or no topic at all, go straight to
 * getTransCommonMessage.
 */
package com.calnotor.ocm.proxy.service;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.proxy.entity.CommonMessage;
import com.calnotor.ocm.proxy.intl.ProxyTransMsgService;

import org.springframework.stereotype.Service;

/**
 * @description 定义消息转换接口的公共方法
 * 
 */
@Service(ProxyCommService.MsgTransServiceName)
public class ProxyTransMsgServiceImpl implements ProxyTransMsgService {

	@Override
	public CommonMessage getTransData(JSONObject jsonObject) {

		ProxyMsgService msgSrv = (ProxyMsgService)ProxyApplicationContext.getInstance().getBean(ProxyCommService.MsgServiceName);
		if (jsonObject.containsKey("topic") && jsonObject.get("topic") != null) {
			if (jsonObject.getString("topic").equals("PACKACCNTLOGMSG")) {
				jsonObject = msgSrv.getScoreByGroup(jsonObject);
			} else if (jsonObject.getString("topic").equals("SALEORDERS")) {
				jsonObject = msgSrv.getSalesOrder(jsonObject);
			} else if (jsonObject.getString("topic").equals("COUPON_EXPIRE_MSG")) {
				jsonObject = msgSrv.getCouponExpired(jsonObject);
			}
		}
		CommonMessage transCommonMessage = msgSrv.getTransCommonMessage(jsonObject);
		// A status key, even one holding null, overrides the status on the built message; without
		// the key, the built status stays.
		if (jsonObject.containsKey("status")){
			transCommonMessage.setStatus(jsonObject.getString("status"));
		}
		return transCommonMessage;
	}

}
