/*
 * Contract for saving a translated CommonMessage as pending-delivery data, answering with JSON.
 */
package com.calnotor.ocm.proxy.intl;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.proxy.entity.CommonMessage;

public interface ProxyMessageTransDataService {
	
	/**
	 * 对消息翻译后会员细分处理
	 */

	JSONObject savePreDeleveryData(CommonMessage commonMessage);

}
