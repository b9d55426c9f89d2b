/*
 * Holds shared constants, three of which serve as Spring bean names used with @Qualifier, @Service
 * and ProxyApplicationContext lookups, plus a settable selfId.
 */
package com.calnotor.ocm.proxy.service;

/**
 * @description 代理服务公用实现
 * 
 */
public class ProxyCommService {
	
	public final static String DEFAULT_WORKPORT = "65555";	
	
	public final static String MsgServiceName = "proxy.msg.translate";

	public final static String MsgTransServiceName = "MsgTransServiceName";

	public final static String MsgDataServiceName = "MsgDataServiceName";
	
	public final static String DEFAULT_DELIVERY_TASK_ID = "0"; 
	
	private String selfId;
	
	public String getSelfId() {
		return selfId;
	}

	public void setSelfId(String selfId) {
		this.selfId = selfId;
	}

}
