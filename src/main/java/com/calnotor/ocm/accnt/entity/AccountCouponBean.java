/*
 * Holds one coupon record for the accnt_coupon MongoDB collection as a Spring Data mapped bean.
 * Each private field becomes a stored key, and each has a public getter and setter that read or
 * replace it directly. No method here computes anything from another field, so every field is
 * filled or read by outside code.
 */
package com.calnotor.ocm.accnt.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * FMybatisTemplate reads and writes this class in the accnt_coupon table named by @Document;
 * changing the name points every mapped read and write at another table.
 */
@Document(collection = "accnt_coupon")
public class AccountCouponBean extends AbstractEntityBean {
	private String group_id;
	private String type_id;
	/**
	 * A stored document lacking a key for a primitive field such as batch_id, eff_days or trans_id
	 * reads back as 0, which looks the same as a stored 0.
	 */
	private long batch_id;
	private String media;
	private String accnt_no;
	/**
	 * face_value and cash_cost are binary doubles: 0.1 + 0.2 gives 0.30000000000000004, so round
	 * before comparing or showing totals.
	 */
	private double face_value;
	private String date_mode;
	private int eff_days;
	/**
	 * Date and String fields are references, so a key missing from a stored document reads back as
	 * null rather than a default value, unlike the primitive fields.
	 */
	private Date eff_date;
	private Date exp_date;
	private Date act_before;
	private String expire_mode;
	private String status;
	private String evt_scd;
	private String evt_id;
	private String use_scope;
	/**
	 * The stored key is spelled conpon_usage exactly as declared, so queries and indexes against
	 * this collection have to use that spelling.
	 */
	private String conpon_usage ;
	private long trans_id;
	private String src_channel;
	private String src_corp;
	private String src_buid;
	private double cash_cost;
	/**
	 * last_orderno and last_date have separate setters and nothing here keeps them paired;
	 * updating one leaves the other as it was.
	 */
	private String last_orderno ;
	private Date last_date ;
	/**
	 * Accessors only read or replace the field. Setters accept null for reference fields and any
	 * number, including negative or zero, for numeric ones, with no range check in this class.
	 */
	public String getGroup_id() {
		return group_id;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	public String getType_id() {
		return type_id;
	}
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
	public long getBatch_id() {
		return batch_id;
	}
	public void setBatch_id(long batch_id) {
		this.batch_id = batch_id;
	}
	public String getMedia() {
		return media;
	}
	public void setMedia(String media) {
		this.media = media;
	}
	public String getAccnt_no() {
		return accnt_no;
	}
	public void setAccnt_no(String accnt_no) {
		this.accnt_no = accnt_no;
	}
	public double getFace_value() {
		return face_value;
	}
	public void setFace_value(double face_value) {
		this.face_value = face_value;
	}
	public String getDate_mode() {
		return date_mode;
	}
	public void setDate_mode(String date_mode) {
		this.date_mode = date_mode;
	}
	public int getEff_days() {
		return eff_days;
	}
	public void setEff_days(int eff_days) {
		this.eff_days = eff_days;
	}
	/**
	 * The getters return the stored Date object itself, so mutating it changes this bean's value.
	 */
	public Date getEff_date() {
		return eff_date;
	}
	/**
	 * Like the getters, the setters keep the caller's Date object rather than a copy, so mutating
	 * it afterwards also changes this bean.
	 */
	public void setEff_date(Date eff_date) {
		this.eff_date = eff_date;
	}
	public Date getExp_date() {
		return exp_date;
	}
	public void setExp_date(Date exp_date) {
		this.exp_date = exp_date;
	}
	public Date getAct_before() {
		return act_before;
	}
	public void setAct_before(Date act_before) {
		this.act_before = act_before;
	}
	public String getExpire_mode() {
		return expire_mode;
	}
	public void setExpire_mode(String expire_mode) {
		this.expire_mode = expire_mode;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getEvt_scd() {
		return evt_scd;
	}
	public void setEvt_scd(String evt_scd) {
		this.evt_scd = evt_scd;
	}
	public String getEvt_id() {
		return evt_id;
	}
	public void setEvt_id(String evt_id) {
		this.evt_id = evt_id;
	}
	public String getUse_scope() {
		return use_scope;
	}
	public void setUse_scope(String use_scope) {
		this.use_scope = use_scope;
	}
	public String getConpon_usage() {
		return conpon_usage;
	}
	public void setConpon_usage(String conpon_usage) {
		this.conpon_usage = conpon_usage;
	}
	public long getTrans_id() {
		return trans_id;
	}
	public void setTrans_id(long trans_id) {
		this.trans_id = trans_id;
	}
	public String getSrc_channel() {
		return src_channel;
	}
	public void setSrc_channel(String src_channel) {
		this.src_channel = src_channel;
	}
	public String getSrc_corp() {
		return src_corp;
	}
	public void setSrc_corp(String src_corp) {
		this.src_corp = src_corp;
	}
	public String getSrc_buid() {
		return src_buid;
	}
	public void setSrc_buid(String src_buid) {
		this.src_buid = src_buid;
	}
	public double getCash_cost() {
		return cash_cost;
	}
	/**
	 * No check here rejects NaN or infinite values; such a value is kept as given.
	 */
	public void setCash_cost(double cash_cost) {
		this.cash_cost = cash_cost;
	}
	public String getLast_orderno() {
		return last_orderno;
	}
	public void setLast_orderno(String last_orderno) {
		this.last_orderno = last_orderno;
	}
	public Date getLast_date() {
		return last_date;
	}
	public void setLast_date(Date last_date) {
		this.last_date = last_date;
	}
}
