/*
 * Carries one translated message as plain string fields with setters and getters and no logic or
 * checks, so every value is just what a caller last set and stays null until set.
 */
package com.calnotor.ocm.proxy.entity;

/**
 * @description 翻译后的通用消息
 * 
 */
public class CommonMessage {

	private String cid;

	private String scene;

	private String data;

	/**
	 * The underscore is part of the accessor names too, so bean-based JSON mapping sees this
	 * property as ent_id, while businessKey keeps camel case.
	 */
	private String ent_id;

	private String keyvalue;

	private String marker;

	private String mktid;

	private String mktname;

	private String status;

	private String businessKey;

	private String from;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getScene() {
		return scene;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getEnt_id() {
		return ent_id;
	}

	public void setEnt_id(String ent_id) {
		this.ent_id = ent_id;
	}

	public String getKeyvalue() {
		return keyvalue;
	}

	public void setKeyvalue(String keyvalue) {
		this.keyvalue = keyvalue;
	}

	public String getMarker() {
		return marker;
	}

	public void setMarker(String marker) {
		this.marker = marker;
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

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
}
