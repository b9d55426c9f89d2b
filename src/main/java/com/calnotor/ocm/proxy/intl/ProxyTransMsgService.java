/*
 * Contract for turning a raw JSON message into a CommonMessage.
 */
package com.calnotor.ocm.proxy.intl;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.proxy.entity.CommonMessage;

public interface ProxyTransMsgService {
	
	CommonMessage getTransData(JSONObject jsonObject);

}
