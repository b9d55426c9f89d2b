/*
 * Turns one CommonMessage into a PreDeliverData through a fixed sequence of TranslateMsg calls and
 * stores it. Registered under MsgDataServiceName, it is called from the queue listener and from
 * the REST test endpoint.
 */
package com.calnotor.ocm.proxy.service;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.proxy.entity.CommonMessage;
import com.calnotor.ocm.proxy.entity.PreDeliverData;
import com.calnotor.ocm.proxy.intl.ProxyMessageTransDataService;

import org.springframework.stereotype.Service;

@Service(ProxyCommService.MsgDataServiceName)
public class ProxyMessageTransDataServiceImpl implements ProxyMessageTransDataService {

	@Override
	public JSONObject savePreDeleveryData(CommonMessage param) {
		JSONObject json = new JSONObject();
		PreDeliverData preDeliverData = TranslateMsg.getCommonMsgData(param);
		preDeliverData = TranslateMsg.getKey(preDeliverData);
		// getCustMember returns a separate object: only its custgrp and mktname are copied, and
		// its data serves as the fallback when the message has none.
		PreDeliverData pData = TranslateMsg.getCustMember(preDeliverData, param);
		preDeliverData.setCustgrp(pData.getCustgrp());
		preDeliverData.setMktname(pData.getMktname());
		if (param.getMarker()!=null){
			preDeliverData.setMarker(param.getMarker());
		}
		if (param.getData()!=null){
			preDeliverData = TranslateMsg.trans(preDeliverData,param.getData());
		}else{
			preDeliverData = TranslateMsg.trans(preDeliverData,pData.getData());
		}
		TranslateMsg.putNesData(preDeliverData);
		// Callers read message.getKeyvalue afterwards to build trace keys. The reply is always
		// error_code "0" when no step throws.
		param.setKeyvalue(preDeliverData.getKeyValue());
		json.put("error_code","0");
		json.put("msg","success");
		return json;
	}

}
