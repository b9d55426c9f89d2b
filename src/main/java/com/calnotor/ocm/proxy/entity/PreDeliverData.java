/*
 * Mutable holder for one pending-delivery record, assembled in ProxyMessageTransDataServiceImpl
 * from a CommonMessage and then handed to TranslateMsg.putNesData. It carries identifiers, scene
 * and market fields, a phone number, three untyped identity lists and the message data as a
 * string. Every field has a plain getter and setter with no checks, so any field may be null, and
 * id stays 0 until set.
 */
package com.calnotor.ocm.proxy.entity;

import java.util.List;

/**
 * @description 待发送实体
 * 
 */
public class PreDeliverData {
	
	private String ent_id;
	
	private long id;
	
	private String businessKey;
	
	/**
	 * Written back onto the source CommonMessage after saving; the queue listener builds its
	 * SENDMSG- trace key from this value.
	 */
	private String keyValue;
	
	private String scene;
	
	private String cid;
	
	/**
	 * Copied, together with mktname, from the object returned by TranslateMsg.getCustMember.
	 */
	private String custgrp;
	
	private String phone;
	
	/**
	 * Raw List types: this class fixes no element type for any of the three identity lists.
	 */
	private List wechatIdentify;
	
	private List msgIdentify;
	
	private List alipayIdentify;
	
	private String mktid;
	
	private String mktname;
	
	private String smktid;
	
	private String smktname;
	
	private String data;
	
	private String log_seq;
	
	private String from;
	
	/**
	 * Copied from the CommonMessage only when that value is non-null, so a null there leaves
	 * whatever TranslateMsg set here.
	 */
	private String marker;

	public String getEnt_id() {
		return ent_id;
	}

	public void setEnt_id(String ent_id) {
		this.ent_id = ent_id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}

	public String getScene() {
		return scene;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public List getWechatIdentify() {
		return wechatIdentify;
	}

	public void setWechatIdentify(List wechatIdentify) {
		this.wechatIdentify = wechatIdentify;
	}

	public String getMktid() {
		return mktid;
	}

	public void setMktid(String mktid) {
		this.mktid = mktid;
	}

	public String getMktname() {
		return mktname;
	}

	public void setMktname(String mktname) {
		this.mktname = mktname;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getLog_seq() {
		return log_seq;
	}

	public void setLog_seq(String log_seq) {
		this.log_seq = log_seq;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public List getMsgIdentify() {
		return msgIdentify;
	}

	public void setMsgIdentify(List msgIdentify) {
		this.msgIdentify = msgIdentify;
	}

	public List getAlipayIdentify() {
		return alipayIdentify;
	}

	public void setAlipayIdentify(List alipayIdentify) {
		this.alipayIdentify = alipayIdentify;
	}

	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}

	public String getCustgrp() {
		return custgrp;
	}

	public void setCustgrp(String custgrp) {
		this.custgrp = custgrp;
	}

	public String getMarker() {
		return marker;
	}

	public void setMarker(String marker) {
		this.marker = marker;
	}

	public String getSmktid() {
		return smktid;
	}

	public void setSmktid(String smktid) {
		this.smktid = smktid;
	}

	public String getSmktname() {
		return smktname;
	}

	public void setSmktname(String smktname) {
		this.smktname = smktname;
	}
}
