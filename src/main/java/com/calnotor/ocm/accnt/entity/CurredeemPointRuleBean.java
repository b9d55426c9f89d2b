/*
 * Maps one redeemable-gift row from the view_curredeempointrule_online collection. Each row holds
 * the customer type it applies to, the gift's code, name, type, description, brand, spec and
 * origin, its value, the points needed and the stock count. It is a plain getter-and-setter holder
 * with no superclass and no checks.
 */
package com.calnotor.ocm.accnt.entity;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection="view_curredeempointrule_online")
public class CurredeemPointRuleBean {

	
	private String custtype;

	/**
	 * custtype is a String here, as in AccountTypeBean and CustzpfllistBean, so values from these
	 * classes compare directly with equals.
	 */
	public String getCusttype() {
		return custtype;
	}

	public void setCusttype(String custtype) {
		this.custtype = custtype;
	}

	//礼品编号
	private String gift_id;

	public String getGift_id() {
		return gift_id;
	}

	public void setGift_id(String gift_id) {
		this.gift_id = gift_id;
	}

	//礼品名称
	private String gift_name;

	public String getGift_name() {
		return gift_name;
	}

	public void setGift_name(String gift_name) {
		this.gift_name = gift_name;
	}

	//礼品类型
	private String gift_type;

	public String getGift_type() {
		return gift_type;
	}

	public void setGift_type(String gift_type) {
		this.gift_type = gift_type;
	}

	//礼品描述
	private String gift_desc;

	public String getGift_desc() {
		return gift_desc;
	}

	public void setGift_desc(String gift_desc) {
		this.gift_desc = gift_desc;
	}

	//礼品价值
	private long gift_value;

	public long getGift_value() {
		return gift_value;
	}

	public void setGift_value(long gift_value) {
		this.gift_value = gift_value;
	}

	//所需积分
	private long gift_points;

	public long getGift_points() {
		return gift_points;
	}

	/**
	 * Stores any long, zero or negative included; nothing here compares it with a customer's
	 * balance or with stock_cnt.
	 */
	public void setGift_points(long gift_points) {
		this.gift_points = gift_points;
	}

	//礼品品牌
	private String gift_brand;

	public String getGift_brand() {
		return gift_brand;
	}

	public void setGift_brand(String gift_brand) {
		this.gift_brand = gift_brand;
	}

	//礼品规格
	private String gift_spec;

	public String getGift_spec() {
		return gift_spec;
	}

	public void setGift_spec(String gift_spec) {
		this.gift_spec = gift_spec;
	}

	//商品原产地
	private String gift_origin;

	public String getGift_origin() {
		return gift_origin;
	}

	public void setGift_origin(String gift_origin) {
		this.gift_origin = gift_origin;
	}

	//当前库存量
	private long stock_cnt;

	public long getStock_cnt() {
		return stock_cnt;
	}

	public void setStock_cnt(long stock_cnt) {
		this.stock_cnt = stock_cnt;
	}
}
